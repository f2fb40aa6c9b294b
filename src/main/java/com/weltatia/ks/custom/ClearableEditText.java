/*
 * An EditText whose right compound drawable acts as a clear button. updateClearButton shows the
 * icon for non-empty text and hides it for empty text. The constructor calls it once for the
 * initial text; the view does not watch its own edits, so callers must call updateClearButton when
 * the text changes. onTouchEvent treats a finger lift over the icon's strip as a clear.
 */
package com.weltatia.ks.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.BitmapUtils;

/**
 * A text field with a clear button at its right end, shown while it holds text. Tapping the
 * button empties the field and tells the listener.
 */
public class ClearableEditText extends EditText {

    public interface Listener {
        void onClear();
    }

    private Listener listener;
    private final Drawable clearDrawable;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = BitmapUtils.getDrawableCompat(context, R.drawable.ic_clear_text_logic);
        // Bounds are needed because setCompoundDrawables draws with the drawable's own bounds,
        // unlike the variant that uses intrinsic bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearButton(getText().toString());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void updateClearButton(String text) {
        setCompoundDrawables(null, null, text.isEmpty() ? null : clearDrawable, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            setText("");
            updateClearButton("");
            if (listener != null) {
                listener.onClear();
            }
            // Returning true consumes the lift, so the base EditText does not also handle it as a
            // tap in the text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
