/*
 * Shows an information dialog with the app's build version and a hidden debug switch. The
 * constructor builds the content view, keeping its version TextView in infoView, then creates the
 * gesture detector that the layout's touch listener forwards every event to. A double tap on the
 * layout flips the shared debug and file-log flags in Config and rewrites the version text, which
 * gains a "-debug" suffix and a toast while debugging is on.
 */
package com.weltatia.ks.custom.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

public class AboutDialog extends BaseDialog {

    /**
     * Set while the content view is built so the double-tap handler can rewrite the version text
     * in place.
     */
    TextView infoView;

    public AboutDialog(Context context) {
        super(context);
        builder
                .title("Information")
                .customView(createContentView(), true);

        builder.positiveText(R.string.action_ok);

        // Assigned after the content view exists; the touch listener reads this field only when a
        // touch arrives, not when the listener is created.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Runs at construction and after each double tap, so the debug toast appears whenever the
     * dialog opens with debugging already on, as well as when it is switched on.
     */
    private String buildVersionText() {
        String str = "Build Version: " + Utils.getAppVersion(context);
        if (Config.debugFlag) {
            str += "-debug";
            Toast.makeText(context, "Debug log is enabled", Toast.LENGTH_SHORT).show();
        }
        return str;
    }
    @SuppressLint("ClickableViewAccessibility")
    private View createContentView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView text1 = new TextView(context);
        text1.setText(buildVersionText());
        infoView = text1;
        layout.addView(text1);

        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.debug("BaseDialog", "onTouch");
                return gestureDetector.onTouchEvent(event);
            }
        });

        return layout;
    }

    GestureDetector gestureDetector;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Return true to allow further events to be handled
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            Logger.debug("Double Tap", "Tapped at: (" + event.getX() + "," + event.getY() + ")");
            // Both flags are set to the same new value, so fileLogEnabled always ends up matching
            // debugFlag after a toggle.
            Config.fileLogEnabled = Config.debugFlag = !Config.debugFlag;
            infoView.setText(buildVersionText());

            return true;
        }
    }

}
