/*
 * Draws a ground symbol: a vertical stem from a single top pin down to three horizontal bars of
 * shrinking width. The pin's validity is stored under the key "GND", and refreshIcon colors the
 * title red when that entry is false.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.weltatia.ks.simulator.components.BaseComponent;

import java.util.HashMap;

public class GNDView extends BaseComponentView {

    private HashMap<String, Boolean> pinValid = new HashMap<>();

    public GNDView(Context context, BaseComponent component) {
        super(context, component);

        width = (int) (60 * scale);
        height = (int) (50 * scale);

        // The single pin sits at the top of the stem, (30, 5) times scale.
        this.addPin("GND-Cathode", 30 * scale, 5 * scale, 14);
        this.refreshIcon();
    }


    @Override
    public  Bitmap getIconBitmap() {

        // Start icon
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5 * scale);

        Path path = new Path();

        // vertikal gnd
        path.moveTo(30 * scale, 5 * scale);
        path.lineTo(30 * scale, 25 * scale);

        c.drawPath(path, p);

        // garis panjang
        Path path2 = new Path();
        // The bars are 50, 40 and 30 units wide, each centered on x = 30, at y 25, 35 and 45.
        path2.moveTo(5 * scale, 25 * scale);
        path2.lineTo(55 * scale, 25 * scale);

        c.drawPath(path2, p);

        // garis sedang
        Path path3 = new Path();
        path3.moveTo(10 * scale, 35 * scale);
        path3.lineTo(50 * scale, 35 * scale);

        c.drawPath(path3, p);


        // garis pendek
        Path path4 = new Path();
        path4.moveTo(15 * scale, 45 * scale);
        path4.lineTo(45 * scale, 45 * scale);

        c.drawPath(path4, p);


        return b;
    }

    @Override
    public void refreshIcon() {
        // The title color is set after the parent refresh, using the "GND" key that setIsValidPin
        // writes for GND-Cathode.
        super.refreshIcon();

        if (!isPinValid("GND")) {
            titleView.setTextColor(Color.RED);
        } else {
            titleView.setTextColor(Color.BLACK);
        }

    }

    public boolean isPinValid(String pinName) {
        // A missing entry counts as valid.
        if (this.pinValid.get(pinName) == null) {
            return true;
        } else {
            return this.pinValid.get(pinName);
        }
    }



    @Override
    public void setIsValidPin(String pinName, Boolean isValidPin) {
        // Only GND-Cathode is recorded; other names are ignored.
        switch (pinName) {
            case "GND-Cathode":
                this.pinValid.put("GND", isValidPin);
                break;

            default:
                break;
        }
    }
}
