/*
 * Draws a DC source as a T shape, a top bar with a stem down to its single pin. It shows the pin's
 * validity by colouring the title text red or black rather than the drawing.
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

public class DCView extends BaseComponentView {

    /**
     * Only the key "DC" is ever written or read.
     */
    private HashMap<String,Boolean /*pin state*/> pinStates = new HashMap<>();

    public DCView(Context context,BaseComponent baseComponent) {
        super(context,baseComponent);
        width = (int)( 60 * scale);
        height = (int)( 35 * scale);

        // The pin sits at the foot of the stem drawn from (30, 5) to (30, 30).
        addPin("DC-Anode", 30 * scale, 30 * scale, 11);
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

        Path path1 = new Path();
        path1.moveTo(5*scale,5*scale);
        path1.lineTo(55*scale,5*scale);
        canvas.drawPath(path1,paint);

        Path path2 = new Path();
        path2.moveTo(30*scale,5*scale);
        path2.lineTo(30*scale,30*scale);
        canvas.drawPath(path2,paint);

        return bitmap;
    }

    @Override
    public void refreshIcon(){
        super.refreshIcon();
        // Runs after the base refresh on each call, so the title colour follows the latest state
        // stored by setIsValidPin; an unreported pin counts as on.
        if(!isPinOn("DC"))titleView.setTextColor(Color.RED);
        else titleView.setTextColor(Color.BLACK);
    }

    public boolean isPinOn(String pinNo){
        if(pinStates.get(pinNo) == null)return true;
        return pinStates.get(pinNo);
    }

    @Override
    public void setIsValidPin(String pinName, Boolean valid){
        // Only "DC-Anode" is recorded, under the key "DC"; any other name is ignored.
        switch (pinName){
            case "DC-Anode":{
                pinStates.put("DC",valid);
                break;
            }
        }
    }
}
