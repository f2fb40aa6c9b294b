/*
 * Draws a diode symbol: a lead on each side, a triangle pointing to a vertical cathode bar, and
 * "+" and "-" labels that turn red when their pin is marked invalid. Two connection pins sit at
 * the ends of the leads. setIsValidPin translates the connection pin names into the label keys
 * that isPinValid reads, and getIconBitmap uses those results to choose label colors, placing the
 * labels according to the rotation.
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

import com.weltatia.ks.simulator.components.Diode;
import com.weltatia.ks.utils.Logger;

import java.util.HashMap;

public class DiodeView extends BaseComponentView {

    /**
     * Display labels; index 0 is the anode "+" and index 1 the cathode "-", and they double as
     * keys in pinValid.
     */
    private String[] pinNames;
    private HashMap<String, Boolean> pinValid = new HashMap<>();

    public DiodeView(Context context, Diode dioda) {
        super(context, dioda);
        String[] pins = {"+", "-"};
        this.pinNames = pins;


        width = (int) (110 * scale);
        height = (int) (50 * scale);

        // Pin points match the outer ends of the two leads drawn in getIconBitmap, at x 5 and 105
        // on the center line y 25.
        this.addPin("Diode-IN", 5 * scale, 25 * scale, 13);
        this.addPin("Diode-GND", 105 * scale, 25 * scale, 7);
        this.refreshIcon();
    }

    @Override
    public  Bitmap getIconBitmap() {

        // Start icon
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5 * scale);

        TextPaint paintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(Color.BLACK);
        paintText.setTextSize((int) (10 * scale));
        paintText.setTypeface(Typeface.DEFAULT_BOLD);

        Path path = new Path();

        // kaki 1
        path.moveTo(5 * scale, 25 * scale);
        path.lineTo(35 * scale, 25 * scale);

        c.drawPath(path, p);

        // garis katoda
        Path path2 = new Path();
        path2.moveTo(75 * scale, 5 * scale);
        path2.lineTo(75 * scale, 45 * scale);

        c.drawPath(path2, p);

        // kaki 2
        Path path3 = new Path();
        path3.moveTo(75 * scale, 25 * scale);
        path3.lineTo(105 * scale, 25 * scale);

        c.drawPath(path3, p);


        // dioda
        Path path4 = new Path();
        // Triangle with its base at x 35 and its apex at (75, 25), touching the cathode bar drawn
        // at x 75.
        path4.moveTo(35 * scale, 5 * scale);
        path4.lineTo(75 * scale, 25 * scale);
        path4.lineTo(35 * scale, 45 * scale);
        path4.lineTo(35 * scale, 25 * scale);
        path4.close();

        c.drawPath(path4, p);


        int warnaPlus;
        int warnaMinus;

        // Labels with no recorded validity are drawn black; only an explicit false makes them red.
        if (!isPinValid(pinNames[0])) {
            warnaPlus = Color.RED;
        } else {
            warnaPlus = Color.BLACK;
        }

        if (!isPinValid(pinNames[1])) {
            warnaMinus = Color.RED;
        } else {
            warnaMinus = Color.BLACK;
        }

        // At 180 degrees each label is right-aligned and turned 180 degrees about a point near its
        // anchor, so it is flipped in the bitmap.
        if (this.rotation == 180) {
            paintText.setTextAlign(Paint.Align.RIGHT);
            paintText.setTextSize((int) (15 * scale));
            paintText.setColor(warnaPlus);
            c.save();
            c.rotate(rotation, 15 * scale, 12 * scale);
            c.drawText(pinNames[0], 15 * scale, 14 * scale, paintText);

            c.restore();

            paintText.setColor(warnaMinus);
            paintText.setTextSize((int) (20 * scale));

            c.save();
            c.rotate(rotation, 88 * scale, 10 * scale);
            c.drawText(pinNames[1], 88 * scale, 12 * scale, paintText);
            c.restore();

        } else {
            paintText.setColor(warnaPlus);
            paintText.setTextSize((int) (15 * scale));
            c.drawText(pinNames[0], 15 * scale, 20 * scale, paintText);


            paintText.setColor(warnaMinus);
            paintText.setTextSize((int) (20 * scale));

            // At 90 or 270 only the "-" is turned 90 degrees about (88, 12); the "+" is drawn
            // unrotated in both cases.
            if (rotation == 270 || rotation == 90) {
                c.save();
                c.rotate(90, 88 * scale, 12 * scale);
                c.drawText(pinNames[1], 88 * scale, 14 * scale, paintText);
                c.restore();
            } else {
                c.drawText(pinNames[1], 88 * scale, 22 * scale, paintText);
            }
        }


        return b;
    }

    /**
     * Returns true for labels that have no entry yet.
     */
    public boolean isPinValid(String pinName) {
        if (this.pinValid.get(pinName) == null) {
            return true;
        } else {
            return this.pinValid.get(pinName);
        }
    }


    @Override
    public void setIsValidPin(String pinName, Boolean isValidPin) {
        Logger.debug("DiodeView", "setIsValidPin: pinName=" + pinName + ";isValid=" + isValidPin);
        // Diode-IN maps to "+", Diode-GND to "-"; other names leave the map unchanged.
        switch (pinName) {
            case "Diode-GND":
                this.pinValid.put(pinNames[1], isValidPin);
                break;
            case "Diode-IN":
                this.pinValid.put(pinNames[0], isValidPin);
                break;

            default:
                break;
        }
    }
}
