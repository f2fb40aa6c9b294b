/*
 * Renders a light bulb as a schematic circle with an X inside, filled with the bulb's color, with
 * a lead on each side and pin labels "1" and "2". The constructor sizes the icon, copies the color
 * from the LightBulb, registers the two pins at the leads' outer ends and draws once.
 * setIsValidPin stores validity under the label keys, and getIconBitmap colors each label red for
 * an invalid pin and black otherwise. setColor only stores the value for the next draw.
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

import com.weltatia.ks.simulator.components.LightBulb;
import com.weltatia.ks.utils.Logger;

import java.util.HashMap;

public class LightBulbView extends BaseComponentView {

    /**
     * Passed to Color.parseColor on every draw, which throws IllegalArgumentException for a string
     * it cannot parse.
     */
    private String color = LightBulb.onColor;

    /**
     * Keyed by the labels "1" and "2", not by pin id; a missing key means valid.
     */
    private HashMap<String, Boolean> pinStates = new HashMap<>();
    private String[] pinNames = {"1", "2"};

    public LightBulbView(Context context, LightBulb lightBulb) {
        super(context, lightBulb);

        // set size
        width = (int) (120*scale);
        height = (int) (60*scale);

        // set initial properties
        color = lightBulb.getColor();

        // Pin points match the leads' outer ends at (5, 30) and (115, 30) in getIconBitmap.
        addPin("LightBulb-NO1", 5f*scale, 30f*scale, 13);
        addPin("LightBulb-NO2", 115f*scale, 30f*scale, 7);
        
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

        // draw left and right lines to circle
        Path path = new Path();
        // The leads end exactly on the circle: centre x 60 minus radius 25 is 35, and plus 25 is
        // 85. One path holds both leads because moveTo starts a new segment.
        path.moveTo(5f*scale, 30f*scale);
        path.lineTo(35f*scale, 30f*scale);
        path.moveTo(85f*scale, 30f*scale);
        path.lineTo(115f*scale, 30f*scale);
        offsetCanvas.drawPath(path, paint);

        // The fill is drawn first and the black stroke on top, so the fill does not cover the
        // outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(color));
        offsetCanvas.drawCircle(60f*scale, 30f*scale, 25f*scale , paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        offsetCanvas.drawCircle(60f*scale, 30f*scale, 25f*scale , paint);

        // draw cross inside the bulb
        path = new Path();
        // Horizontal and vertical diameters, turned 45 degrees about the centre (60, 30), form the
        // X. The thinner 4 unit stroke is set back to 5 and the rotation is dropped afterwards.
        path.moveTo(35f*scale, 30f*scale);
        path.lineTo(85f*scale, 30f*scale);
        path.moveTo(60f*scale, 5f*scale);
        path.lineTo(60f*scale, 55f*scale);

        offsetCanvas.save();
        offsetCanvas.rotate(45, 60f*scale, 30f*scale);
        paint.setStrokeWidth(4f*scale);
        offsetCanvas.drawPath(path, paint);
        paint.setStrokeWidth(5f*scale);
        offsetCanvas.restore();

        // set color for pins naming
        int pinAColor = Color.RED;
        int pinBColor = Color.RED;
        if (isPinValid(pinNames[0])) pinAColor = Color.BLACK;
        if (isPinValid(pinNames[1])) pinBColor = Color.BLACK;

        // With rotation 180, each label is turned 180 degrees about its anchor and right-aligned,
        // at anchor y 19 instead of the 25 used in the other branch.
        if (rotation == 180) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(pinAColor);
            offsetCanvas.save();
            offsetCanvas.rotate(rotation, 15f*scale, 19f*scale);
            offsetCanvas.drawText(pinNames[0], 15f*scale, 19f*scale, textPaint);
            offsetCanvas.restore();
            textPaint.setColor(pinBColor);
            offsetCanvas.save();
            offsetCanvas.rotate(rotation, 98f*scale, 19f*scale);
            offsetCanvas.drawText(pinNames[1], 98f*scale, 19f*scale, textPaint);
            offsetCanvas.restore();
        } else {
            textPaint.setColor(pinAColor);
            offsetCanvas.drawText(pinNames[0], 15f*scale, 25f*scale, textPaint);
            textPaint.setColor(pinBColor);
            offsetCanvas.drawText(pinNames[1], 98f*scale, 25f*scale, textPaint);
        }

        return bitmap;
    }

    /**
     * Returns false only when false was stored for this label. Unknown or unset labels return
     * true.
     */
    public boolean isPinValid(String pinName) {
        if (pinStates.get(pinName) == null) {
            return true;
        }
        return pinStates.get(pinName);
    }

    @Override
    public void setIsValidPin(String pinName, Boolean isValid) {
        Logger.debug("LightBulbView", "setIsValidPin: pinName=" + pinName + ";isValid=" + isValid);
        // Maps the two pin ids to the label keys and ignores other ids. No redraw happens here.
        switch (pinName) {
            case "LightBulb-NO1":
                pinStates.put(pinNames[0], isValid);
                break;
            case "LightBulb-NO2":
                pinStates.put(pinNames[1], isValid);
                break;
            default:
                break;
        }
    }

    public void setColor(String lightBulbColor_) {
        color = lightBulbColor_;
    }

}
