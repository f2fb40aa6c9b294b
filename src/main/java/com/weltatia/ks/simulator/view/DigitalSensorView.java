/*
 * Draws a digital sensor as a component icon with three pins (5V, GND, DO), reusing the LDRMView
 * base but replacing its labels, size and pins. getIconBitmap paints the body, lens, pin lines,
 * labels and a box showing the component's output, placing the box and text for the current
 * rotation. The pins2 list holds one toggle point per rotation angle; drawExtras draws a circle at
 * the entry matching the rotation, and isPlusPinHit tests touches against that same entry.
 * setIsValidPin stores validity per label in pinValidity, and isPinValid reads it with true as the
 * default. setColor and setValidVoltage only store state that the next icon draw uses.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.weltatia.ks.simulator.components.DigitalSensor;
import com.weltatia.ks.simulator.components.LDRM;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.utils.SimulatorUtils;

public class DigitalSensorView extends LDRMView {

    public DigitalSensorView(Context context, DigitalSensor dititalSensor) {
        super(context, dititalSensor);

        pinLabels[0] = "5V";
        pinLabels[1] = "GND";
        pinLabels[2] = "DO";

        width = (int) (150 * scale);
        height = (int) (90 * scale);

        this.clearPins();

        // The y positions 15, 45 and 75 (times scale) line up with the pin lines drawn in
        // getIconBitmap at 15 + i * 30.
        this.addPin("DS-IN", 5 * scale, 15 *scale, 12);
        this.addPin("DS-GND", 5 * scale, 45 * scale, 8);
        this.addPin("DS-OUT", 5 * scale, 75 * scale, 9);

        // satu tombol untuk setiap arah rotasi
        pins2.clear();
        // The fourth argument is the rotation this entry belongs to; drawExtras and isPlusPinHit
        // only use the entry whose rotate equals the current rotation, so there is one toggle
        // point for each of 0, 90, 180 and 270.
        pins2.add(new PinObj(this.getViewId(), "DS-TOOGLE", 95 * scale, 68 * scale, 0, 0, scale));
        pins2.add(new PinObj(this.getViewId(), "DS-TOOGLE", 45 * scale, 118 * scale, 90, 0, scale));
        pins2.add(new PinObj(this.getViewId(), "DS-TOOGLE", 55 * scale, 68 * scale, 180, 0, scale));
        pins2.add(new PinObj(this.getViewId(), "DS-TOOGLE", 45 * scale, 78 * scale, 270, 0, scale));

        // Set before refreshIcon so the first icon is drawn for this rotation rather than the
        // default.
        this.setRotate(180);


        this.refreshIcon();

    }

    @Override
    public void drawExtras(Canvas canvas) {
        // gambar switch

        Paint paint = new Paint();

        // The toggle circle is black while the supply voltage is valid and greyed to the LDRM off
        // color otherwise.
        if (validVoltage) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.parseColor(LDRM.offColor));
        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(5 * scale);
        // With one pins2 entry per angle, at most one circle of radius 10 * scale is drawn; a
        // rotation outside 0, 90, 180 and 270 draws none.
        for (PinObj pin:
                pins2) {
            if (pin.rotate == rotation) {
                switch(pin.pinName) {
                    case "DS-TOOGLE":
                        canvas.drawCircle(pin.point.x, pin.point.y, 10 * scale, paint);
                        break;

                    default:
                        break;
                }
            }
        }
    }


    @Override
    public Bitmap getIconBitmap() {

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

        // Top edge, then a moveTo that leaves the right side open, then bottom, left and top
        // again; the open right side is covered by the lens arc.
        Path path = new Path();

        // bentuk sensor
        path.moveTo(25 * scale, 5 * scale);
        path.lineTo(130 * scale, 5 * scale);
        path.moveTo(130 * scale, 85 * scale);
        path.lineTo(25 * scale, 85 * scale);
        path.lineTo(25 * scale, 5 * scale);
        path.lineTo(130 * scale, 5 * scale);

        RectF oval = new RectF();
        // The arc starts at -90 degrees (top) and sweeps 180 degrees clockwise to the bottom,
        // giving a right-facing half oval from x 115 to 145.
        oval.set(115 * scale, 5 * scale, 145 * scale, 85 * scale);

        // Filled in white first and then stroked in black with the same path and arc, so the
        // outline sits on top of the fill.
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        // gambar bentuk sensor
        c.drawPath(path, p);
        // gambar lensa sensor
        c.drawArc(oval, -90f, 180f, false, p);

        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        // outline bentuk sensor
        c.drawPath(path, p);
        // gambar lensa sensor dengan outline
        c.drawArc(oval, -90f, 180f, false, p);

        // garis pin
        for (int i = 0; i < pinLabels.length; i++) {
            // A lead line is drawn only for non-empty labels, at y 15, 45 and 75 for i = 0, 1, 2.
            if (!pinLabels[i].isEmpty()) {
                path = new Path();
                path.moveTo(5 * scale, (15 + i * 30) * scale);
                path.lineTo(25 * scale, (15 + i * 30) * scale);
                c.drawPath(path, p);
            }
        }

        // pin label
        if (this.rotation == 180) {
            // At 180 degrees each label is right-aligned on x = 30 and turned 180 degrees about
            // its own anchor, so the text flips to run rightward from x = 30 and appears upside
            // down in the bitmap.
            for (int i = 0; i < pinLabels.length; i++) {
                // A label turns red only when its validity was explicitly set to false; labels
                // with no entry stay black.
                if (isPinValid(pinLabels[i])) {
                    paintText.setColor(Color.BLACK);
                } else {
                    paintText.setColor(Color.RED);
                }
                c.save();
                c.rotate(this.rotation, 30 * scale, (13 + (i * 30)) * scale);
                paintText.setTextAlign(Paint.Align.RIGHT);
                c.drawText(pinLabels[i], 30 * scale, (13 + (i *30)) * scale, paintText);
                c.restore();
            }

        } else {

            for (int i = 0; i < pinLabels.length; i++) {
                if (isPinValid(pinLabels[i])) {
                    paintText.setColor(Color.BLACK);
                } else {
                    paintText.setColor(Color.RED);
                }
                // Baselines fall at 18, 48 and 78 (times scale), just below each lead line.
                c.drawText(pinLabels[i], 30 * scale, (18 + i*30) * scale, paintText);
            }

        }


        // nilai output sensor

        p.setStyle(Paint.Style.FILL);
        // The output box is filled with the color last passed to setColor.
        p.setColor(Color.parseColor(pinColor));

        String s = String.valueOf(((DigitalSensor) component).getOutput());
        // Without a valid voltage the output value is hidden and a dash is shown instead.
        if (!validVoltage) {
            s = "-";
        }
        paintText.setTextSize((int) (14 * scale));
        paintText.setColor(Color.BLACK);

        // Each rotation gets its own box position, and the text is turned opposite to the rotation
        // about the box center so it is upright once the view itself is rotated.
        if (rotation == 270) {
            c.drawRect(130 * scale, 10 * scale, 90 * scale, 80 * scale, p);
            c.save();
            c.rotate(-rotation, 105 * scale, 45 * scale);
            paintText.setTextAlign(Paint.Align.CENTER);
            c.drawText(s, 105 * scale, 45 * scale, paintText);
            c.restore();
        } else if (rotation == 180) {
            c.drawRect(60* scale, 40 * scale, 130 * scale, 80 * scale, p);
            c.save();
            c.rotate(rotation, 95 * scale, 55 * scale);
            paintText.setTextAlign(Paint.Align.CENTER);
            c.drawText(s, 95 * scale, 55 * scale, paintText);
            c.restore();
        } else if (rotation == 90) {
            c.drawRect(60 * scale, 10 * scale, 100 * scale, 80 * scale, p);
            c.save();
            c.rotate(-rotation, 85 * scale, 45 * scale);
            paintText.setTextAlign(Paint.Align.CENTER);
            c.drawText(s, 85 * scale, 45 * scale, paintText);
            c.restore();
        }else {
            // Rotation 0 and any other value fall through to this branch.
            c.drawRect(60 * scale, 10 * scale, 130 * scale, 50 * scale, p);
            c.rotate(-rotation, 95 * scale, 35 * scale);
            paintText.setTextAlign(Paint.Align.CENTER);
            c.drawText(s, 95 * scale, 35 * scale, paintText);
        }



        return b;
    }

    @Override
    public boolean isPinValid(String pinName) {
        // A label with no recorded validity counts as valid.
        if (this.pinValidity.get(pinName) == null) {
            return true;
        } else {
            return this.pinValidity.get(pinName);
        }
    }

    @Override
    public boolean isPlusPinHit(int touchR, int touchC) {
        // Touches outside the view are rejected before any pin math. The active toggle point is
        // moved to screen coordinates by adding iconView's on-screen position, then tested against
        // a square of 15 * scale on each side; e.g. iconView at (100, 200), scale 1, rotation 180
        // uses point (55, 68), giving a box from x 140 to 170 and y 253 to 283. touchR and touchC
        // act as x and y.
        if (SimulatorUtils.isPointInView(this, touchR, touchC)) {
            for (PinObj pin:
                    pins2) {
                if (pin.rotate == rotation) {
                    switch(pin.pinName) {
                        case "DS-TOOGLE":
                            int[] pos = new int[2];
                            iconView.getLocationOnScreen(pos);
                            float r = pos[0] + pin.point.x;
                            float c = pos[1] + pin.point.y;
                            RectF rect = new RectF(r - (15 * scale), c - (15 * scale), r + (15 * scale), c + (15 * scale));
                            if (rect.contains(touchR, touchC)){
                                return true;
                            }

                            break;

                        default:
                            break;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isMinusPinHit(int touchR, int touchC) {
        // The toggle is reported only through isPlusPinHit, so this always returns false.
        return false;
    }

    @Override
    public void setIsValidPin(String pinName, Boolean isValidPin) {
        // Connection pin names are mapped to the display labels used as keys by isPinValid, so the
        // label loop in getIconBitmap finds them; unknown names are ignored.
        switch (pinName) {
            case "DS-IN":
                pinValidity.put(pinLabels[0], isValidPin);
                break;
            case "DS-GND":
                pinValidity.put(pinLabels[1], isValidPin);
                break;
            case "DS-OUT":
                pinValidity.put(pinLabels[2], isValidPin);
                break;

            default:
                break;
        }
    }



    @Override
    public void setColor(String color) {
        this.pinColor = color;
    }

    @Override
    public void setValidVoltage(boolean validVoltage) {
        this.validVoltage = validVoltage;
    }
}
