/*
 * Draws and hit-tests an analog sensor by reusing the state of LDRMView: pinLabels, pins2,
 * pinValidity, validVoltage, pinColor and rotation. The constructor relabels three pins as 5V, GND
 * and AO, sizes the view to 150 by 90 units times scale, and places the pins on the left edge. It
 * also fills pins2 with one plus and one minus marker for each of the rotations 0, 90, 180 and
 * 270. drawExtras, getIconBitmap and both hit tests use only the markers whose rotate equals the
 * current rotation. The setters just store pin validity, box color and the voltage flag, which the
 * next drawing reads.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.weltatia.ks.simulator.components.AnalogSensor;
import com.weltatia.ks.simulator.components.LDRM;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.utils.SimulatorUtils;

public class AnalogSensorView extends LDRMView {

    public AnalogSensorView(Context context, AnalogSensor component) {
        super(context, component);
        // These labels are also the pinValidity keys written by setIsValidPin. getIconBitmap draws
        // one stub and one label per entry, 30 units apart.
        pinLabels[0] = "5V";
        pinLabels[1] = "GND";
        pinLabels[2] = "AO";
        width = (int) (BaseComponentView.scale * 150.0f);
        height = (int) (BaseComponentView.scale * 90.0f);
        clearPins();
        // The y values 15, 45 and 75 match the stubs that getIconBitmap draws at pinY = 15 + 30 *
        // i.
        addPin("AS-IN", BaseComponentView.scale * 5.0f, BaseComponentView.scale * 15.0f, 12);
        addPin("AS-GND", BaseComponentView.scale * 5.0f, BaseComponentView.scale * 45.0f, 8);
        addPin("AS-OUT", BaseComponentView.scale * 5.0f, BaseComponentView.scale * 75.0f, 9);
        String viewId = getViewId();
        // Each rotation gets a plus marker and a minus marker, in unscaled units times scale.
        // outsideSides is 0, so getOutsidePins returns no points for them. For rotation 0, plus is
        // at (115, 68) and minus at (75, 68).
        pins2.clear();
        pins2.add(new PinObj(viewId, "AS-PLUS", 115.0f * BaseComponentView.scale, 68.0f * BaseComponentView.scale, 0, 0, BaseComponentView.scale));
        pins2.add(new PinObj(viewId, "AS-PLUS", 65.0f * BaseComponentView.scale, 118.0f * BaseComponentView.scale, 90, 0, BaseComponentView.scale));
        pins2.add(new PinObj(viewId, "AS-PLUS", 75.0f * BaseComponentView.scale, 68.0f * BaseComponentView.scale, 180, 0, BaseComponentView.scale));
        pins2.add(new PinObj(viewId, "AS-PLUS", 65.0f * BaseComponentView.scale, 78.0f * BaseComponentView.scale, 270, 0, BaseComponentView.scale));
        pins2.add(new PinObj(viewId, "AS-MINUS", 75.0f * BaseComponentView.scale, 68.0f * BaseComponentView.scale, 0, 0, BaseComponentView.scale));
        pins2.add(new PinObj(viewId, "AS-MINUS", 25.0f * BaseComponentView.scale, 118.0f * BaseComponentView.scale, 90, 0, BaseComponentView.scale));
        pins2.add(new PinObj(viewId, "AS-MINUS", 35.0f * BaseComponentView.scale, 68.0f * BaseComponentView.scale, 180, 0, BaseComponentView.scale));
        pins2.add(new PinObj(viewId, "AS-MINUS", 25.0f * BaseComponentView.scale, 78.0f * BaseComponentView.scale, 270, 0, BaseComponentView.scale));

        setRotate(180);
        refreshIcon();
    }

    @Override
    public void drawExtras(Canvas canvas) {
        Paint pinPaint = new Paint();
        // Markers are black while the voltage is valid and LDRM.offColor otherwise.
        if (validVoltage) {
            pinPaint.setColor(Color.BLACK);
        } else {
            pinPaint.setColor(Color.parseColor(LDRM.offColor));
        }
        pinPaint.setStyle(Paint.Style.STROKE);
        pinPaint.setStrokeWidth(5 * BaseComponentView.scale);
        for (PinObj pinObj : pins2) {
            // Only the pair for the current rotation is drawn. A rotation other than 0, 90, 180 or
            // 270 draws no markers.
            if (pinObj.getRotate() == rotation) {
                switch (pinObj.pinName) {
                    // Minus is a horizontal bar 14 * scale wide, centered on the point. Example at
                    // scale 1 and rotation 0: from (68, 68) to (82, 68).
                    case "AS-MINUS":
                        Path path = new Path();
                        path.moveTo(pinObj.getPoint().x - (7 * BaseComponentView.scale), pinObj.getPoint().y);
                        path.lineTo(pinObj.getPoint().x + (7 * BaseComponentView.scale), pinObj.getPoint().y);
                        canvas.drawPath(path, pinPaint);
                        break;
                    // Plus draws a vertical bar and the same horizontal bar, crossing at the
                    // marker point.
                    case "AS-PLUS":
                        Path path2 = new Path();
                        path2.moveTo(pinObj.getPoint().x, pinObj.getPoint().y - (7 * BaseComponentView.scale));
                        path2.lineTo(pinObj.getPoint().x, pinObj.getPoint().y + (7 * BaseComponentView.scale));
                        canvas.drawPath(path2, pinPaint);
                        Path path3 = new Path();
                        path3.moveTo(pinObj.getPoint().x - (7 * BaseComponentView.scale), pinObj.getPoint().y);
                        path3.lineTo(pinObj.getPoint().x + (7 * BaseComponentView.scale), pinObj.getPoint().y);
                        canvas.drawPath(path3, pinPaint);
                        break;
                }
            }
        }
    }

    @Override
    public Bitmap getIconBitmap() {
        // The bitmap takes the view's width and height, 150 by 90 units at the scale the
        // constructor used.
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * BaseComponentView.scale);
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize((int) (10 * BaseComponentView.scale));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The outline runs from (25, 5) to (130, 5), cuts the right corners through (145, 25),
        // (145, 70) and (130, 85), then returns along the bottom to (25, 85).
        Path path = new Path();
        path.moveTo(25 * BaseComponentView.scale, 5 * BaseComponentView.scale);
        path.lineTo(130 * BaseComponentView.scale, 5 * BaseComponentView.scale);
        path.lineTo(145 * BaseComponentView.scale, 25 * BaseComponentView.scale);
        path.lineTo(145 * BaseComponentView.scale, 70 * BaseComponentView.scale);
        path.lineTo(130 * BaseComponentView.scale, 85 * BaseComponentView.scale);
        path.lineTo(25 * BaseComponentView.scale, 85 * BaseComponentView.scale);
        path.lineTo(25 * BaseComponentView.scale, 5 * BaseComponentView.scale);
        path.close();
        // Filling white before stroking black keeps the border on top of the fill.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        // Paint is back to black stroke here, so the stubs run from x 5 to 25 at y 15, 45 and 75.
        // A label that is an empty string gets no stub, but pinY still advances.
        int pinY = 15;

        for (int i = 0; i < pinLabels.length; ++i, pinY += 30) {
            if (!pinLabels[i].isEmpty()) {
                Path path2 = new Path();
                path2.moveTo(5 * BaseComponentView.scale, pinY * BaseComponentView.scale);
                path2.lineTo(25 * BaseComponentView.scale, pinY * BaseComponentView.scale);
                canvas.drawPath(path2, paint);
            }
        }
        int labelY;
        // At 180 each label is turned around its anchor (30, labelY) and right-aligned, so the
        // flipped text extends right of the anchor. The start of 13 instead of 18 keeps the
        // upside-down text, which now hangs below its baseline, beside its stub.
        if (rotation == 180) {
            labelY = 13;

            for (int i = 0; i < pinLabels.length; ++i, labelY += 30) {
                // The label text is the key, matching what setIsValidPin stores. Invalid labels
                // turn red.
                if (isPinValid(pinLabels[i])) {
                    textPaint.setColor(Color.BLACK);
                } else {
                    textPaint.setColor(Color.RED);
                }

                canvas.save();
                canvas.rotate((float) rotation, 30 * BaseComponentView.scale, labelY * BaseComponentView.scale);
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(pinLabels[i], 30 * BaseComponentView.scale, labelY * BaseComponentView.scale, textPaint);
                canvas.restore();
            }
        } else {
            labelY = 18;

            for (int i = 0; i < pinLabels.length; ++i, labelY += 30) {
                if (isPinValid(pinLabels[i])) {
                    textPaint.setColor(Color.BLACK);
                } else {
                    textPaint.setColor(Color.RED);
                }

                canvas.drawText(pinLabels[i], 30 * BaseComponentView.scale, labelY * BaseComponentView.scale, textPaint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        // The output box is filled with pinColor as set by setColor.
        paint.setColor(Color.parseColor(pinColor));
        String txtRet = String.valueOf(((AnalogSensor) component).getOutput());
        // Without a valid voltage the reading is replaced by "XXX".
        if (!validVoltage) {
            txtRet = "XXX";
        }

        textPaint.setTextSize((int) (14 * BaseComponentView.scale));
        textPaint.setColor(Color.BLACK);
        // Each branch places the box and centers the text in it, turning the text by minus
        // rotation (turning by 180 equals turning by -180). Boxes: 270 uses x 90 to 130 and y 10
        // to 80; 180 uses (60, 40) to (130, 80); 90 uses (60, 10) to (100, 80).
        if (rotation == 270) {
            canvas.drawRect(130 * BaseComponentView.scale, 10 * BaseComponentView.scale, 90 * BaseComponentView.scale, 80 * BaseComponentView.scale, paint);
            canvas.save();
            canvas.rotate((float) -rotation, 105 * BaseComponentView.scale, 45 * BaseComponentView.scale);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(txtRet, 105 * BaseComponentView.scale, 45 * BaseComponentView.scale, textPaint);
            canvas.restore();
        } else if (rotation == 180) {
            canvas.drawRect(60 * BaseComponentView.scale, 40 * BaseComponentView.scale, 130 * BaseComponentView.scale, 80 * BaseComponentView.scale, paint);
            canvas.save();
            canvas.rotate((float) rotation, 95 * BaseComponentView.scale, 55 * BaseComponentView.scale);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(txtRet, 95 * BaseComponentView.scale, 55 * BaseComponentView.scale, textPaint);
            canvas.restore();
        } else if (rotation == 90) {
            canvas.drawRect(60 * BaseComponentView.scale, 10 * BaseComponentView.scale, 100 * BaseComponentView.scale, 80 * BaseComponentView.scale, paint);
            canvas.save();
            canvas.rotate((float) -rotation, 85 * BaseComponentView.scale, 45 * BaseComponentView.scale);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(txtRet, 85 * BaseComponentView.scale, 45 * BaseComponentView.scale, textPaint);
            canvas.restore();
        } else {
            canvas.drawRect(60 * BaseComponentView.scale, 10 * BaseComponentView.scale, 130 * BaseComponentView.scale, 50 * BaseComponentView.scale, paint);
            canvas.rotate((float) -rotation, 95 * BaseComponentView.scale, 35 * BaseComponentView.scale);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(txtRet, 95 * BaseComponentView.scale, 35 * BaseComponentView.scale, textPaint);
        }

        return ret;
    }

    @Override
    public boolean isPinValid(String pinName) {
        // A label with no entry, or one stored as null, counts as valid, so all labels are black
        // until setIsValidPin records false.
        if (pinValidity.get(pinName) == null) {
            return true;
        }
        return pinValidity.get(pinName);
    }

    @Override
    public boolean isMinusPinHit(int x, int y) {
        // The touch must first pass SimulatorUtils.isPointInView. After that, x and y are compared
        // in screen coordinates: iconView's on-screen origin plus the marker point.
        if (SimulatorUtils.isPointInView(this, x, y)) {
            for (PinObj pinObj : pins2) {
                if (pinObj.getRotate() == rotation) {
                    if (pinObj.pinName.equals("AS-MINUS")) {
                        int[] location = new int[2];
                        iconView.getLocationOnScreen(location);
                        float hitRange = 15 * BaseComponentView.scale;
                        float pinLocX = (location[0] + pinObj.getPoint().x);
                        float pinLocY = (location[1] + pinObj.getPoint().y);
                        // The hit area is a square extending 15 * scale each way, and
                        // RectF.contains includes left and top but excludes right and bottom.
                        // Example: iconView at (200, 300), scale 1, rotation 0, minus at (75, 68)
                        // gives a hit for 260 ≤ x < 290 and 353 ≤ y < 383.
                        RectF gfRect = new RectF(pinLocX - hitRange, pinLocY - hitRange, pinLocX + hitRange, pinLocY + hitRange);
                        if (gfRect.contains(x, y)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPlusPinHit(int x, int y) {
        // Same test as isMinusPinHit, but for the AS-PLUS marker. At rotation 0 it is centered at
        // (115, 68), so with the same origin x must be in 300 to 330.
        if (SimulatorUtils.isPointInView(this, x, y)) {
            for (PinObj pinObj : pins2) {
                if (pinObj.getRotate() == rotation) {
                    if (pinObj.pinName.equals("AS-PLUS")) {
                        int[] location = new int[2];
                        iconView.getLocationOnScreen(location);
                        float hitRange = 15 * BaseComponentView.scale;
                        float pinLocX = (location[0] + pinObj.getPoint().x);
                        float pinLocY = (location[1] + pinObj.getPoint().y);
                        RectF gfRect = new RectF(pinLocX - hitRange, pinLocY - hitRange, pinLocX + hitRange, pinLocY + hitRange);
                        if (gfRect.contains(x, y)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setIsValidPin(String pinName, Boolean isValid) {
        // Component pin names map to the label at the same index: AS-IN to 5V, AS-GND to GND,
        // AS-OUT to AO. Other names are ignored.
        switch (pinName) {
            case "AS-IN":
                pinValidity.put(pinLabels[0], isValid);
                break;
            case "AS-GND":
                pinValidity.put(pinLabels[1], isValid);
                break;
            case "AS-OUT":
                pinValidity.put(pinLabels[2], isValid);
                break;
        }
    }

    @Override
    public void setColor(String color) {
        // Only stored; Color.parseColor reads it at the next getIconBitmap call.
        pinColor = color;
    }

    @Override
    public void setValidVoltage(boolean val) {
        // Only stored; it sets the marker color in drawExtras and whether getIconBitmap shows
        // "XXX" the next time they run.
        validVoltage = val;
    }
}
