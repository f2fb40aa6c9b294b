package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.weltatia.ks.utils.Constants;

/**
 * Vertical scroll thumb drawn as a round-capped line as thick as the view; the twin of
 * HScrollBarView.
 */
public class VScrollBarView extends View {
    private Paint paint;
    private Path path;
    private float scrollY;
    private int viewHeight;

    private int scrollRange; // height total
    private float thumbHeight; // height of scroll bar

    public VScrollBarView(Context context) {
        super(context);
        initView();
    }

    public VScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        scrollRange = 0;
        scrollY = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor(Constants.colorLightBlue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw until the range is known.
        if (scrollRange <= 0) {
            return;
        }
        canvas.save();
        viewHeight = getHeight();
        // Thumb length is viewHeight² / scrollRange, and it starts at the scroll offset mapped
        // into view space by the same ratio.
        thumbHeight = viewHeight * ((float) viewHeight / scrollRange);
        // The stroke is as wide as the view. The round caps stick out half a width past each end.
        paint.setStrokeWidth(getWidth());
        path.reset();
        // For example, viewHeight 500 and scrollRange 2000 give a 125 px thumb. scrollY 400 then
        // starts it at 100.
        float startY = (scrollY / scrollRange) * viewHeight;
        float x = getWidth() / 2.0F;
        path.moveTo(x, startY);
        path.lineTo(x, startY + thumbHeight);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Only stores the value. Nothing here triggers a redraw.
     */
    public void setmCurrentScrollY(float mCurrentScrollY) {
        scrollY = mCurrentScrollY;
    }

    /**
     * This is the total content height; 0 or less hides the thumb. Like the scroll setter, it does
     * not redraw.
     */
    public void setmHeightScrollView(int mHeightScrollView) {
        scrollRange = mHeightScrollView;
    }
}
