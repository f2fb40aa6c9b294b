/*
 * Stand-in for MaterialBetterSpinner (com.weiwangcn.betterspinner:library-material 1.1.0), which
 * needs the pre-androidx support library: an AutoCompleteTextView that is not typed into but
 * picks from its whole list, which opens on a touch. The floating label is the view's hint.
 */
package com.weiwangcn.betterspinner.library.material;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class MaterialBetterSpinner extends AutoCompleteTextView {

    private float floatingLabelTextSize;

    public MaterialBetterSpinner(Context context) {
        this(context, null);
    }

    public MaterialBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(null);
        setCursorVisible(false);
    }

    /** Every choice stays in the list, whatever the text. */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            requestFocus();
            showDropDown();
        }
        return super.onTouchEvent(event);
    }

    public void setFloatingLabelTextColor(int color) {
        setHintTextColor(color);
    }

    /** Size in pixels of the label; the stand-in draws no separate label and only keeps it. */
    public void setFloatingLabelTextSize(int size) {
        floatingLabelTextSize = size;
    }
}
