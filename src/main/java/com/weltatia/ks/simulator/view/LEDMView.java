/*
 * Draws a scaled 110×60 icon of the LED module as a white box with IN and GND leads and labels,
 * plus a circle filled with the module's colour. The circle's opacity follows the brightness
 * value. Colour and brightness are read from the component in the constructor and replaced by
 * setColor and setBrightness. setIsValidPin stores pin states that isPinValid reads while drawing,
 * so an invalid pin's label is red. The setters only store values, and the icon reflects them on
 * the next getIconBitmap call.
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

import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.utils.Logger;

import java.util.HashMap;

public class LEDMView extends BaseComponentView {
    /**
     * Both fields start from the LEDM defaults, and the constructor overwrites them from the
     * component.
     */
    private String color = LEDM.onColor;
    private int brightness = LEDM.maxBrightness;
    /**
     * This is the full opacity value for Paint alpha, whose range is 0 to 255.
     */
    private static int maxAlpha = 255;
    /**
     * Index 0 is the LED-IN label and index 1 the LED-GND label, matching setIsValidPin.
     */
    private String[] pinNames = {"IN", "GND"};
    private HashMap<String, Boolean> pinValidity = new HashMap<>();

    public LEDMView(Context context, LEDM component){
        super(context, component);
        width = (int) (110*scale);
        height = (int) (60*scale);
        color = component.getColor();
        brightness = component.getBrightness();
        // The pin points (5,15) and (5,45) are the left ends of the lead lines drawn at y = 15 +
        // 30·i.
        addPin("LED-IN", 5*scale, 15*scale, 12);
        addPin("LED-GND", 5*scale, 45*scale, 9);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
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


        painter.setColor(Color.WHITE);
        painter.setStyle(Paint.Style.FILL);

        icon_canvas.drawRect(25 * scale, 5 * scale, 105 * scale, 55 * scale, painter);
        painter.setColor(Color.BLACK);
        painter.setStyle(Paint.Style.STROKE);

        icon_canvas.drawRect(25 * scale, 5 * scale, 105 * scale, 55 * scale, painter);



        for (int i = 0; i < pinNames.length; i++) {
            if(!pinNames[i].isEmpty()) {
                Path mpath = new Path();
                mpath.moveTo(5 * scale, (15 + 30 * i) * scale);
                mpath.lineTo(25 * scale, (15 + 30 * i) * scale);
                icon_canvas.drawPath(mpath, painter);
            }
        }

        // At 180 each label is rotated about its anchor and right-aligned, with its baseline at 13
        // + 30·i instead of 18 + 30·i.
        if (rotation == 180) {
            for (int i = 0; i < pinNames.length; i++) {
                if(isPinValid(pinNames[i])){
                    textPaint.setColor(Color.BLACK);
                }else {
                    textPaint.setColor(Color.RED);
                }
                icon_canvas.save();
                icon_canvas.rotate(rotation, 30 * scale, (13 + 30 * i) * scale);
                textPaint.setTextAlign(Paint.Align.RIGHT);
                icon_canvas.drawText(pinNames[i], 30 * scale, (13 + 30 * i) * scale, textPaint);
                icon_canvas.restore();
            }
        }else {
            for (int i = 0; i < pinNames.length; i++) {
                if(isPinValid(pinNames[i])){
                    textPaint.setColor(Color.BLACK);
                }else {
                    textPaint.setColor(Color.RED);
                }
                icon_canvas.drawText(pinNames[i], 30 * scale, (18 + 30 * i) * scale, textPaint);
            }
        }



        painter.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException if color is not a parseable colour
        // string.
        painter.setColor(Color.parseColor(color));
        // When color is the same String object as LEDM.offColor, the circle is fully opaque;
        // otherwise its alpha follows brightness.
        if (color == LEDM.offColor) {
            painter.setAlpha(maxAlpha);
        }else {
            // Integer arithmetic gives alpha = 255·brightness/100; for example, 40 gives 10200/100
            // = 102 and 100 gives 255.
            painter.setAlpha(maxAlpha * brightness / 100);
        }

        icon_canvas.drawCircle(80 * scale, 30 * scale, 20 * scale, painter);


        return mbmp;
    }

    /**
     * Returns true when no entry or a null entry exists for the label.
     */
    public boolean isPinValid(String pinName) {
        if (pinValidity.get(pinName) == null) {
            return true;
        }
        return pinValidity.get(pinName);
    }

    @Override
    public void setIsValidPin(String pinName, Boolean isValid){
        Logger.debug("LEDMView", "setIsValidPin: pinName="+pinName+";isValid="+isValid);
        switch (pinName){
            case "LED-GND":
                pinValidity.put(pinNames[1], isValid);
                break;
            case "LED-IN":
                pinValidity.put(pinNames[0], isValid);
                break;
        }
    }

    /**
     * The value is stored without a range check and no redraw is triggered here.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
