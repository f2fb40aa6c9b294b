/*
 * Draws a relay module as a bitmap and tracks which of its pin labels are marked invalid. The
 * constructor sizes the view from scale, registers seven pins, then calls refreshIcon.
 * setIsValidPin translates pin ids such as "RELAYM-OUT2" into label strings stored in pinValidity.
 * getIconBitmap reads those flags through isPinValid to colour each label black or red, and reads
 * the component's energized state to choose the contact drawing and the indicator colour. Validity
 * changes therefore show up in the next bitmap that getIconBitmap builds.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.RelayM;

import java.util.HashMap;

public class RelayMView extends BaseComponentView{

    /**
     * Keyed by label text ("IN", "1", ...), not by pin id. A label with no entry counts as valid.
     */
    private HashMap<String, Boolean> pinValidity = new HashMap<>();

    /**
     * Index order matters: setIsValidPin maps ids to these indexes, and getIconBitmap draws label
     * i at y = 15 + 30i. An empty string skips both the lead and the label for that pin.
     */
    private String[] inputPins = {"IN", "GND", "5V"};

    /**
     * Label i is drawn under the lead at x = 40 + 30i, so "1" sits at 40 and "4" at 130.
     */
    private String[] outputPins = {"1", "2", "3", "4"};

    public RelayMView(Context context, BaseComponent baseComponent) {
        super(context, baseComponent);
        width = (int) (150 * scale);
        height = (int) (230 * scale);
        // Each pin point is the outer end of a lead that getIconBitmap draws. Inputs are at x 5
        // with y 15, 45 and 75 (15 + 30i). Outputs are at y 225 with x 40, 70, 100 and 130.
        addPin("RELAYM-IN", 5*scale, 15*scale, 12);
        addPin("RELAYM-GND", 5*scale, 45*scale, 8);
        addPin("RELAYM-DC", 5*scale, 75*scale, 9);
        addPin("RELAYM-OUT1", 40*scale, 225*scale, 9);
        addPin("RELAYM-OUT2", 70*scale, 225*scale, 1);
        addPin("RELAYM-OUT3", 100*scale, 225*scale, 1);
        addPin("RELAYM-OUT4", 130*scale, 225*scale, 3);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
        // A new bitmap is built on every call, sized from the width and height set in the
        // constructor.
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

        // Filling white first and then stroking black gives an opaque body from (25,5) to
        // (145,205).
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        c.drawRect(25 * scale, 5 * scale, 145 * scale, 205 * scale, p);

        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        c.drawRect(25 * scale, 5 * scale, 145 * scale, 205 * scale, p);

        // In this branch each label is drawn with the canvas turned 180 degrees about the label's
        // own anchor. The anchors are shifted, for example output labels use y 193 instead of 200.
        if(rotation == 180){

            for (int i = 0; i < outputPins.length; i++) {
                if(!outputPins[i].isEmpty()) {
                    Path pa = new Path();
                    pa.moveTo((40 + (30 * i)) * scale, 205 * scale);
                    pa.lineTo((40 + (30 * i)) * scale, 225 * scale);
                    p.setColor(Color.BLACK);
                    p.setPathEffect(null);
                    c.drawPath(pa, p);

                    if(isPinValid(outputPins[i])){
                        tp.setColor(Color.BLACK);
                    }else{
                        tp.setColor(Color.RED);
                    }

                    // save and restore limit the rotation to this one label.
                    c.save();
                    c.rotate((float)rotation, (35 + (30 *i))*scale, 193*scale);
                    c.drawText(outputPins[i], (35 + (30 *i))*scale, (193*scale), tp);
                    c.restore();
                }
            }

            for (int i = 0; i < inputPins.length; i++) {
                if(!inputPins[i].isEmpty()) {
                    Path pa = new Path();
                    pa.moveTo(5 * scale, (15 + (30 * i)) * scale);
                    pa.lineTo(25 * scale, (15 + (30 * i)) * scale);
                    c.drawPath(pa, p);

                    if (isPinValid(inputPins[i])) {
                        tp.setColor(Color.BLACK);
                    } else {
                        tp.setColor(Color.RED);
                    }

                    c.save();
                    c.rotate((float) rotation, 30 * scale, (13 + (30 * i)) * scale);
                    // Text alignment persists on tp for the rest of the call. In this branch the
                    // outputs were already drawn with the default left alignment, so only the
                    // input labels are right-aligned.
                    tp.setTextAlign(Paint.Align.RIGHT);
                    c.drawText(inputPins[i], 30 * scale, (13 + (30 * i)) * scale, tp);
                    c.restore();
                }
            }

        }else{

            for (int i = 0; i < inputPins.length; i++) {
                if(!inputPins[i].isEmpty()) {
                    Path pa = new Path();
                    pa.moveTo(5 * scale, (15 + (30 * i)) * scale);
                    pa.lineTo(25 * scale, (15 + (30 * i)) * scale);
                    c.drawPath(pa, p);

                    if (isPinValid(inputPins[i])) {
                        tp.setColor(Color.BLACK);
                    } else {
                        tp.setColor(Color.RED);
                    }
                    // The label starts at x 30, just past the lead end at 25. Its baseline is 3
                    // units below the lead, for example 18 for IN against a lead at 15.
                    c.drawText(inputPins[i], 30 * scale, (18 + (30 * i)) * scale, tp);
                }
            }

            for (int i = 0; i < outputPins.length; i++) {
                if(!outputPins[i].isEmpty()) {
                    Path pa = new Path();
                    pa.moveTo((40 + (30 * i)) * scale, 205 * scale);
                    pa.lineTo((40 + (30 * i)) * scale, 225 * scale);
                    p.setColor(Color.BLACK);
                    p.setPathEffect(null);
                    c.drawPath(pa, p);

                    if(isPinValid(outputPins[i])){
                        tp.setColor(Color.BLACK);
                    }else{
                        tp.setColor(Color.RED);
                    }
                    tp.setTextAlign(Paint.Align.RIGHT);
                    // The right-aligned text ends 5 units left of its lead, for example at 35 for
                    // "1" against a lead at 40. Its baseline of 200 keeps it inside the body,
                    // above the bottom edge at 205.
                    c.drawText(outputPins[i], (35 + 30 * i) * scale, 200 * scale, tp);
                }
            }
        }

        // Internal wiring uses a thinner stroke. This dashed path joins the outputs at x 70 and x
        // 130 through a bar at y 185.
        p.setStrokeWidth(3 * scale);
        Path pl = new Path();
        pl.moveTo(70 * scale, 205 * scale);
        pl.lineTo(70 * scale, 185 * scale);
        pl.lineTo(130 * scale, 185 * scale);
        pl.lineTo(130 * scale, 205 * scale);
        p.setStyle(Paint.Style.STROKE);
        p.setPathEffect(new DashPathEffect(new float[]{5,5},0));
        c.drawPath(pl, p);

        // Runs from the output at x 40 up to the box edge at 55. moveTo then skips the box
        // interior, and the path continues from 115 around to the output at x 100.
        Path ppl = new Path();
        ppl.moveTo(40 * scale, 205 * scale);
        ppl.lineTo(40 * scale, 120 * scale);
        ppl.lineTo(55 * scale, 120 * scale);
        ppl.moveTo(115 * scale, 120 * scale);
        ppl.lineTo(130 * scale, 120 * scale);
        ppl.lineTo(130 * scale, 170 * scale);
        ppl.lineTo(100 * scale, 170 * scale);
        ppl.lineTo(100 * scale, 205 * scale);
        p.setStyle(Paint.Style.STROKE);
        p.setPathEffect(new DashPathEffect(new float[]{15,7},0));
        c.drawPath(ppl, p);

        // Solid contact drawing. Energized draws a flat bar from 70 to 100 at y 118 (closed);
        // otherwise the arm angles up from (70,120) to (100,105) (open).
        Path plll = new Path();
        plll.moveTo(55 * scale, 120 * scale);
        plll.lineTo(70 * scale, 120 * scale);

        if(isRelayOn()){
            plll.moveTo(70 * scale, 118 * scale);
            plll.lineTo(100 * scale, 118 * scale);
        }else{
            plll.moveTo(70 * scale, 120 * scale);
            plll.lineTo(100 * scale, 105 * scale);
        }

        plll.moveTo(100 * scale, 120 * scale);
        plll.lineTo(115 * scale, 120 * scale);

        p.setColor(Color.BLACK);
        // Clears the dash effect so the contacts and the box from (55,90) to (115,150) draw solid.
        p.setPathEffect(null);
        c.drawPath(plll, p);
        c.drawRect(55 * scale, 90 * scale, 115 * scale, 150 * scale, p);

        p.setStyle(Paint.Style.FILL);
        c.drawCircle(70 * scale, 120 * scale, 3 * scale, p);
        c.drawCircle(100 * scale, 120 * scale, 3 * scale, p);

        p.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException if the RelayM colour string cannot be
        // parsed.
        if(isRelayOn()){
            p.setColor(Color.parseColor(RelayM.COLOR_ON));
        }else{
            p.setColor(Color.parseColor(RelayM.COLOR_OFF));
        }
        c.drawCircle(110 * scale, 45 * scale, 20 * scale, p);

        return b;
    }

    /**
     * Takes a label, not a pin id. A null lookup (never reported, or reported as null) reads as
     * valid.
     */
    public boolean isPinValid(String pin){
        if(pinValidity.get(pin) == null){
            return true;
        }
        return pinValidity.get(pin);
    }

    /**
     * Unknown ids are ignored. Example: "RELAYM-OUT3" selects outputPins[2], so label "3" gets the
     * flag.
     */
    @Override
    public void setIsValidPin(String pin, Boolean valid){

        if("RELAYM-IN".equals(pin)){
            pinValidity.put(inputPins[0], valid);
        }else if("RELAYM-GND".equals(pin)){
            pinValidity.put(inputPins[1], valid);
        }else if("RELAYM-DC".equals(pin)){
            pinValidity.put(inputPins[2], valid);
        }else if("RELAYM-OUT1".equals(pin)){
            pinValidity.put(outputPins[0], valid);
        }else if("RELAYM-OUT2".equals(pin)){
            pinValidity.put(outputPins[1], valid);
        }else if("RELAYM-OUT3".equals(pin)){
            pinValidity.put(outputPins[2], valid);
        }else if("RELAYM-OUT4".equals(pin)){
            pinValidity.put(outputPins[3], valid);
        }
    }

    /**
     * The cast throws ClassCastException if the component is not a RelayM.
     */
    public boolean isRelayOn(){
        return ((RelayM) component).isEnergized();
    }
}
