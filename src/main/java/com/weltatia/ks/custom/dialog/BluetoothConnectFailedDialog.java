/*
 * Shows an error dialog with troubleshooting tips after a failed Bluetooth connection to the
 * board. The content is a fixed vertical list of text views built in the constructor. The caller
 * attaches Close and Try Again handlers through the base class's positive and negative button
 * setters before showing it.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

public class BluetoothConnectFailedDialog extends BaseDialog {

    public BluetoothConnectFailedDialog(Context context) {
        super(context);
        builder
                .title(R.string.error)
                .customView(createContentView(), true);
    }

    /**
     * Close takes the positive slot and Try Again the negative one, so each handler must be set
     * before the dialog is built.
     */
    public void setActionButtonClose(DialogActionButton action) {
        setCloseButton(R.string.action_close, action);
    }

    public void setActionButtonTryAgain(DialogActionButton action) {
        setCancelButton(R.string.action_try_again, action);
    }

    private View createContentView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView text1 = new TextView(context);
        text1.setText("Fail to connect to the board. Please read the following tips.\n");
        // Passing null keeps the default typeface and applies only the bold style.
        text1.setTypeface(null, Typeface.BOLD); // Set bold font
        layout.addView(text1);

        TextView text2 = new TextView(context);
        text2.setText("1. Your Smartphone/Tab has slow Bluetooth speed: after the board ID appears on the bluetooth list, please wait for 3 seconds before selecting it.\n");
        layout.addView(text2);

        TextView text3 = new TextView(context);
        text3.setText("2. Password for Bluetooth pairing is 1234.\n");
        layout.addView(text3);

        TextView text4 = new TextView(context);
        text4.setText("3. Low battery level: Use a power adapter or replace your battery.\n");
        layout.addView(text4);

        TextView text5 = new TextView(context);
        text5.setText("4. If you need any help, please contact our technical support: +1 555-0100 (Whatsapp).\n");
        layout.addView(text5);

        return layout;
    }
}
