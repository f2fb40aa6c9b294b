/*
 * Draws a fixed schematic bitmap of the inside of an LDRM component, sized 275 by 205 units times
 * scale. The constructor places three pins on the left edge and then calls refreshIcon from the
 * base class. getIconBitmap paints a white box with a lead line and label for each pin, an upper
 * zigzag element labelled "LDR" inside a circle with two arrows, a lower zigzag labelled "10KR",
 * and thin wires joining them to the pins. Every coordinate is multiplied by scale, so the drawing
 * grows with the view.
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

import com.weltatia.ks.simulator.components.LDRM;

public class LDRMInternalView extends BaseComponentView {

    /**
     * Index order must match the pin rows in the constructor: index i sits at y = 57 + 52 * i.
     */
    protected String[] pinLabels = {"GND", "5V", "OUT"};

    public LDRMInternalView(Context context, LDRM device) {
        super(context, device);

        width = (int) (275 * scale);
        height = (int) (205 * scale);

        // Pin y values 57, 109 and 161 are the lead-line rows drawn in getIconBitmap, for example
        // index 2 gives 57 + 104 = 161.
        addPin("LDR-GND", 12 * scale, 57 * scale, 12);
        addPin("LDR-IN", 12 * scale, 109 * scale, 8);
        addPin("LDR-OUT", 12 * scale, 161 * scale, 9);

        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {

        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((5 * scale));

        TextPaint txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setTextSize((int) (12.5 * scale));
        txtPaint.setTypeface(Typeface.DEFAULT_BOLD);

        //Draw input part
        paint.setColor(Color.WHITE);
        // Fill first and then stroke the same rectangle, so the black border sits over the white
        // body.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(62 * scale, 12 * scale, 262 * scale, 198 * scale, paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(62 * scale, 12 * scale, 262 * scale, 198 * scale, paint);

        for (int pinLabelIdx = 0; pinLabelIdx < pinLabels.length; pinLabelIdx++) {
            // An empty label skips only its lead line; the label loop below still draws its text.
            if (!pinLabels[pinLabelIdx].isEmpty()) {
                Path path = new Path();
                path.moveTo(12 * scale, (57 + (52 * pinLabelIdx)) * scale);
                path.lineTo(62 * scale, (57 + (52 * pinLabelIdx)) * scale);
                canvas.drawPath(path, paint);
            }
        }

        //Draw labels part
        for (int pinLabelIdx = 0; pinLabelIdx < pinLabels.length; pinLabelIdx++) {
            // Text baseline is 5 units above each lead line (52 against 57), so the label sits
            // just over its wire.
            canvas.drawText(pinLabels[pinLabelIdx], 75 * scale, (52 + (52 * pinLabelIdx)) * scale, txtPaint);

        }

        Path LDR = new Path();
        LDR.moveTo(5 * scale, 45 * scale);
        LDR.lineTo(37.5f * scale, 45 * scale);
        LDR.lineTo(42.5f * scale, 38 * scale);
        LDR.lineTo(47.5f * scale, 53 * scale);
        LDR.lineTo(52.5f * scale, 38 * scale);
        LDR.lineTo(57.5f * scale, 53 * scale);
        LDR.lineTo(62.5f * scale, 38 * scale);
        LDR.lineTo(67.5f * scale, 53 * scale);
        LDR.lineTo(72.5f * scale, 45 * scale);
        LDR.lineTo(105f * scale, 45 * scale);
        // Moves the shape from x 5..105, y 45 to x 130..230, y 57, so its ends meet the wire
        // ending at x 130 and the vertical wire at x 229.
        LDR.offset(125 * scale, 12 * scale);

        //draw LDR

        canvas.drawText("LDR", 170 * scale, 28 * scale, txtPaint);
        canvas.drawPath(LDR, paint);
        // Centre x 180 is the shifted midpoint of the zigzag, (5 + 105) / 2 + 125.
        canvas.drawCircle(180 * scale, 57 * scale, 25 * scale, paint);

        //draw light
        paint.setStrokeWidth(3 * scale);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Path light = new Path();
        light.moveTo(2 * scale, 5 * scale);
        light.lineTo(15 * scale, 5 * scale);
        light.lineTo(15 * scale, 2 * scale);
        light.lineTo(20 * scale, 5 * scale);
        light.lineTo(15 * scale, 8 * scale);
        light.lineTo(15 * scale, 5 * scale);

        canvas.save();
        // The arrow is built near the origin and turned 140 degrees about (110, 60); save and
        // restore keep the rotation off everything drawn later.
        canvas.rotate(140, 110 * scale, 60 * scale);
        canvas.drawPath(light, paint);
        // Shifting before the second draw, still inside the rotation, gives a second arrow
        // parallel to the first.
        light.offset(0 * scale, 12 * scale);
        canvas.drawPath(light, paint);
        canvas.restore();
        //draw 10KR

        Path KR = new Path();
        KR.moveTo(5 * scale, 17 * scale);
        KR.lineTo(30 * scale, 17 * scale);
        KR.lineTo(35 * scale, 10 * scale);
        KR.lineTo(43 * scale, 25 * scale);
        KR.lineTo(51 * scale, 10 * scale);
        KR.lineTo(59 * scale, 25 * scale);
        KR.lineTo(67 * scale, 10 * scale);
        KR.lineTo(75 * scale, 25 * scale);
        KR.lineTo(80 * scale, 17 * scale);
        KR.lineTo(105 * scale, 17 * scale);
        // Lands the shape on y 109, the 5V pin row, spanning x 130 to 230 like the upper element.
        KR.offset(125 * scale, 92 * scale);

        // Restores the width and style changed for the arrows, which would otherwise thin and fill
        // this zigzag.
        paint.setStrokeWidth(5 * scale);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(KR, paint);

        canvas.drawText("10KR", 165 * scale, 136 * scale, txtPaint);
        paint.setStrokeWidth(2 * scale);

        //Draw outside lines

        Path gndConnection = new Path();
        // Each moveTo starts a separate segment in one path: GND lead to the upper element, right
        // edge down to the OUT row, the lower element back to the 5V lead, and the bottom run to
        // the OUT lead.
        gndConnection.moveTo(62 * scale, 57 * scale);
        gndConnection.lineTo(130 * scale, 57 * scale);

        gndConnection.moveTo(229 * scale, 57 * scale);
        gndConnection.lineTo(229 * scale, 161 * scale);

        gndConnection.moveTo(130 * scale, 109 * scale);
        gndConnection.lineTo(62 * scale, 109 * scale);

        gndConnection.moveTo(229 * scale, 161 * scale);
        gndConnection.lineTo(62 * scale, 161 * scale);

        canvas.drawPath(gndConnection, paint);

        return myBitmap;

    }
}
