/*
 * Draws a DC motor icon: two leads run from the side pins into a circle, a symbol inside is chosen
 * by mode, and the pin labels are black when valid and red when not. setIsValidPin records pin
 * validity in pinStates under the pinNames entries, and setMode only stores mode. getIconBitmap
 * reads both each time it builds a bitmap. Mode 0 draws a bar, 1 and 2 draw an arc with a small
 * triangle at the top or bottom, and any other value, including the initial -1, draws an "M" with
 * a bar. Rotation 180 turns the "M" and the labels.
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

import com.weltatia.ks.simulator.components.DCMotor;
import com.weltatia.ks.utils.Logger;

import java.util.HashMap;

public class DCMotorView extends BaseComponentView {

    private HashMap<String,Boolean /*pin state*/> pinStates = new HashMap<>();
    /**
     * These strings are both the drawn labels and the pinStates keys, so renaming one changes
     * both.
     */
    private String[] pinNames = {"1","2"};
    /**
     * -1 matches no case, so the icon starts with the "M" symbol.
     */
    private int mode = -1;

    public DCMotorView(Context context,DCMotor motor) {
        super(context,motor);
        width = (int)( 120 * scale);
        height = (int)( 60 * scale);

        // Pins sit at the outer ends of the two leads, x 5 and x 115 on the centre line y 30.
        addPin("MotorDC-NO1", 5 * scale, 30 * scale, 13);
        addPin("MotorDC-NO2", 115 * scale, 30 * scale, 7);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap(){
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5*scale);
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize((int)(10*scale));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // The moveTo leaves a gap between the leads: the circle of radius 25 centred at (60, 30)
        // spans x 35 to 85, so each lead ends on its edge.
        Path path = new Path();
        path.moveTo(5*scale, 30*scale);
        path.lineTo(35*scale, 30*scale);
        path.moveTo(85*scale, 30*scale);
        path.lineTo(115*scale, 30*scale);
        canvas.drawPath(path, paint);
        canvas.drawCircle(60*scale,30*scale,25*scale,paint);

        RectF rectF = new RectF();
        Path path2 = new Path();
        // Cases mostly build path2, which is stroked once after the switch; cases 1 and 2 also
        // draw their arc directly here.
        switch (mode){
            case 0:{
                path2.moveTo(45*scale,30*scale);
                path2.lineTo(75*scale,30*scale);
                path2.close();
                break;
            }
            case 2:{
                // The arc starts at 110 degrees and sweeps 320, leaving a 40-degree gap from 70 to
                // 110. Angles run clockwise from the positive x axis, so the gap is at the bottom,
                // and the triangle sits near its left end.
                rectF.set(47*scale,17*scale,73*scale,43*scale);
                paint.setStrokeWidth(4*scale);
                canvas.drawArc(rectF,110,320,false,paint);

                path2.setFillType(Path.FillType.EVEN_ODD);
                path2.moveTo(55*scale,44*scale);
                path2.lineTo(57*scale,40*scale);
                path2.lineTo(58*scale,43*scale);
                path2.lineTo(55*scale,44*scale);
                path2.close();
                break;
            }
            case 1:{
                rectF.set(47*scale,17*scale,73*scale,43*scale);
                paint.setStrokeWidth(4*scale);
                // The arc starts at -70 and ends at 250, so the 40-degree gap runs from 250 to
                // 290, at the top where the triangle at y 16 to 20 sits.
                canvas.drawArc(rectF,-70,320,false,paint);

                path2.setFillType(Path.FillType.EVEN_ODD);
                path2.moveTo(55*scale,16*scale);
                path2.lineTo(57*scale,20*scale);
                path2.lineTo(58*scale,17*scale);
                path2.lineTo(55*scale,16*scale);
                path2.close();
                break;
            }
            default:{
                // The "M" is rotated about (73, 25), so it hangs below y 25 and the bar goes above
                // it at y 20. This mirrors the upright layout, where the "M" has baseline 35 and
                // the bar sits below at y 40.
                if(rotation == 180){
                    textPaint.setTextSize((int)(30*scale));
                    canvas.save();
                    canvas.rotate(rotation,73*scale,25*scale);
                    canvas.drawText("M",73*scale,25*scale,textPaint);
                    canvas.restore();
                    // The size is reset so the pin labels drawn later use 10 rather than 30.
                    textPaint.setTextSize((int)(10*scale));
                    path2.moveTo(45*scale,20*scale);
                    path2.lineTo(75*scale,20*scale);
                    path2.close();
                }else{
                    textPaint.setTextSize((int)(30*scale));
                    canvas.drawText("M",47*scale,35*scale,textPaint);
                    textPaint.setTextSize((int)(10*scale));
                    path2.moveTo(45*scale,40*scale);
                    path2.lineTo(75*scale,40*scale);
                    path2.close();
                }

            }
        }


        // Applies to every branch, including the default one, where the stroke would otherwise
        // still be 5.
        paint.setStrokeWidth(4*scale);
        canvas.drawPath(path2,paint);


        int color1,color2;
        if(isPinOn(pinNames[0]))color1=Color.BLACK; else color1 = Color.RED;
        if(isPinOn(pinNames[1]))color2=Color.BLACK; else color2 = Color.RED;
        // Same flipped-label scheme as the other views: right-aligned and turned about each
        // anchor, with baseline 19 instead of the upright 25.
        if(rotation == 180){
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(color1);
            canvas.save();
            canvas.rotate(rotation, 15*scale,19*scale);
            canvas.drawText(pinNames[0], 15*scale, 19*scale, textPaint);
            canvas.restore();

            textPaint.setColor(color2);
            canvas.save();
            canvas.rotate(rotation, 98*scale,19*scale);
            canvas.drawText(pinNames[1], 98*scale, 19*scale, textPaint);
            canvas.restore();
        }else{
            textPaint.setColor(color1);
            canvas.drawText(pinNames[0], 15*scale, 25*scale, textPaint);
            textPaint.setColor(color2);
            canvas.drawText(pinNames[1], 98*scale, 25*scale, textPaint);
        }

        return bitmap;
    }

    public boolean isPinOn(String pinNo){
        // A missing or null entry counts as on, so unreported pins draw black.
        if(pinStates.get(pinNo) == null)return true;
        return pinStates.get(pinNo);
    }

    @Override
    public void setIsValidPin(String pinName, Boolean valid){
        Logger.debug("DCMotorView","setIsValidPin: pinName="+pinName+";isValid="+valid);
        // A null pinName makes the string switch throw; unknown names fall through and change
        // nothing.
        switch (pinName){
            case "MotorDC-NO1":{
                pinStates.put(pinNames[0],valid);
                break;
            }
            case "MotorDC-NO2":{
                pinStates.put(pinNames[1],valid);
                break;
            }
        }
    }

    /**
     * Stores the value only; the new symbol appears the next time getIconBitmap runs.
     */
    public void setMode(int mode){
        this.mode = mode;
        Logger.debug("DCMotorView","setMode: "+mode);
    }
}
