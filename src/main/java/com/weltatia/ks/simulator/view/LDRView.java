/*
 * Draws a scaled 110×75 icon of a zigzag resistor inside a circle, with two angled arrows and "+"
 * and "-" labels near its two pins. A label turns red once its pin has been reported invalid.
 * setIsValidPin maps the pin identifiers "CLDR-IN" and "CLDR-GND" to the label keys stored in
 * pinValidity. getIconBitmap reads that map through isPinValid, so a reported state shows only in
 * the next bitmap built. Label placement depends on the inherited rotation value.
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

import com.weltatia.ks.simulator.components.LDR;
import com.weltatia.ks.utils.Logger;

import java.util.HashMap;

public class LDRView extends BaseComponentView {
    /**
     * Keyed by label text ("+" or "-"), not by pin identifier. A label with no entry counts as
     * valid.
     */
    private HashMap<String, Boolean> pinValidity = new HashMap<>();
    /**
     * Index 0 labels the IN pin and index 1 the GND pin; setIsValidPin and getIconBitmap both rely
     * on this order.
     */
    private String[] pinNames = {"+", "-"};

    public LDRView(Context context, LDR component){
        super(context, component);
        // getIconBitmap sizes its bitmap from width and height, so these are set before any icon
        // is built.
        width = (int) (110*scale);
        height = (int) (75*scale);
        // Both pin points lie on the ends of the lead line drawn in getIconBitmap, at (5,45) and
        // (105,45) before scaling.
        addPin("CLDR-IN", 5*scale, 45*scale, 13);
        addPin("CLDR-GND", 105*scale, 45*scale, 7);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
        // A new ARGB_8888 bitmap starts fully transparent, so only the drawn strokes and text are
        // visible.
        Bitmap mbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas icon_canvas = new Canvas(mbmp);
        Paint painter = new Paint();
        painter.setColor(Color.BLACK);
        painter.setStyle(Paint.Style.STROKE);
        painter.setStrokeWidth(5*scale);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize((int) (10*scale));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Path resistance = new Path();
        // The lead runs from x=5 to 37.5 at y=45. The zigzag then alternates between y=38 and y=53
        // every 5 units, returns to y=45 at x=72.5 and leads on to x=105.
        resistance.moveTo(5 * scale, 45 * scale);
        resistance.lineTo(37.5f * scale, 45 * scale);
        resistance.lineTo(42.5f * scale, 38 * scale);
        resistance.lineTo(47.5f * scale, 53 * scale);
        resistance.lineTo(52.5f * scale, 38 * scale);
        resistance.lineTo(57.5f * scale, 53 * scale);
        resistance.lineTo(62.5f * scale, 38 * scale);
        resistance.lineTo(67.5f * scale, 53 * scale);
        resistance.lineTo(72.5f * scale, 45 * scale);
        resistance.lineTo(105 * scale, 45 * scale);
        icon_canvas.drawPath(resistance, painter);

        // Centre (55,45) with radius 26 spans x 29 to 81, which encloses the whole zigzag from
        // 37.5 to 72.5.
        icon_canvas.drawCircle(55 * scale, 45 * scale,26 * scale, painter);
        // The arrows use a thinner stroke and are filled so their heads appear solid.
        painter.setStrokeWidth(3*scale);
        painter.setStyle(Paint.Style.FILL_AND_STROKE);


        Path arrow = new Path();
        // Each arrow is a shaft from x=2 to 15 at y=5, plus a triangular head whose tip is at
        // x=20.
        arrow.moveTo(2 * scale, 5 * scale);
        arrow.lineTo(15 * scale, 5 * scale);
        arrow.lineTo(15 * scale, 2 * scale);
        arrow.lineTo(20 * scale, 5 * scale);
        arrow.lineTo(15 * scale, 8 * scale);
        arrow.lineTo(15 * scale, 5 * scale);
        // save and restore confine the 140° rotation to the two arrows, so the labels below are
        // drawn unrotated.
        icon_canvas.save();
        icon_canvas.rotate(140, 47 * scale, 26 * scale);
        icon_canvas.drawPath(arrow, painter);
        // Offsetting the path itself by 12 in the rotated frame draws a second arrow parallel to
        // the first.
        arrow.offset( 0, 12*scale);
        icon_canvas.drawPath(arrow, painter);
        icon_canvas.restore();
        int posTextColor = Color.BLACK;
        int negTextColor = Color.BLACK;
        if(!isPinValid(pinNames[0])){
            posTextColor = Color.RED;
        }
        if(!isPinValid(pinNames[1])){
            negTextColor = Color.RED;
        }
        // At 180 each label is rotated by rotation about its own anchor. Right alignment keeps the
        // text on the same side of that anchor after the turn.
        if (rotation == 180) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // "-" is drawn at size 20 and "+" at size 15 in every branch.
            textPaint.setTextSize((int) (15 * scale));
            textPaint.setColor(posTextColor);
            icon_canvas.save();
            icon_canvas.rotate(rotation, 15 * scale, 32 * scale);
            icon_canvas.drawText(pinNames[0], 15 * scale, 34 * scale, textPaint);
            icon_canvas.restore();

            textPaint.setColor(negTextColor);
            textPaint.setTextSize((int) (20 * scale));
            icon_canvas.save();
            icon_canvas.rotate(rotation, 88 * scale, 32 * scale);
            icon_canvas.drawText(pinNames[1], 88 * scale, 34 * scale, textPaint);
            icon_canvas.restore();

        }else {
            textPaint.setColor(posTextColor);
            textPaint.setTextSize((int) (15 * scale));
            icon_canvas.drawText(pinNames[0], 15 * scale, 40 * scale, textPaint);

            textPaint.setColor(negTextColor);
            textPaint.setTextSize((int) (20 * scale));

            // At 90 or 270 only the "-" label is turned 90° about its anchor; "+" stays unrotated.
            if (rotation == 90 || rotation == 270) {
                icon_canvas.save();
                icon_canvas.rotate(90, 88 * scale, 32 * scale);
                icon_canvas.drawText(pinNames[1], 88 * scale, 34 * scale, textPaint);
                icon_canvas.restore();
            }else {
                icon_canvas.drawText(pinNames[1], 88 * scale, 42 * scale, textPaint);
            }
        }

        return mbmp;
    }

    /**
     * Returns true when the map holds no entry or holds null, so pins read as valid until reported
     * otherwise.
     */
    public boolean isPinValid(String pinName) {
        if (pinValidity.get(pinName) == null) {
            return true;
        }
        return pinValidity.get(pinName);
    }

    @Override
    public void setIsValidPin(String pinName, Boolean isValid){
        Logger.debug("LDRView", "setIsValidPin: pinName="+pinName+";isValid="+isValid);
        switch (pinName){
            case "CLDR-GND":
                pinValidity.put(pinNames[1], isValid);
                break;
            case "CLDR-IN":
                pinValidity.put(pinNames[0], isValid);
                break;
        }
    }
}
