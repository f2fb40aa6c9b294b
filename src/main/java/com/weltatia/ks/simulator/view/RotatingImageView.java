/*
 * Extends an image view so that one-shot flags, set beforehand, become listener callbacks on the
 * next layout or size change. A caller sets editMode, rotate or drawJunctionLine, and the matching
 * callback then fires once and clears its flag. onRotate receives the view given to setBaseView.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RotatingImageView extends AppCompatImageView{

    protected RotateListener rotateListener = null;
    protected boolean rotate = false;
    protected boolean editMode = false;
    protected boolean drawJunctionLine = false;
    /**
     * Passed to onRotate. It stays null until setBaseView is called.
     */
    private BaseComponentView baseView;

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The flag is cleared before the callback, so a layout triggered inside onRotate will not
        // fire it again.
        if(editMode){
            editMode = false;
            if(rotateListener != null){
                rotateListener.onRotate(baseView);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // If both flags are set for the same size change, the junction callback runs before
        // onRotate.
        if (drawJunctionLine) {
            drawJunctionLine = false;

            if (rotateListener != null) {
                rotateListener.onDrawJunctionLine();
            }

        }

        if(rotate){
            rotate = false;
            if(rotateListener != null){
                rotateListener.onRotate(baseView);
            }
        }
    }

    public void setmRotateListener(RotateListener rotateListener) {
        // Only the first non-null listener is kept; later calls are ignored.
        if(this.rotateListener == null) {
            this.rotateListener = rotateListener;
        }
    }

    public interface RotateListener{
        void onRotate(BaseComponentView baseView);

        void onDrawJunctionLine();
    }

    public void setBaseView(BaseComponentView baseView) {
        this.baseView = baseView;
    }

    public void setDrawJunctionLine(boolean drawJunctionLine) {
        this.drawJunctionLine = drawJunctionLine;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }
}
