/*
 * Draws a horizontal scroll thumb as one thick line with round caps, sized and placed in
 * proportion to a scrollable width. Callers pass the current offset and the total width through
 * the two setters, and onDraw derives the thumb's length and start from them on each draw.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.weltatia.ks.utils.Constants;

public class HScrollBarView extends View {
    private Paint paint;
    private Path path;
    private float scrollX;
    private int viewWidth;

    /**
     * Total scrollable width, in the same units as the offset passed to setmCurrentScrollX.
     */
    private int scrollRange; // width total
    private float thumbWidth; // width of scroll bar
    public HScrollBarView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        scrollRange = 0;
        scrollX = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor(Constants.colorLightBlue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        path = new Path();

        getResources().getDisplayMetrics();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        viewWidth = getWidth();
        // Thumb length is viewWidth * viewWidth / scrollRange; e.g. a 300-pixel view over a
        // 900-pixel range gives a 100-pixel thumb.
        thumbWidth = viewWidth * ((float) viewWidth / scrollRange);
        // A stroke as thick as the view makes the single line fill its full height.
        paint.setStrokeWidth(getHeight());
        path.reset();
        // The offset is scaled to view pixels; with the numbers above, an offset of 300 starts the
        // thumb at 100, so it spans 100 to 200.
        float startX = (scrollX / scrollRange) * viewWidth;
        float y = getHeight() / 2.0F;
        path.moveTo(startX, y);
        path.lineTo(startX + thumbWidth,getHeight() / 2.0F);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    public HScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * The setters only store values and do not request a redraw, so changes appear at the next
     * onDraw.
     */
    public void setmCurrentScrollX(float mCurrentScrollX) {
        scrollX = mCurrentScrollX;
    }

    public void setmWidthScrollView(int mWidthScrollView) {
        scrollRange = mWidthScrollView;
    }
}
