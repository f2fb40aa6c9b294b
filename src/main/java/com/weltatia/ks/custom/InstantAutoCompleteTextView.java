package com.weltatia.ks.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that, with a threshold of 0, lists every choice before anything is typed,
 * so showDropDown can open the whole list at once. Any other threshold works as usual.
 */
public class InstantAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * 2 is also the platform's own default threshold.
     */
    private int threshold = 2;

    public InstantAutoCompleteTextView(Context context) {
        super(context);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setThreshold(int threshold) {
        // The platform raises a threshold below 1 to 1, so the requested value is kept here.
        super.setThreshold(threshold);
        // The value is stored after super, so enoughToFilter uses the requested value and not the
        // raised one.
        this.threshold = threshold;
    }

    @Override
    public boolean enoughToFilter() {
        // Threshold 0 or below counts even empty text as enough, so the full list can open.
        return threshold <= 0 || super.enoughToFilter();
    }
}
