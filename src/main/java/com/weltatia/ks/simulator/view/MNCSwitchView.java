/*
 * Draws a switch symbol whose contact bar either touches the two contact points or is lifted away
 * from them, with fixed labels "1" and "2" by the leads. The constructor sizes the icon, registers
 * two pins and draws with the bar in the on position. refreshState must be called to copy the
 * component's closed state into on and redraw. Pin validity is not tracked, so the labels are
 * always black.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.MNCSwitch;

public class MNCSwitchView extends BaseComponentView {

    /**
     * Mirrors the component's isClosed(). It stays true until refreshState is first called.
     */
    private boolean on = true;

    public MNCSwitchView(Context context, BaseComponent mncSwitch) {
        super(context, mncSwitch);

        // set size
        width = (int) (110*scale);
        height = (int) (60*scale);

        // Pins sit at the outer ends of the leads drawn at y 25.
        addPin("MNCSwitch-No1", 5f*scale, 25f*scale, 13);
        addPin("MNCSwitch-No2", 105f*scale, 25f*scale, 7);

        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas offsetCanvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f*scale);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize((int) (10*scale));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // draw left line
        Path leftLine = new Path();
        leftLine.moveTo(5f*scale, 25f*scale);
        leftLine.lineTo(35f*scale, 25f*scale);
        offsetCanvas.drawPath(leftLine, paint);

        // draw middle line
        Path middleLine = new Path();
        // The bar runs from x 33 to 77 across both contacts, back to x 55, and up a stem to y 5.
        // The contacts are centred at y 25 with radius 5, so a 5 unit stroke at y 31 (28.5 to
        // 33.5) overlaps them. In the off position the bar shifts 15 down to y 46, which leaves a
        // gap.
        middleLine.moveTo(33f*scale, 31f*scale);
        middleLine.lineTo(77f*scale, 31f*scale);
        middleLine.lineTo(55f*scale, 31f*scale);
        middleLine.lineTo(55f*scale, 5f*scale);
        if (on) { // on position
            offsetCanvas.drawPath(middleLine, paint);
        } else {  // off position
            middleLine.offset(0f*scale, 15f*scale);
            offsetCanvas.drawPath(middleLine, paint);
        }

        // draw right line
        Path rightLine = new Path();
        rightLine.moveTo(75f*scale, 25f*scale);
        rightLine.lineTo(105f*scale, 25f*scale);
        offsetCanvas.drawPath(rightLine, paint);

        // draw points
        paint.setStyle(Paint.Style.FILL);
        offsetCanvas.drawCircle(35f*scale, 25f*scale, 5f*scale, paint);
        offsetCanvas.drawCircle(75f*scale, 25f*scale, 5f*scale, paint);

        // With rotation 180, each label is turned about its anchor and right-aligned. "2" is
        // anchored at x 85 here and at x 90 otherwise.
        if (rotation == 180) {
            offsetCanvas.save();
            offsetCanvas.rotate(rotation, 15f*scale, 12f*scale);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            offsetCanvas.drawText("1", 15f*scale, 12f*scale, textPaint);
            offsetCanvas.restore();
            offsetCanvas.save();
            offsetCanvas.rotate(rotation, 85f*scale, 12f*scale);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            offsetCanvas.drawText("2", 85f*scale, 12f*scale, textPaint);
            offsetCanvas.restore();
        } else {
            offsetCanvas.drawText("1", 15f*scale, 20f*scale, textPaint);
            offsetCanvas.drawText("2", 90f*scale, 20f*scale, textPaint);
        }

        return bitmap;
    }

    public void refreshState() {
        // component must be an MNCSwitch or the cast throws ClassCastException, even though the
        // constructor accepts any BaseComponent.
        on = ((MNCSwitch)component).isClosed();
        refreshIcon();
    }

	/**
	 * Ignoring validity means pin labels are never drawn red for this switch.
	 */
	@Override
	public void setIsValidPin(String pinName, Boolean isValid) {
		// nothing to do
	}
}
