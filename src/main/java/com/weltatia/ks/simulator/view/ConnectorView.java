/*
 * Draws a three-pin connector icon: a bar joining the two bottom pins and a stub up to the top
 * pin. Each pin's number label is black when the pin is valid and red when it is not.
 * setIsValidPin maps the three pin names to the keys "1" to "3" in pinStates, and getIconBitmap
 * reads those keys through isPinOn. A pin that was never reported counts as valid. When rotation
 * is exactly 180, each label is right-aligned and turned 180 degrees about its own anchor point.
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

public class ConnectorView extends BaseComponentView {

    /**
     * Keyed by the short labels "1", "2" and "3", not by the full pin names.
     */
    private HashMap<String,Boolean /*pin state*/> pinStates = new HashMap<>();

    public ConnectorView(Context context,BaseComponent baseComponent) {
        super(context,baseComponent);
        // Size comes from an 80 by 40 design grid; for example, scale 2 gives a 160 by 80 bitmap,
        // and the int cast truncates any fraction.
        width = (int)( 80 * scale);
        height = (int)( 40 * scale);

        // Pins sit on the line ends drawn in getIconBitmap: No1 and No2 at the two ends of the
        // bottom bar (y 35), and No3 at the top of the stub (40, 5).
        addPin("Connector-No1", 10 * scale, 35 * scale, 13);
        addPin("Connector-No2", 70 * scale, 35 * scale, 7);
        addPin("Connector-No3", 40 * scale, 5 * scale, 14);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap(){
        // A new transparent bitmap is made on every call, so width and height must be positive or
        // createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5*scale);
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        // The size is truncated before it is set; for example, scale 1.25 gives 12 rather than
        // 12.5.
        textPaint.setTextSize((int)(10*scale));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Path path1 = new Path();
        path1.moveTo(10*scale, 35*scale);
        path1.lineTo(70*scale, 35*scale);//아래 횡선
        canvas.drawPath(path1, paint);

        Path path2 = new Path();
        path2.moveTo(40*scale,5*scale);
        path2.lineTo(40*scale, 35*scale);//위 Pin 선
        canvas.drawPath(path2,paint);

        // Only exactly 180 takes this branch; every other rotation value, 90 included, uses the
        // upright labels.
        if(rotation == 180){

            if(isPinOn("1"))
                textPaint.setColor(Color.BLACK);
            else
                textPaint.setColor(Color.RED);

            // save and restore keep each rotation to one label, so the next label starts on an
            // unrotated canvas.
            canvas.save();
            canvas.rotate(rotation, 15*scale,22*scale);
            // After the 180-degree turn, right-aligned text falls right of and below the anchor.
            // At (15, 22) this covers roughly the box the upright label at baseline 30 fills.
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("1", 15*scale, 22*scale, textPaint);
            canvas.restore();


            if(isPinOn("2"))
                textPaint.setColor(Color.BLACK);
            else
                textPaint.setColor(Color.RED);

            canvas.save();
            canvas.rotate(rotation, 57*scale,22*scale);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("2", 57*scale, 22*scale, textPaint);
            canvas.restore();



            if(isPinOn("3"))
                textPaint.setColor(Color.BLACK);
            else
                textPaint.setColor(Color.RED);

            canvas.save();
            // With rotation, the anchor (30, 12) puts the glyph at about y 12 to 20, the same
            // region the upright label with baseline 20 uses.
            canvas.rotate(rotation, 30*scale,12*scale);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("3", 30*scale, 12*scale, textPaint);
            canvas.restore();


        }else{

            if(isPinOn("1"))
                textPaint.setColor(Color.BLACK);
            else
                textPaint.setColor(Color.RED);
            canvas.drawText("1", 15*scale, 30*scale, textPaint);

            if(isPinOn("2"))
                textPaint.setColor(Color.BLACK);
            else
                textPaint.setColor(Color.RED);
            canvas.drawText("2", 57*scale, 30*scale, textPaint);

            if(isPinOn("3"))
                textPaint.setColor(Color.BLACK);
            else
                textPaint.setColor(Color.RED);
            canvas.drawText("3", 30*scale, 20*scale, textPaint);
        }

        return bitmap;
    }

    /**
     * Returns true when the key has no entry or holds null, so pins draw black until setIsValidPin
     * stores false.
     */
    public boolean isPinOn(String pinNo){
        if(pinStates.get(pinNo) == null)return true;
        return pinStates.get(pinNo);
    }

    @Override
    public void setIsValidPin(String pinName, Boolean valid){
        if(pinName.equals("Connector-No1")){
            pinStates.put("1",valid);
        }else if(pinName.equals("Connector-No2")){
            pinStates.put("2",valid);
        }else if(pinName.equals("Connector-No3")) {
            pinStates.put("3",valid);
        }
    }

}
