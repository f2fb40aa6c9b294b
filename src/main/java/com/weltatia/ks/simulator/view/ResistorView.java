/*
 * Draws a resistor as a zigzag between two pins, labelled "1" and "2", into a bitmap; pin validity
 * reports are discarded, so labels are always black.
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

public class ResistorView extends BaseComponentView{

    public ResistorView(Context context, BaseComponent baseComponent) {
        super(context, baseComponent);
        width = (int) (110 * scale);
        height = (int) (35 * scale);
        // The pin points match the lead ends of the zigzag path, at (5,17) and (105,17).
        addPin("Resistor-IN", 5*scale, 17*scale, 13);
        addPin("Resistor-GND", 105*scale, 17*scale, 7);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5 * scale);
        TextPaint tp;
        tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setStyle(Paint.Style.FILL);
        tp.setColor(Color.BLACK);
        tp.setTextSize((int) (10 * scale));
        tp.setTypeface(Typeface.DEFAULT_BOLD);

        // Leads run along y 17. The zigzag alternates between y 10 and y 25 every 8 units from x
        // 35 to 75, then returns to the midline at 80.
        Path pp = new Path();
        pp.moveTo(5 * scale, 17 * scale);
        pp.lineTo(30 * scale, 17 * scale);
        pp.lineTo(35 * scale, 10 * scale);
        pp.lineTo(43 * scale, 25 * scale);
        pp.lineTo(51 * scale, 10 * scale);
        pp.lineTo(59 * scale, 25 * scale);
        pp.lineTo(67 * scale, 10 * scale);
        pp.lineTo(75 * scale, 25 * scale);
        pp.lineTo(80 * scale, 17 * scale);
        pp.lineTo(105 * scale, 17 * scale);

        c.drawPath(pp, p);

        // Each label is rotated 180 degrees about its anchor near the top edge at y 4, so save and
        // restore keep each rotation separate.
        if (rotation == 180) {

            c.save();
            c.rotate((float) rotation, 15 * scale, 4 * scale);
            tp.setTextAlign(Paint.Align.RIGHT);
            c.drawText("1", 15 * scale, 4 * scale, tp);
            c.restore();

            c.save();
            c.rotate((float) rotation, 85 * scale, 4 * scale);
            tp.setTextAlign(Paint.Align.RIGHT);
            c.drawText("2", 85 * scale, 4 * scale, tp);
            c.restore();

        } else {
            // Both baselines are at y 12, above the lead line at 17.
            c.drawText("1", 15 * scale, 12 * scale, tp);
            c.drawText("2", 90 * scale, 12 * scale, tp);
        }

        return b;

    }

    @Override
    public void setIsValidPin(String pin, Boolean isValid) {

    }

}
