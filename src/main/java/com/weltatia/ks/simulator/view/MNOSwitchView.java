/*
 * Draws a two-pin switch icon whose contact bar rests on the contacts or sits above them,
 * following the component's closed state. The constructor sizes the view, registers a pin at the
 * outer end of each lead line and builds the first icon. refreshState copies isClosed from the
 * MNOSwitch component into switchedOn and rebuilds the icon. getIconBitmap renders from that flag
 * and the inherited rotation.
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
import com.weltatia.ks.simulator.components.MNOSwitch;

public class MNOSwitchView extends BaseComponentView {

    /**
     * Cached closed state; it starts false, so the icon shows the open position until refreshState
     * first runs.
     */
    private boolean switchedOn = false;

    public MNOSwitchView(Context context, BaseComponent component) {
        super(context, component);
        width = (int) (110 * scale);
        height = (int) (60 * scale);

        // The pin points sit at the outer tips of the lead lines drawn in getIconBitmap (x 5 and x
        // 105, both at y 55).
        addPin("MNOSwitch-No1", 5 * scale, 55 * scale, 13);
        addPin("MNOSwitch-No2", 105 * scale, 55 * scale, 7);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * scale);

        // Text
        TextPaint NPTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        NPTextPaint.setStyle(Paint.Style.FILL);
        NPTextPaint.setColor(Color.BLACK);
        NPTextPaint.setTextSize((int)(10 * scale));
        NPTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Pin 1 line
        Path pin1 = new Path();
        pin1.moveTo(5 * scale, 55 * scale);
        pin1.lineTo(35 * scale, 55 * scale);
        canvas.drawPath(pin1, paint);

        // Switch
        Path switchPath = new Path();
        // One path forms a T: a bar from x 33 to x 77 across both contact dots, then back to x 55
        // and up a stem to y 20.
        switchPath.moveTo(33 * scale, 48 * scale);
        switchPath.lineTo(77 * scale, 48 * scale);
        switchPath.lineTo(55 * scale, 48 * scale);
        switchPath.lineTo(55 * scale, 20 * scale);
        // Closed leaves the bar at y 48, where its 5-unit stroke reaches the tops of the dots
        // (centre y 55, radius 5).
        if(switchedOn) {
            // closed switch
            canvas.drawPath(switchPath, paint);
        } else {
            // open switch
            switchPath.offset(0 * scale, -15 * scale);
            canvas.drawPath(switchPath, paint);
        }

        // Pin 2 line
        Path pin2 = new Path();
        pin2.moveTo(75 * scale, 55 * scale);
        pin2.lineTo(105 * scale, 55 * scale);
        canvas.drawPath(pin2, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(35 * scale, 55 * scale, 5 * scale, paint);
        canvas.drawCircle(75 * scale, 55 * scale, 5 * scale, paint);

        // At 180 degrees each number is turned upside down about its own anchor with right
        // alignment. The glyphs then run rightward and hang below y 42, near where the upright
        // labels sit at baseline 50.
        if(rotation == 180) {
            canvas.save();
            canvas.rotate(rotation, 15 * scale, 42 * scale);
            NPTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("1", 15 * scale, 42 * scale, NPTextPaint);
            canvas.restore();

            canvas.save();
            canvas.rotate(rotation, 85 * scale, 42 * scale);
            NPTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("2", 85 * scale, 42 * scale, NPTextPaint);
            canvas.restore();
        } else {
            canvas.drawText("1", 15 * scale, 50 * scale, NPTextPaint);
            canvas.drawText("2", 90 * scale, 50 * scale, NPTextPaint);
        }

        return bitmap;
    }

    /**
     * Pin validity does not change this icon.
     */
    @Override
    public void setIsValidPin(String pin, Boolean isValid) {

    }

    /**
     * The cast requires the component to be an MNOSwitch; any other type throws
     * ClassCastException.
     */
    public void refreshState() {
        switchedOn = ((MNOSwitch)component).isClosed();
        refreshIcon();
    }
}
