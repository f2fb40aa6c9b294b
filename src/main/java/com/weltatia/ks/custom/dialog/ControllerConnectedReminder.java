/*
 * Shows a reminder to keep the board switched to download mode, as red text above an image. It
 * replaces the parent's layout and show behaviour. Setting a download action has no effect. The
 * dialog can be backed out of but not closed by tapping outside, and a back-press cancel is routed
 * to the negative button.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

import com.afollestad.materialdialogs.DialogAction;

public class ControllerConnectedReminder extends ControllerReminder  {


    public ControllerConnectedReminder(Context context) {
        super(context);
        builder
                .title(R.string.reminder)
                .customView(buildLayout(), true);
    }

    @Override
    @Deprecated
    public void setActionButtonDownload(DialogActionButton action) {
        //This button is removed.
    }

    /**
     * Despite the name, the dialog can be cancelled by back press; only outside taps are ignored.
     * On cancel, the negative button is clicked in code, so backing out runs whatever handler that
     * button has.
     */
    @Override
    public void showNonCancelable() {
        dialog = builder.build();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override public void onCancel( DialogInterface dialog ) {
                // Qualified with the class name because the listener's parameter, also called
                // dialog, hides the field.
                ControllerConnectedReminder.this.dialog.getActionButton(DialogAction.NEGATIVE).callOnClick();
            }
        } );
        dialog.show();
    }

    @Override
    protected View buildLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView text2 = new TextView(context);
        text2.setText("Please always ensure that your board is switched to the download mode (DL).\n");
        text2.setTextColor(Color.RED);
        layout.addView(text2);

        {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.dl);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // To fill height and maintain aspect ratio
            imageView.setAdjustViewBounds(true); // To maintain aspect ratio
            layout.addView(imageView);
        }

        return layout;
    }
}
