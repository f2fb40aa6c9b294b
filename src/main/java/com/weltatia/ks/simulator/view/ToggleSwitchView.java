/*
 * Draws a changeover switch with COM on the left and NC and NO on the right, joined by a contact
 * line whose end depends on switched. toggle flips that flag and rebuilds the icon through
 * refreshIcon. getIconBitmap reads the flag to draw the contact to the NC or NO side. Pin validity
 * is not tracked, so every label is drawn in black.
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

public class ToggleSwitchView extends BaseComponentView {
    /**
     * When false, COM joins NC; when true, COM joins NO.
     */
    private boolean switched = false;

    /**
     * コンストラクタ
     *
     * @param context
     * @param component
     */
    public ToggleSwitchView(Context context, BaseComponent component) {
        super(context, component);

        // The base size of 110 x 80 is scaled like every coordinate below.
        width = (int) (110 * scale);
        height = (int) (80 * scale);

        // ピン追加
        addPin("ToggleSwitch-COM", 5 * scale, 40 * scale, 13);
        // NC and NO sit at x = 105, the outer end of the output lines, at y = 20 and 60, while COM
        // sits at (5, 40) on the input line.
        addPin("ToggleSwitch-NC", 105 * scale, 20 * scale, 6);
        addPin("ToggleSwitch-NO", 105 * scale, 60 * scale, 3);

        refreshIcon();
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

        Path line = new Path(); // 入力ライン
        line.moveTo(5 * scale, 40 * scale);
        line.lineTo(35 * scale, 40 * scale);
        canvas.drawPath(line, linePaint);

        line = new Path(); // 出力ライン NC
        line.moveTo(75 * scale, 20 * scale);
        line.lineTo(105 * scale, 20 * scale);
        canvas.drawPath(line, linePaint);

        line = new Path(); // 出力ライン NO
        line.moveTo(75 * scale, 60 * scale);
        line.lineTo(105 * scale, 60 * scale);
        canvas.drawPath(line, linePaint);

        // The movable contact always starts at the COM pivot (35, 40). It ends at (75, 60) for NO
        // or (75, 20) for NC.
        if (switched) {
            line = new Path(); // NO側へ接続
            line.moveTo(35 * scale, 40 * scale);
            line.lineTo(75 * scale, 60 * scale);
            canvas.drawPath(line, linePaint);
        } else {
            line = new Path(); // NC側へ接続
            line.moveTo(35 * scale, 40 * scale);
            line.lineTo(75 * scale, 20 * scale);
            canvas.drawPath(line, linePaint);
        }

        // ピン位置の円
        linePaint.setStyle(Paint.Style.FILL);
        // The dots are drawn after all lines with FILL style, so they cover the line joints at
        // each contact point.
        canvas.drawCircle(35 * scale, 40 * scale, 5 * scale, linePaint);
        canvas.drawCircle(75 * scale, 20 * scale, 5 * scale, linePaint);
        canvas.drawCircle(75 * scale, 60 * scale, 5 * scale, linePaint);

        // 文字描画
        if (rotation == 180) {
            // COM keeps the default LEFT alignment, so it must be drawn before NC sets RIGHT,
            // which then stays on the paint for NO.
            canvas.save();
            canvas.rotate(rotation, 10 * scale, 25 * scale);
            canvas.drawText("COM", 10 * scale, 25  * scale, pinTextPaint);
            canvas.restore();

            canvas.save();
            canvas.rotate(rotation, 85 * scale, 7 * scale);
            pinTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("NC", 85 * scale, 7 * scale, pinTextPaint);
            canvas.restore();

            canvas.save();
            canvas.rotate(rotation, 85 * scale, 65 * scale);
            pinTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("NO", 85 * scale, 65 * scale, pinTextPaint);
            canvas.restore();
        } else {
            // Unrotated labels sit beside their lines. The COM baseline at y 35 is above its line
            // at 40, NC at 15 is above 20, and NO at 73 is below 60.
            canvas.drawText("COM", 10 * scale, 35 * scale, pinTextPaint);
            canvas.drawText("NC", 85 * scale, 15 * scale, pinTextPaint);
            canvas.drawText("NO", 85 * scale, 73 * scale, pinTextPaint);
        }

        return bitmap;
    }

    /**
     * ステータス変更
     */
    public void toggle() {
        // XOR with true flips the flag. The icon is then rebuilt so the contact line is redrawn on
        // the new side.
        switched ^= true;
        refreshIcon();
    }

    /**
     * Reports are discarded and no state is stored, so this switch's labels are always drawn in
     * black whatever the pin validity.
     */
    @Override
    public void setIsValidPin(String targetPin, Boolean valid) {
        // なにもしない
    }
}
