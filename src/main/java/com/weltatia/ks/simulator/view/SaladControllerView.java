/*
 * Renders a two-column controller block for the simulator. The constructor registers 22 pins at
 * fixed scaled positions and builds the first icon. getIconBitmap then paints the body, one lead
 * line per pin and one label per pin, and colours each label from the pinValid map. setIsValidPin
 * fills that map by turning a full pin id such as "SaladController-AIN1" into a bare label key,
 * and isPinValid reads it back, treating a missing entry as valid. setIsValidPin only updates the
 * map, so new colours appear only when the bitmap is next built.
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
import com.weltatia.ks.simulator.components.BaseComponentMicroController;
import com.weltatia.ks.utils.Utils;

import java.util.HashMap;

public class SaladControllerView extends BaseComponentView {
    /**
     * Keyed by bare label such as "AIN1" or "DOUT5", not by the full pin id. A label with no entry
     * counts as valid and is drawn in black.
     */
    private HashMap<String, Boolean> pinValid = new HashMap<String, Boolean>();

    /**
     * コンストラクタ
     *
     * @param context
     * @param component
     */
    public SaladControllerView(Context context, BaseComponent component) {
        super(context, component);

        // The base size of 150 x 330 is multiplied by scale, the same factor applied to every
        // coordinate below, so the layout keeps its proportions at any scale.
        width = (int) (150 * scale);
        height = (int) (330 * scale);

        // ピン追加
        addPin("SaladController-DIN1", 145 * scale, 15 * scale, 6);
        // Right-hand pins sit at x = 145, the outer end of each right lead line, on rows 30 units
        // apart (15, 45, 75 ... 315).
        addPin("SaladController-DIN2", 145 * scale, 45 * scale, 2);
        addPin("SaladController-DIN3", 145 * scale, 75 * scale, 2);
        addPin("SaladController-DIN4", 145 * scale, 105 * scale, 2);
        addPin("SaladController-DOUT1", 145 * scale, 135 * scale, 2);
        addPin("SaladController-DOUT2", 145 * scale, 165 * scale, 2);
        addPin("SaladController-DOUT3", 145 * scale, 195 * scale, 2);
        addPin("SaladController-DOUT4", 145 * scale, 225 * scale, 2);
        addPin("SaladController-DOUT6", 145 * scale, 255 * scale, 2);
        addPin("SaladController-SERVO1", 145 * scale, 285 * scale, 2);
        addPin("SaladController-SERVO2", 145 * scale, 315 * scale, 3);

        // Left-hand pins sit at x = 5, the outer end of the left lead lines, on the same 30-unit
        // rows as the right column.
        addPin("SaladController-AIN1", 5 * scale, 15 * scale, 12);
        addPin("SaladController-AIN2", 5 * scale, 45 * scale, 8);
        addPin("SaladController-AIN3", 5 * scale, 75 * scale, 8);
        addPin("SaladController-AIN4", 5 * scale, 105 * scale, 8);
        addPin("SaladController-DOUT5", 5 * scale, 135 * scale, 8);
        addPin("SaladController-DOUT7", 5 * scale, 165 * scale, 8);
        addPin("SaladController-DOUT8", 5 * scale, 195 * scale, 8);
        addPin("SaladController-PULSE1", 5 * scale, 225 * scale, 8);
        addPin("SaladController-PULSE2", 5 * scale, 255 * scale, 8);
        addPin("SaladController-SERVO3", 5 * scale, 285 * scale, 8);
        addPin("SaladController-SERVO4", 5 * scale, 315 * scale, 9);

        refreshIcon();
    }

    /**
     * Bitmapを描画する
     *
     * @return
     */
    @Override
    public Bitmap getIconBitmap() {
        // Sized from the width and height set in the constructor, so pins and drawing share one
        // coordinate space.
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

        // 四角の描画
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        // The body spans x 25 to 125 and y 5 to 325. It is filled white first and then outlined
        // with the same rectangle, so the black border stays on top.
        canvas.drawRect(25 * scale, 5 * scale, 125 * scale, 325 * scale, linePaint);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(25 * scale, 5 * scale, 125 * scale, 325 * scale, linePaint);

        // 文字描画
        String[] leftString = { "AIN1", "AIN2", "AIN3", "AIN4", "DOUT5", "DOUT7", "DOUT8", "PULSE1", "PULSE2", "SERVO3", "SERVO4" };
        // Index i in both arrays is row i, with its lead line at y = 30*i + 15. For example, DIN4
        // at i = 3 lands at y = 105, matching the pin added at 105.
        String[] rightString = { "DIN1", "DIN2", "DIN3", "DIN4", "DOUT1", "DOUT2", "DOUT3", "DOUT4", "DOUT6", "SERVO1", "SERVO2" };

        // In this branch each label is turned 180 degrees about its own anchor, so it stays on its
        // row. The turned text extends downward from the anchor, which is why the anchor sits at
        // 30*i + 13 rather than 30*i + 18.
        if (rotation == 180) {
            for (int i = 0; i < 11; i++) {
                if (!rightString[i].isEmpty()) {
                    Path line = new Path();
                    line.moveTo(125 * scale, (30 * i + 15) * scale);
                    line.lineTo(145 * scale, (30 * i + 15) * scale);
                    canvas.drawPath(line, linePaint);
                    // Red marks a pin reported invalid; unreported pins stay black.
                    if (isPinValid(rightString[i])) {
                        pinTextPaint.setColor(Color.BLACK);
                    } else {
                        pinTextPaint.setColor(Color.RED);
                    }

                    // 文字
                    canvas.save();
                    canvas.rotate(rotation, 120 * scale, (30 * i + 13) * scale);
                    // With the default LEFT alignment turned 180 degrees, the text runs leftward
                    // from x = 120, inside the body.
                    canvas.drawText(rightString[i], 120 * scale, (30 * i + 13) * scale, pinTextPaint);
                    canvas.restore();
                }
            }

            for (int i = 0; i < 11; i++) {
                if (!leftString[i].isEmpty()) {
                    Path line = new Path();
                    line.moveTo(5 * scale, (30 * i + 15) * scale);
                    line.lineTo(25 * scale, (30 * i + 15) * scale);
                    canvas.drawPath(line, linePaint);
                    if (isPinValid(leftString[i])) {
                        pinTextPaint.setColor(Color.BLACK);
                    } else {
                        pinTextPaint.setColor(Color.RED);
                    }

                    // 文字
                    canvas.save();
                    canvas.rotate(rotation, 30 * scale, (30 * i + 13) * scale);
                    // RIGHT alignment is set only here, after the right-hand labels were drawn
                    // with the default LEFT. setTextAlign persists on the paint, so the right loop
                    // must run first in this branch. Right-aligned and turned, the text runs
                    // rightward from x = 30 into the body.
                    pinTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(leftString[i], 30 * scale, (30 * i + 13) * scale, pinTextPaint);
                    canvas.restore();
                }
            }
        } else {
            // In the unrotated case the left labels come first, using the default LEFT alignment
            // from x = 30. A baseline at 30*i + 18 places the text around the lead line at 30*i +
            // 15.
            for (int i = 0; i < 11; i++) {
                if (!leftString[i].isEmpty()) {
                    Path line = new Path();
                    line.moveTo(5 * scale, (30 * i + 15) * scale);
                    line.lineTo(25 * scale, (30 * i + 15) * scale);
                    canvas.drawPath(line, linePaint);
                    if (isPinValid(leftString[i])) {
                        pinTextPaint.setColor(Color.BLACK);
                    } else {
                        pinTextPaint.setColor(Color.RED);
                    }

                    // 文字
                    canvas.drawText(leftString[i], 30 * scale, (30 * i + 18) * scale, pinTextPaint);
                }
            }

            for (int i = 0; i < 11; i++) {
                if (!rightString[i].isEmpty()) {
                    Path line = new Path();
                    line.moveTo(125 * scale, (30 * i + 15) * scale);
                    line.lineTo(145 * scale, (30 * i + 15) * scale);
                    canvas.drawPath(line, linePaint);
                    if (isPinValid(rightString[i])) {
                        pinTextPaint.setColor(Color.BLACK);
                    } else {
                        pinTextPaint.setColor(Color.RED);
                    }

                    // 文字
                    pinTextPaint.setTextAlign(Paint.Align.RIGHT);
                    // The RIGHT alignment set just before this makes each label end at x = 120,
                    // just inside the right lead lines that start at 125.
                    canvas.drawText(rightString[i], 120 * scale, (30 * i + 18) * scale, pinTextPaint);
                }
            }
        }

        return bitmap;
    }

    /**
     * ピンの状態を取得する
     *
     * @return
     */
    public boolean isPinValid(String string) {
        // A pin never reported through setIsValidPin has no entry and is treated as valid. A
        // stored null also reads as valid.
        if (pinValid.get(string) == null) {
            return true;
        }
        return pinValid.get(string);
    }

    @Override
    public void setIsValidPin(String string, Boolean valid) {
        // The stored key is the family name plus the extracted index + 1. It matches a drawn label
        // such as "AIN1" when extractPinIndex yields 0 for that id. Ids from any other family fall
        // through every branch and change nothing.
        if (Utils.matchesRegex("^.*-AIN([0-9]*)", string)) {
            int index = BaseComponentMicroController.extractPinIndex(string, "^.*-AIN([0-9]*)") + 1;
            pinValid.put("AIN" + index, valid);
        } else if (Utils.matchesRegex("^.*-DIN([0-9]*)", string)) {
            int index = BaseComponentMicroController.extractPinIndex(string, "^.*-DIN([0-9]*)") + 1;
            pinValid.put("DIN" + index, valid);
        } else if (Utils.matchesRegex("^.*-DOUT([0-9]*)", string)) {
            int index = BaseComponentMicroController.extractPinIndex(string, "^.*-DOUT([0-9]*)") + 1;
            pinValid.put("DOUT" + index, valid);
        } else if (Utils.matchesRegex("^.*-PULSE([0-9]*)", string)) {
            int index = BaseComponentMicroController.extractPinIndex(string, "^.*-PULSE([0-9]*)") + 1;
            pinValid.put("PULSE" + index, valid);
        } else if (Utils.matchesRegex("^.*-SERVO([0-9]*)", string)) {
            int index = BaseComponentMicroController.extractPinIndex(string, "^.*-SERVO([0-9]*)") + 1;
            pinValid.put("SERVO" + index, valid);
        }
    }
}
