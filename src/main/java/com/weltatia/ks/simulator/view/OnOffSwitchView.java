/*
 * Draws a two-pin toggle-switch icon whose blade lies flat between the contacts when on and angles
 * upward when off. The constructor sizes the view, registers a pin at each lead tip and builds the
 * first icon. toggle flips the view's own flag and rebuilds the icon, and getIconBitmap renders
 * from that flag and the inherited rotation.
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

public class OnOffSwitchView extends BaseComponentView {

    /**
     * This state lives only in the view. It starts off, and toggle changes it without reading the
     * component.
     */
    private boolean switchedOn = false;

    public OnOffSwitchView(Context context, BaseComponent component) {
        super(context, component);
        width = (int) (110 * scale);
        height = (int) (35 * scale);

        // The pins sit at the outer tips of the lead lines (x 5 and x 105 at y 30).
        addPin("OnOffSwitch-No1", 5 * scale, 30 * scale, 13);
        addPin("OnOffSwitch-No2", 105 * scale, 30 * scale, 7);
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
        pin1.moveTo(5 * scale, 30 * scale);
        pin1.lineTo(35 * scale, 30 * scale);
        canvas.drawPath(pin1, paint);

        // Switch
        if(switchedOn) {
            // On: a straight blade from contact to contact at y 28, two units above the dot
            // centres, so its stroke overlaps both dots.
            Path switchPath = new Path();
            switchPath.moveTo(35 * scale, 28 * scale);
            switchPath.lineTo(75 * scale, 28 * scale);
            canvas.drawPath(switchPath, paint);
        } else {
            // Off: a blade from the left contact up to (75, 10), leaving the right contact at y 30
            // unjoined.
            Path switchPath = new Path();
            switchPath.moveTo(35 * scale, 30 * scale);
            switchPath.lineTo(75 * scale, 10 * scale);
            canvas.drawPath(switchPath, paint);
        }

        // Pin 2 line
        Path pin2 = new Path();
        pin2.moveTo(75 * scale, 30 * scale);
        pin2.lineTo(105 * scale, 30 * scale);
        canvas.drawPath(pin2, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(35 * scale, 30 * scale, 5 * scale, paint);
        canvas.drawCircle(75 * scale, 30 * scale, 5 * scale, paint);

        // At 180 degrees each number is turned upside down about its anchor with right alignment.
        // The glyphs then run rightward and hang below y 17, near the upright labels' baseline of
        // 25.
        if(rotation == 180) {
            canvas.save();
            canvas.rotate(rotation, 15 * scale, 17 * scale);
            NPTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("1", 15 * scale, 17 * scale, NPTextPaint);
            canvas.restore();

            canvas.save();
            canvas.rotate(rotation, 85 * scale, 17 * scale);
            NPTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("2", 85 * scale, 17 * scale, NPTextPaint);
            canvas.restore();
        } else {
            canvas.drawText("1", 15 * scale, 25 * scale, NPTextPaint);
            canvas.drawText("2", 90 * scale, 25 * scale, NPTextPaint);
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
     * Each call inverts the flag, so two calls return the icon to its previous state.
     */
    public void toggle() {
        switchedOn = !switchedOn;
        refreshIcon();
    }
}
