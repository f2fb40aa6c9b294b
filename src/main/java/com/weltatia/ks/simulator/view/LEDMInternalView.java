/*
 * Draws a scaled 275×150 schematic of the LED module's inside as a white box with IN and GND leads
 * entering from the left. Inside the box are a resistor labelled "1KR", an LED symbol filled with
 * LEDM.onColor with two emission arrows, and connecting wires. The view keeps no pin state, and
 * its labels are always black. The resistor and diode are drawn in local coordinates, then offset
 * or rotated into place so their ends meet the wire segments drawn last.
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

public class LEDMInternalView extends BaseComponentView {
    /**
     * Label i sits on lead row y = 47 + 52·i, which puts IN at 47 and GND at 99.
     */
    private String[] pinNames = {"IN", "GND"};

    public LEDMInternalView(Context context, LEDM component){
        super(context, component);
        width = (int) (275*scale);
        height = (int) (150*scale);
        // The pin points are at x=12, where the lead lines start.
        addPin("LED-IN", 12*scale, 47*scale, 0);
        addPin("LED-GND", 12*scale, 100*scale, 0);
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
        textPaint.setTextSize((int) (12.5*scale));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);



        // The white fill is drawn first and the black outline over it, so the box is opaque and
        // its border stays visible.
        painter.setColor(Color.WHITE);
        painter.setStyle(Paint.Style.FILL);

        icon_canvas.drawRect(62 * scale, 12 * scale, 262 * scale, 138 * scale, painter);
        painter.setColor(Color.BLACK);
        painter.setStyle(Paint.Style.STROKE);

        icon_canvas.drawRect(62 * scale, 12 * scale, 262 * scale, 138 * scale, painter);



        // A label that is an empty string gets no lead line.
        for (int i = 0; i < pinNames.length; i++) {
            if(!pinNames[i].isEmpty()) {
                Path mpath = new Path();
                mpath.moveTo(12 * scale, (47 + 52 * i) * scale);
                mpath.lineTo(62 * scale, (47 + 52 * i) * scale);
                icon_canvas.drawPath(mpath, painter);
            }
        }

        for (int i = 0; i < pinNames.length; i++) {
            // Each label baseline sits 5 units above its lead, at y 42 and 94.
            icon_canvas.drawText(pinNames[i], 75 * scale, (42 + 52 * i) * scale, textPaint);
        }


        // Built at local x 5 to 105 and offset by (125,30), the resistor spans x 130 to 230 at
        // y=47. Its left end meets the IN wire ending at x=130.
        Path resistance = new Path();
        resistance.moveTo(5 * scale, 17 * scale);
        resistance.lineTo(30 * scale, 17 * scale);

        resistance.lineTo(35 * scale, 10 * scale);
        resistance.lineTo(43 * scale, 25 * scale);
        resistance.lineTo(51 * scale, 10 * scale);
        resistance.lineTo(59 * scale, 25 * scale);
        resistance.lineTo(67 * scale, 10 * scale);
        resistance.lineTo(75 * scale, 25 * scale);
        resistance.lineTo(80 * scale, 17 * scale);
        resistance.lineTo(105 * scale, 17 * scale);
        resistance.offset(125 * scale, 30 * scale);
        icon_canvas.drawPath(resistance, painter);

        icon_canvas.drawText("1KR", 170 * scale, 30 * scale, textPaint);

        // The diode has a lead from 5 to 35 at y=45, a triangle (35,25)-(75,45)-(35,65), a bar at
        // x=75 and a lead from 75 to 105.
        Path diode = new Path();
        diode.moveTo(5 * scale, 45 * scale);
        diode.lineTo(35 * scale, 45 * scale);

        diode.moveTo(35 * scale, 25 * scale);
        diode.lineTo(75 * scale, 45 * scale);
        diode.lineTo(35 * scale, 65 * scale);
        diode.lineTo(35 * scale, 25 * scale);
        // close() seals the triangle so the fill covers its whole interior.
        diode.close();
        diode.moveTo(75 * scale, 25 * scale);
        diode.lineTo(75 * scale, 65 * scale);
        diode.moveTo(75 * scale, 45 * scale);
        diode.lineTo(105 * scale, 45 * scale);


        Path arrow = new Path();
        arrow.moveTo(2 * scale, 5 * scale);
        arrow.lineTo(10 * scale, 5 * scale);
        arrow.lineTo(10 * scale, 2 * scale);
        arrow.lineTo(15 * scale, 5 * scale);
        arrow.lineTo(10 * scale, 8 * scale);
        arrow.lineTo(10 * scale, 5 * scale);


        icon_canvas.save();
        // A 180° turn about (117.5,72) maps (x,y) to (235−x, 144−y). The diode leads therefore
        // land at x 230 to 130 on y=99, meeting the GND wire and the right-hand vertical wire.
        icon_canvas.rotate(180,117.5f *scale,72*scale);
        painter.setStyle(Paint.Style.FILL);
        // The diode is filled with the on colour, then the same path is stroked in black to
        // outline it.
        painter.setColor(Color.parseColor(LEDM.onColor));
        icon_canvas.drawPath(diode, painter);
        painter.setStyle(Paint.Style.STROKE);
        painter.setColor(Color.BLACK);
        icon_canvas.drawPath(diode, painter);

        painter.setColor(Color.BLACK);
        painter.setStrokeWidth(3 * scale);
        painter.setStyle(Paint.Style.FILL_AND_STROKE);

        // This −60° turn is added to the 180° one, about (45,31) in the rotated frame. The two
        // arrows are then offset (50,23) and 15 units further apart.
        icon_canvas.rotate(-60, 45 * scale, 31 * scale);
        arrow.offset(50 * scale, 23 * scale);
        icon_canvas.drawPath(arrow, painter);
        arrow.offset(0 * scale, 15 * scale);
        icon_canvas.drawPath(arrow, painter);



        // restore removes both rotations, so the wires below use plain canvas coordinates.
        icon_canvas.restore();



        // The wires are three separate segments: IN to the resistor at y=47, the vertical at x=229
        // from 47 to 99, and the diode to GND at y=99.
        painter.setStrokeWidth(2*scale);
        Path ground = new Path();
        ground.moveTo(62 * scale, 47 * scale);
        ground.lineTo(130 * scale, 47 * scale);
        ground.moveTo(229 * scale, 47 * scale);
        ground.lineTo(229 * scale, 99 * scale);
        ground.moveTo(130 * scale, 99 * scale);
        ground.lineTo(62 * scale, 99 * scale);
        icon_canvas.drawPath(ground, painter);

        return mbmp;
    }
}
