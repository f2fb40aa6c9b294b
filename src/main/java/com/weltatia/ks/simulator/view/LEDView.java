/*
 * Renders an LED as a schematic symbol in a bitmap: two leads, a diode triangle filled with the
 * LED's color and faded by brightness, a bar, and two light arrows. The constructor sizes the
 * icon, copies color and brightness from the LED, registers the two pins and draws once. setColor
 * and setBrightness only store values, which the next getIconBitmap call reads. setIsValidPin
 * records per-pin validity under the "+" and "-" keys, and getIconBitmap draws each pin label red
 * when its pin is marked invalid and black otherwise.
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

import com.weltatia.ks.simulator.components.LED;
import com.weltatia.ks.utils.Logger;

import java.util.HashMap;

public class LEDView extends BaseComponentView {

    /**
     * Full opacity for Paint.setAlpha, whose range is 0 to 255.
     */
    private static int maxAlpha = 255;

    private String color = LED.onColor;
    /**
     * Percentage that scales the triangle's fill alpha in getIconBitmap.
     */
    private int brightness = LED.maxBrightness;

    /**
     * Validity per pin label, keyed by the entries of pinNames rather than by pin id; a missing
     * key counts as valid.
     */
    private HashMap<String, Boolean> pinStates = new HashMap<>();
    private String[] pinNames = {"+", "-"};

    public LEDView(Context context, LED led) {
        super(context, led);
        
        // set size
        width = (int) (110*scale);
        // All drawing coordinates below lie in this 110 by 70 unit box multiplied by scale.
        height = (int) (70*scale);

        // set initial properties
        color = led.getColor();
        brightness = led.getBrightness();

        // set pin positions
        addPin("CLED-IN", 5f*scale, 45f*scale, 13);
        // The pin points sit at the outer ends of the leads drawn at y 45 in getIconBitmap, so
        // moving one means moving the other.
        addPin("CLED-GND", 105f*scale, 45f*scale, 7);
        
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
        Path path = new Path();
        // Lead from the pin at x 5 to the triangle's base at x 35.
        path.moveTo(5f*scale, 45f*scale);
        path.lineTo(35f*scale, 45f*scale);
        offsetCanvas.drawPath(path, paint);

        // draw vertical bar
        path = new Path();
        path.moveTo(75f*scale, 25f*scale);
        path.lineTo(75f*scale, 65f*scale);
        offsetCanvas.drawPath(path, paint);

        // draw right line
        path = new Path();
        path.moveTo(75f*scale, 45f*scale);
        path.lineTo(105f*scale, 45f*scale);
        offsetCanvas.drawPath(path, paint);

        // draw middle triangle
        path = new Path();
        // The triangle's base runs along x 35 from y 25 to 65, and its tip at (75, 45) meets the
        // bar.
        path.moveTo(35f*scale, 25f*scale);
        path.lineTo(75f*scale, 45f*scale);
        path.lineTo(35f*scale, 65f*scale);
        path.lineTo(35f*scale, 25f*scale);
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(color));
        // The fill is opaque when color is the same String reference as LED.offColor; otherwise
        // alpha is 255 * brightness / 100 in integer math, so brightness 50 gives 12750 / 100 =
        // 127.
        if (color == LED.offColor) {
            paint.setAlpha(maxAlpha);
        } else {
            paint.setAlpha((maxAlpha * brightness) / 100);
        }
        offsetCanvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Setting opaque black also resets alpha, so the outline is not faded with the fill.
        paint.setColor(Color.BLACK);
        offsetCanvas.drawPath(path, paint);
        paint.setAlpha(maxAlpha);

        // draw light arrows
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3f*scale);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        path = new Path();
        // Arrow shape built near the origin: a shaft from x 2 to 10 at y 5 with a head whose tip
        // is at x 15. Offsets below place it.
        path.moveTo(2f*scale, 5f*scale);
        path.lineTo(10f*scale, 5f*scale);
        path.lineTo(10f*scale, 2f*scale);
        path.lineTo(15f*scale, 5f*scale);
        path.lineTo(10f*scale, 8f*scale);
        path.lineTo(10f*scale, 5f*scale);

        // The -60 degree rotation about (45, 31) applies to both arrows. The path is moved by (50,
        // 23) for the first arrow and 15 further down for the second, which gives two parallel
        // arrows. restore drops the rotation before any text is drawn.
        offsetCanvas.save();
        offsetCanvas.rotate(-60, 45f*scale, 31f*scale);
        path.offset(50f*scale, 23f*scale);
        offsetCanvas.drawPath(path, paint);
        path.offset(0f*scale, 15f*scale);
        offsetCanvas.drawPath(path, paint);
        offsetCanvas.restore();

        // set color for pins naming
        int pinAColor = Color.RED;
        int pinBColor = Color.RED;
        // Labels default to red and turn black when isPinValid reports the pin as valid.
        if (isPinValid(pinNames[0])) pinAColor = Color.BLACK;
        if (isPinValid(pinNames[1])) pinBColor = Color.BLACK;

        // With rotation 180, each label is turned 180 degrees about its own anchor and
        // right-aligned, so the turned text covers the same spot. "+" uses size 15 and "-" uses
        // size 20, as in the other branch.
        if (rotation == 180) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize((int) (15*scale));
            textPaint.setColor(pinAColor);
            offsetCanvas.save();
            offsetCanvas.rotate(rotation, 15f*scale, 32f*scale);
            offsetCanvas.drawText(pinNames[0], 15f*scale, 34f*scale, textPaint);
            offsetCanvas.restore();
            textPaint.setColor(pinBColor);
            textPaint.setTextSize((int) (20*scale));
            offsetCanvas.save();
            offsetCanvas.rotate(rotation, 88f*scale, 32f*scale);
            offsetCanvas.drawText(pinNames[1], 88f*scale, 34f*scale, textPaint);
            offsetCanvas.restore();
        } else {
            textPaint.setColor(pinAColor);
            textPaint.setTextSize((int) (15*scale));
            offsetCanvas.drawText(pinNames[0], 15*scale, 40f*scale, textPaint);
            textPaint.setColor(pinBColor);
            textPaint.setTextSize((int) (20*scale));

            // For 90 and 270, only "-" is turned 90 degrees about its anchor. "+" stays unrotated
            // in every case except 180.
            if (rotation == 90 || rotation == 270) {
                offsetCanvas.save();
                offsetCanvas.rotate(90, 88f*scale, 32f*scale);
                offsetCanvas.drawText(pinNames[1], 88f*scale, 34f*scale, textPaint);
                offsetCanvas.restore();
            } else {
                offsetCanvas.drawText(pinNames[1], 88f*scale, 42f*scale, textPaint);
            }
        }

        return bitmap;
    }

    /**
     * Returns false only when false was stored for this label. Unknown names and pins never set
     * return true.
     */
    public boolean isPinValid(String pinName) {
        if (pinStates.get(pinName) == null) {
            return true;
        }
        return pinStates.get(pinName);
    }

    @Override
    public void setIsValidPin(String pinName, Boolean isValid) {
        Logger.debug("LEDView", "setIsValidPin: pinName=" + pinName + ";isValid=" + isValid);
        // Translates the pin ids given in the constructor into label keys and ignores any other
        // id. Nothing is redrawn here, so the new color appears on the next getIconBitmap call.
        switch (pinName) {
            case "CLED-IN":
                pinStates.put(pinNames[0], isValid);
                break;
            case "CLED-GND":
                pinStates.put(pinNames[1], isValid);
                break;
            default:
                break;
        }
    }

    public void setBrightness(int brightness) {
        // The value is only stored: no range is checked and no redraw is triggered.
        this.brightness = brightness;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
