/*
 * Shows a reminder after a Bluetooth search finishes, explaining how to pair manually when the
 * module is missing from the list. Its only button is OK.
 */
package com.weltatia.ks.custom.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

public class BluetoothSearchCompletedReminder extends BaseDialog {

    public BluetoothSearchCompletedReminder(Context context) {
        super(context);
        builder
                .title(R.string.reminder)
                .customView(createContentView(), true);

        // A null action gives the OK button no handler code of its own.
        setCloseButton(R.string.action_ok, null);
    }

    private View createContentView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView text1 = new TextView(context);
        text1.setText("1. Searching is completed. \n");
        layout.addView(text1);

        TextView text2 = new TextView(context);
        text2.setText("2. If you fail to see your Bluetooth module's ID in the list. Please exit app and use your device 'Setting' app -> 'Bluetooth' setting to pair it manually.");
        // Red bold text sets the manual-pairing instruction apart from the plain first line.
        text2.setTextColor(context.getResources().getColor(R.color.red_500));
        text2.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(text2);

        return layout;
    }
}
