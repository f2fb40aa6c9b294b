/*
 * Renders a motor-driver board icon: a white box with labelled pin stubs on all four sides, where
 * a label turns red once its pin is reported invalid. The constructor registers eighteen named
 * pins at the outer tips of the stubs and builds the first icon. setIsValidPin turns a pin name
 * into a label key and stores the flag in pinStates. isPinEnabled reads the flag back for
 * getIconBitmap to pick each label's colour. The addPin coordinates, the label arrays and the
 * setIsValidPin index mapping must stay aligned with one another.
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

import java.util.HashMap;

public class MotorDriverView extends BaseComponentView {
    /**
     * Validity keyed by label: the side labels themselves, "DC-" plus a dcPins entry, or a bare
     * motorPins entry. A key with no entry counts as valid.
     */
    private HashMap<String, Boolean> pinStates = new HashMap<>();
    /**
     * Left column, top to bottom. An empty string is a spacer that adds 18 to the row offset
     * instead of 30, so rows land at y 40, 70, 100, 148, 178, 226 and 256, matching the left
     * addPin calls.
     */
    String[] leftPins = new String[] { "IN1", "IN2", "ENA", "", "MT1A", "MT1B", "", "MT3A", "MT3B" };
    /**
     * Right column, using the same spacing, with stubs from x 125 to x 145 matching the right
     * addPin calls.
     */
    String[] rightPins =  new String[]{ "IN3", "IN4", "ENB", "", "MT2A", "MT2B", "", "MT4A", "MT4B" };
    /**
     * Top edge, index i at x 58+30i: 5V over MDRIVER-DC at x 58 and GND over MDRIVER-GND at x 88.
     */
    String[] dcPins = new String[] { "5V ", "GND" };
    /**
     * Bottom edge, same x rule: GND at x 58 for MDRIVER-2GND and MTP at x 88 for MDRIVER-MTP.
     */
    String[] motorPins = new String[] { "GND", "MTP" };

    public MotorDriverView(Context context, BaseComponent component) {
        super(context, component);
        width = (int) (150 * scale);
        height = (int) (300 * scale);

        // Top pins sit at y 5 and bottom pins at y 295, the outer ends of the vertical stubs drawn
        // from the box edges at y 25 and y 275.
        addPin("MDRIVER-DC", 58 * scale, 5 * scale, 12);
        addPin("MDRIVER-GND", 88 * scale, 5 * scale, 6);
        addPin("MDRIVER-MTP", 88 * scale, 295 * scale, 3);
        addPin("MDRIVER-2GND", 58 * scale, 295 * scale, 9);

        addPin("MDRIVER-IN1",  5 * scale, 40 * scale, 12);
        addPin("MDRIVER-IN2",  5 * scale, 70 * scale, 8);
        addPin("MDRIVER-ENA",  5 * scale, 100 * scale, 8);
        addPin("MDRIVER-IN3",  145 * scale, 40 * scale, 6);
        addPin("MDRIVER-IN4",  145 * scale, 70 * scale, 2);
        addPin("MDRIVER-ENB",  145 * scale, 100 * scale, 2);
        addPin("MDRIVER-MT1A", 5 * scale, 148 * scale, 8);
        addPin("MDRIVER-MT1B", 5 * scale, 178 * scale, 8);
        addPin("MDRIVER-MT2A", 145 * scale, 148 * scale, 2);
        addPin("MDRIVER-MT2B", 145 * scale, 178 * scale, 2);
        addPin("MDRIVER-MT3A", 5 * scale, 226 * scale, 8);
        addPin("MDRIVER-MT3B", 5 * scale, 256 * scale, 9);
        addPin("MDRIVER-MT4A", 145 * scale, 226 * scale, 2);
        addPin("MDRIVER-MT4B", 145 * scale, 256 * scale, 3);

        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * scale);

        // Text
        TextPaint NPTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        NPTextPaint.setStyle(Paint.Style.FILL);
        NPTextPaint.setColor(Color.BLACK);
        NPTextPaint.setTextSize((int)(10 * scale));
        NPTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The white fill is drawn before the black outline so that the fill does not cover the
        // border.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(25 * scale, 25 * scale, 125 * scale, 275 * scale, paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect( 25 * scale, 25 * scale, 125 * scale, 275 * scale, paint);

        // At 180 degrees each label is rotated about its own anchor. The branch returns early so
        // the upright layout below is not drawn over it.
        if(rotation == 180) {
            int y = 0;
            for (int i = 0; i < rightPins.length; i++) {
                if(!rightPins[i].isEmpty()) {
                    // Pin line
                    Path pinPath = new Path();
                    pinPath.moveTo(125 * scale, (40 + y) * scale);
                    pinPath.lineTo(145 * scale, (40 + y) * scale);
                    canvas.drawPath(pinPath, paint);

                    if(isPinEnabled(rightPins[i]))
                        NPTextPaint.setColor(Color.BLACK);
                    else
                        NPTextPaint.setColor(Color.RED);
                    // Text
                    canvas.save();
                    // The paint still has its default left alignment here, so the rotated label
                    // runs leftward from x 120, upside down and inside the box.
                    canvas.rotate(rotation, 120 * scale, (33 + y) * scale);
                    canvas.drawText(rightPins[i], 120 * scale, (33 + y) * scale, NPTextPaint);
                    canvas.restore();

                    // The offset advances exactly as in the constructor's pin positions, keeping
                    // each label beside its stub.
                    y += 30;
                } else y+= 18;
            }
            y = 0;
            for (int i = 0; i < leftPins.length; i++) {
                if(!leftPins[i].isEmpty()) {
                    // Pin line
                    Path pinPath = new Path();
                    pinPath.moveTo(5 * scale, (40 + y) * scale);
                    pinPath.lineTo(25 * scale, (40 + y) * scale);
                    canvas.drawPath(pinPath, paint);

                    if(isPinEnabled(leftPins[i]))
                        NPTextPaint.setColor(Color.BLACK);
                    else
                        NPTextPaint.setColor(Color.RED);

                    canvas.save();
                    canvas.rotate(rotation, 30 * scale, (33 + y) * scale);
                    // Text
                    NPTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(leftPins[i], 30 * scale, (33 + y) * scale, NPTextPaint);
                    canvas.restore();
                    y += 30;
                } else y+= 18;
            }
            for (int i = 0; i < dcPins.length; i++) {
                if(!dcPins[i].isEmpty()) {
                    Path pinPath = new Path();
                    pinPath.moveTo((58 + 30 * i) * scale, 5 * scale);
                    pinPath.lineTo((58 + 30 * i) * scale, 25 * scale);
                    paint.setColor(Color.BLACK);
                    paint.setPathEffect(null);
                    canvas.drawPath(pinPath, paint);

                    // The "DC-" prefix keeps the top GND state apart from the bottom GND, which is
                    // stored under the bare name.
                    if(isPinEnabled("DC-" + dcPins[i]))
                        NPTextPaint.setColor(Color.BLACK);
                    else
                        NPTextPaint.setColor(Color.RED);

                    NPTextPaint.setTextAlign(Paint.Align.LEFT);
                    // Text
                    canvas.save();
                    // The anchor at x 67+30i, y 31 puts each rotated top label just right of its
                    // stub, below the box edge.
                    canvas.rotate(rotation,(75 + 30 * i - 8) * scale, (15 + 16) * scale);
                    canvas.drawText(dcPins[i], (75 + 30 * i - 8) * scale, (15 + 16) * scale, NPTextPaint);
                    canvas.restore();
                }
            }
            for (int i = 0; i < motorPins.length; i++) {
                if(!motorPins[i].isEmpty()) {
                    Path pinPath = new Path();
                    pinPath.moveTo((58 + 30 * i) * scale, 275 * scale);
                    pinPath.lineTo((58 + 30 * i) * scale, 295 * scale);
                    paint.setColor(Color.BLACK);
                    paint.setPathEffect(null);
                    canvas.drawPath(pinPath, paint);

                    if(isPinEnabled(motorPins[i]))
                        NPTextPaint.setColor(Color.BLACK);
                    else
                        NPTextPaint.setColor(Color.RED);

                    // Text
                    NPTextPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.save();
                    // The anchor y of 263 places the rotated bottom labels just above the lower
                    // box edge at 275.
                    canvas.rotate(rotation,(75 + 30 * i - 8) * scale, (255 + 16 -8) * scale);
                    canvas.drawText(motorPins[i], (75 + 30 * i - 8) * scale, (255 + 16 -8) * scale, NPTextPaint);
                    canvas.restore();
                }
            }
            return bitmap;
        }

        // In the upright layout the left labels keep the fresh paint's left alignment, starting at
        // x 30 with a baseline 3 units below the stub.
        int y = 0;
        for (int i = 0; i < leftPins.length; i++) {
            if(!leftPins[i].isEmpty()) {
                // Pin line
                Path pinPath = new Path();
                pinPath.moveTo(5 * scale, (40 + y) * scale);
                pinPath.lineTo(25 * scale, (40 + y) * scale);
                canvas.drawPath(pinPath, paint);

                if(isPinEnabled(leftPins[i]))
                    NPTextPaint.setColor(Color.BLACK);
                else
                    NPTextPaint.setColor(Color.RED);

                canvas.drawText(leftPins[i], 30 * scale, (43 + y) * scale, NPTextPaint);
                y += 30;
            } else y+= 18;
        }
        y = 0;
        for (int i = 0; i < rightPins.length; i++) {
            if(!rightPins[i].isEmpty()) {
                // Pin line
                Path pinPath = new Path();
                pinPath.moveTo(125 * scale, (40 + y) * scale);
                pinPath.lineTo(145 * scale, (40 + y) * scale);
                canvas.drawPath(pinPath, paint);

                if(isPinEnabled(rightPins[i]))
                    NPTextPaint.setColor(Color.BLACK);
                else
                    NPTextPaint.setColor(Color.RED);

                // Text
                NPTextPaint.setTextAlign(Paint.Align.RIGHT);
                // Right alignment makes each right label end at x 120, 5 units inside the box
                // edge.
                canvas.drawText(rightPins[i], 120 * scale, (43 + y) * scale, NPTextPaint);
                y += 30;
            } else y+= 18;
        }
        for (int i = 0; i < dcPins.length; i++) {
            if(!dcPins[i].isEmpty()) {
                Path pinPath = new Path();
                pinPath.moveTo((58 + 30 * i) * scale, 5 * scale);
                pinPath.lineTo((58 + 30 * i) * scale, 25 * scale);
                paint.setColor(Color.BLACK);
                paint.setPathEffect(null);
                canvas.drawPath(pinPath, paint);

                if(isPinEnabled("DC-" + dcPins[i]))
                    NPTextPaint.setColor(Color.BLACK);
                else
                    NPTextPaint.setColor(Color.RED);

                // The label ends at x 67+30i with baseline 38, for example x 67 for 5V, just right
                // of its stub at x 58.
                NPTextPaint.setTextAlign(Paint.Align.RIGHT);
                // Text
                canvas.drawText(dcPins[i], (75 + 30 * i  -8) * scale, 38 * scale, NPTextPaint);
            }
        }
        for (int i = 0; i < motorPins.length; i++) {
            if(!motorPins[i].isEmpty()) {
                Path pinPath = new Path();
                pinPath.moveTo((58 + 30 * i) * scale, 275 * scale);
                pinPath.lineTo((58 + 30 * i) * scale, 295 * scale);
                paint.setColor(Color.BLACK);
                paint.setPathEffect(null);
                canvas.drawPath(pinPath, paint);

                if(isPinEnabled(motorPins[i]))
                    NPTextPaint.setColor(Color.BLACK);
                else
                    NPTextPaint.setColor(Color.RED);

                // Text
                NPTextPaint.setTextAlign(Paint.Align.RIGHT);
                // The baseline of 270 keeps the bottom labels inside the box, above the stubs that
                // start at y 275.
                canvas.drawText(motorPins[i], (75 + 30 * i -8) * scale, (295 -25) * scale, NPTextPaint);
            }
        }
        return bitmap;
    }

    /**
     * A missing or null entry gives a black label, and only a stored false gives red. Keys must
     * match the array strings exactly, including any spaces.
     */
    public boolean isPinEnabled(String pinName) {
        if(pinStates.get(pinName) == null)
            return true;
        else return pinStates.get(pinName);
    }

    @Override
    public void setIsValidPin(String pin, Boolean isValid) {
        // Each registered pin name maps to its label key. Names not listed leave pinStates
        // unchanged. Side indexes skip the spacer slots 3 and 6. MTP maps to motorPins[1] and 2GND
        // to motorPins[0], matching their x positions.
        if("MDRIVER-DC".equals(pin)) {
            pinStates.put("DC-" + dcPins[0], isValid);
        } else if("MDRIVER-GND".equals(pin)) {
            pinStates.put("DC-" + dcPins[1], isValid);
        } else if("MDRIVER-MTP".equals(pin)) {
            pinStates.put(motorPins[1], isValid);
        } else if("MDRIVER-2GND".equals(pin)) {
            pinStates.put(motorPins[0], isValid);
        }
        // Left pins
        else if("MDRIVER-IN1".equals(pin)) {
            pinStates.put(leftPins[0], isValid);
        } else if("MDRIVER-IN2".equals(pin)) {
            pinStates.put(leftPins[1], isValid);
        } else if("MDRIVER-ENA".equals(pin)) {
            pinStates.put(leftPins[2], isValid);
        } else if("MDRIVER-MT1A".equals(pin)) {
            pinStates.put(leftPins[4], isValid);
        } else if("MDRIVER-MT1B".equals(pin)) {
            pinStates.put(leftPins[5], isValid);
        } else if("MDRIVER-MT3A".equals(pin)) {
            pinStates.put(leftPins[7], isValid);
        } else if("MDRIVER-MT3B".equals(pin)) {
            pinStates.put(leftPins[8], isValid);
        }
        // Right pins
        else if("MDRIVER-IN3".equals(pin)) {
            pinStates.put(rightPins[0], isValid);
        } else if("MDRIVER-IN4".equals(pin)) {
            pinStates.put(rightPins[1], isValid);
        } else if("MDRIVER-ENB".equals(pin)) {
            pinStates.put(rightPins[2], isValid);
        } else if("MDRIVER-MT2A".equals(pin)) {
            pinStates.put(rightPins[4], isValid);
        } else if("MDRIVER-MT2B".equals(pin)) {
            pinStates.put(rightPins[5], isValid);
        } else if("MDRIVER-MT4A".equals(pin)) {
            pinStates.put(rightPins[7], isValid);
        } else if("MDRIVER-MT4B".equals(pin)) {
            pinStates.put(rightPins[8], isValid);
        }
    }
}
