/*
 * Draws a servo block with three left-hand pins and an arm whose angle follows the component's SIG
 * value. getIconBitmap reads turnOn through getMotorRotate and pin state through isPinValid, so
 * both must be set before the bitmap is rebuilt for a change to show. setIsValidPin maps full pin
 * ids to the drawn labels, storing "Servo-IN" under "VCC". When switching on, setIsTurnOn also
 * marks VCC and GND valid.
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

import com.weltatia.ks.simulator.components.Servo;

import java.util.HashMap;

public class ServoView extends BaseComponentView {
    /**
     * Starts true, so the arm follows SIG from the first drawing. When false, the arm is held at
     * the 90-degree rest angle.
     */
    private boolean turnOn = true;
    private HashMap<String, Boolean> pinValid = new HashMap<String, Boolean>();

    /**
     * コンストラクタ
     *
     * @param context
     * @param component
     */
    public ServoView(Context context, Servo component) {
        super(context, component);

        // The base size of 150 x 140 is scaled like every coordinate below.
        width = (int) (150 * scale);
        height = (int) (140 * scale);

        // ピン追加
        addPin("Servo-SIG", 5 * scale, 40 * scale, 12);
        // Pins sit at y = 40, 70 and 100, the same rows as the lead lines drawn at 30*i + 40. This
        // middle pin is labelled VCC.
        addPin("Servo-IN", 5 * scale, 70 * scale, 8);
        addPin("Servo-GND", 5 * scale, 100 * scale, 9);

        refreshIcon();
    }

    /**
     * モーターの回転角度を計算する
     *
     * @return 回転角度
     */
    public int getMotorRotate() {
        // Converts the SIG value into a canvas rotation: SIG 0 gives 90, SIG 90 gives 0 and SIG
        // 180 gives -90. A switched-off servo always gives 90.
        return turnOn ? 90 - ((Servo) getBaseComponent()).getSIGPin() : 90;
    }

    /**
     * Bitmapを描画する
     *
     * @return
     */
    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5 * scale);
        TextPaint pinTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pinTextPaint.setStyle(Paint.Style.FILL);
        pinTextPaint.setColor(Color.BLACK);
        pinTextPaint.setTextSize((int) (10 * scale));
        pinTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        // The body spans x 25 to 120 and y 30 to 110. It is filled white first, then outlined so
        // the border stays on top.
        canvas.drawRect(25 * scale, 30 * scale, 120 * scale, 110 * scale, linePaint);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(25 * scale, 30 * scale, 120 * scale, 110 * scale, linePaint);

        // 文字描画
        String[] leftString = { "SIG", "VCC", "GND" };
        for (int i = 0; i < 3; i++) {
            if (!leftString[i].isEmpty()) {
                Path line = new Path();
                line.moveTo(5 * scale, (30 * i + 40) * scale);
                line.lineTo(25 * scale, (30 * i + 40) * scale);
                canvas.drawPath(line, linePaint);
            }
        }

        // When rotated, each label turns about its anchor and is right-aligned, so it runs
        // rightward into the body. The anchor moves from 30*i + 43 to 30*i + 35 because the turned
        // text hangs below it.
        if (rotation == 180) {
            for (int i = 0; i < 3; i++) {
                if (isPinValid(leftString[i])) {
                    pinTextPaint.setColor(Color.BLACK);
                } else {
                    pinTextPaint.setColor(Color.RED);
                }

                // 文字
                canvas.save();
                canvas.rotate(rotation, 30 * scale, (30 * i + 35) * scale);
                pinTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(leftString[i], 30 * scale, (30 * i + 35) * scale, pinTextPaint);
                canvas.restore();
            }
        } else {
            for (int i = 0; i < 3; i++) {
                if (isPinValid(leftString[i])) {
                    pinTextPaint.setColor(Color.BLACK);
                } else {
                    pinTextPaint.setColor(Color.RED);
                }

                // 文字
                canvas.drawText(leftString[i], 30 * scale, (30 * i + 43) * scale, pinTextPaint);
            }
        }

        linePaint.setStrokeWidth(3 * scale);
        canvas.save();
        // The arm is drawn on a saved canvas rotated about the pivot (80, 70). At 0 degrees the
        // bar runs from x 65 to 145, so most of it lies right of the pivot.
        canvas.rotate(getMotorRotate(), 80 * scale, 70 * scale);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawRoundRect(new RectF(65 * scale, 58 * scale, 145 * scale, 82 * scale), 40, 15, linePaint);
        canvas.restore();
        // The white hub is drawn after restore, on top of the arm. FILL_AND_STROKE with the 3-unit
        // stroke makes it slightly wider than its 5-unit radius.
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(Color.WHITE);
        canvas.drawCircle(80 * scale, 70 * scale, 5 * scale, linePaint);

        return bitmap;
    }

    /**
     * 各ピンの更新
     *
     * @param targetPin
     * @param valid
     */
    @Override
    public void setIsValidPin(String targetPin, Boolean valid) {
        // Ids other than these three are ignored. "Servo-IN" is stored as VCC, the label drawn for
        // the middle pin.
        switch (targetPin) {
        case "Servo-SIG":
            pinValid.put("SIG", valid);
            break;
        case "Servo-GND":
            pinValid.put("GND", valid);
            break;
        case "Servo-IN":
            pinValid.put("VCC", valid);
            break;
        }
    }

    /**
     * ピンの状態を取得する
     *
     * @return
     */
    public boolean isPinValid(String string) {
        // A pin with no entry, or a stored null, is treated as valid and drawn in black.
        if (pinValid.get(string) == null) {
            return true;
        }
        return pinValid.get(string);
    }

    /**
     * ステータス変更
     *
     * @param value
     */
    public void setIsTurnOn(boolean value) {
        // Turning off leaves the stored VCC and GND flags as they were. Neither path rebuilds the
        // bitmap here.
        this.turnOn = value;

        if (turnOn) {
            pinValid.put("VCC", true);
            pinValid.put("GND", true);
        }
    }
}
