/*
 * Draws the compact on-board view of an LDRM component as a 140 by 90 unit bitmap with three
 * labelled pin leads and a coloured box showing the component's output value. pinColor,
 * validVoltage and pinValidity are set from outside through setColor, setValidVoltage and
 * setIsValidPin, and getIconBitmap reads them when it builds the next bitmap. A second pin list,
 * pins2, holds plus and minus points for several angles; drawExtras marks the points matching the
 * current rotation, and isMinusPinHit and isPlusPinHit test touches against those same points.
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

import com.weltatia.ks.simulator.components.LDRM;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.utils.SimulatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LDRMView extends BaseComponentView {

    protected String pinColor = LDRM.offColor;
    protected boolean validVoltage = true;
    /**
     * Keyed by label text ("GND", "5V", "OUT"), not by pin name; setIsValidPin does the
     * translation.
     */
    protected HashMap<String, Boolean> pinValidity = new HashMap<>();
    protected String[] pinLabels = {"GND", "5V", "OUT"};
    /**
     * Kept apart from the pins added with addPin. Each name has four entries with different
     * angles, and only entries whose rotate equals the view's rotation are drawn or hit-tested.
     */
    protected List<PinObj>pins2 = new ArrayList<>();

    public LDRMView(Context context, LDRM device) {
        super(context, device);

        width = (int) (140 * scale);
        height = (int) (90 * scale);

        // Pins are 30 units apart, matching the lead lines drawn at y = 15 + 30 * i.
        addPin("LDR-GND", 5 * scale, 15 * scale, 12);
        addPin("LDR-IN", 5 * scale, 45 * scale, 8);
        addPin("LDR-OUT", 5 * scale, 75 * scale, 9);

        String viewId = getViewId();
        pins2.add(new PinObj(viewId, "LDR-PLUS", 115 * scale, 68 * scale, 0, 0, scale));
        pins2.add(new PinObj(viewId, "LDR-PLUS", 65 * scale, 118 * scale, 90, 0, scale));
        pins2.add(new PinObj(viewId, "LDR-PLUS", 65 * scale, 68 * scale, 180, 0, scale));
        pins2.add(new PinObj(viewId, "LDR-PLUS", 65 * scale, 68 * scale, 270, 0, scale));
        pins2.add(new PinObj(viewId, "LDR-MINUS", 75 * scale, 68 * scale, 0, 0, scale));
        pins2.add(new PinObj(viewId, "LDR-MINUS", 25 * scale, 118 * scale, 90, 0, scale));
        pins2.add(new PinObj(viewId, "LDR-MINUS", 25 * scale, 68 * scale, 180, 0, scale));
        pins2.add(new PinObj(viewId, "LDR-MINUS", 25 * scale, 68 * scale, 270, 0, scale));
        refreshIcon();
    }

    @Override
    public void drawExtras(Canvas canvas) {
        Paint paint = new Paint();

        // Markers are black while the voltage is valid and take the component's off colour
        // otherwise.
        if (validVoltage) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.parseColor(LDRM.offColor));
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((5 * scale));

        for (PinObj pin : pins2) {
        	// Only the entries for the current rotation are marked, so each call draws at most one
        	// plus and one minus marker.
        	if (pin.rotate == this.rotation) {
        		 
        		 switch (pin.pinName) {
        		  // A plus point gets two 14-unit bars crossing at the point.
        		  case "LDR-PLUS":
        		   Path snapViewHorizontal = new Path();
        		   snapViewHorizontal.moveTo(pin.point.x, pin.point.y - (7 * scale));
        		   snapViewHorizontal.lineTo(pin.point.x, pin.point.y + (7 * scale));
        		   canvas.drawPath(snapViewHorizontal, paint);
        		   
        		   Path snapViewVertical = new Path();
        		   snapViewVertical.moveTo(pin.point.x - (7 * scale), pin.point.y);
        		   snapViewVertical.lineTo(pin.point.x + (7 * scale), pin.point.y);
        		   canvas.drawPath(snapViewVertical, paint);
        		   
        		   break;

        		  // A minus point gets only the horizontal 14-unit bar, reusing the variable
        		  // declared in the plus case.
        		  case "LDR-MINUS":
        			  
        			  snapViewHorizontal = new Path();
        			  snapViewHorizontal.moveTo(pin.point.x - (7 * scale), pin.point.y);
        			  snapViewHorizontal.lineTo(pin.point.x + (7 * scale), pin.point.y);
        			  canvas.drawPath(snapViewHorizontal, paint);    				
        			  break;
        		 }  		    	   
        	}
        }

    }

    @Override
    public Bitmap getIconBitmap() {

        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((5 * scale));

        TextPaint txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setColor(Color.BLACK);
        txtPaint.setTextSize((int) (10 * scale));
        txtPaint.setTypeface(Typeface.DEFAULT_BOLD);

        //Draw input part
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(25 * scale, 5 * scale, 135 * scale, 85 * scale, paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(25 * scale, 5 * scale, 135 * scale, 85 * scale, paint);

        for (int pinLabelIdx = 0; pinLabelIdx < pinLabels.length; pinLabelIdx++) {
            if (!pinLabels[pinLabelIdx].isEmpty()) {
                Path path = new Path();
                path.moveTo(5 * scale, (15 + (30 * pinLabelIdx)) * scale);
                path.lineTo(25 * scale, (15 + (30 * pinLabelIdx)) * scale);
                canvas.drawPath(path, paint);
            }
        }

        //Draw labels part
        if (this.rotation == 180) {
            for (int pinLabelIdx = 0; pinLabelIdx < pinLabels.length; pinLabelIdx++) {

                // Labels with a stored false validity are drawn red.
                if (isPinValid(pinLabels[pinLabelIdx])) {
                    txtPaint.setColor(Color.BLACK);
                } else {
                    txtPaint.setColor(Color.RED);
                }

                canvas.save();
                canvas.rotate(this.rotation, 30 * scale, (13 + (30 * pinLabelIdx)) * scale);
                txtPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(pinLabels[pinLabelIdx], 30 * scale, (13 + (30 * pinLabelIdx)) * scale, txtPaint);
                canvas.restore();

            }
        } else {

            for (int pinLabelIdx = 0; pinLabelIdx < pinLabels.length; pinLabelIdx++) {

                if (isPinValid(pinLabels[pinLabelIdx])) {
                    txtPaint.setColor(Color.BLACK);
                } else {
                    txtPaint.setColor(Color.RED);
                }

                canvas.drawText(pinLabels[pinLabelIdx], 30 * scale, (18 + (30 * pinLabelIdx)) * scale, txtPaint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(pinColor));

        // Shows the component's current output, replaced by "XXX" while the voltage is invalid.
        String value = String.valueOf(((LDRM) component).getOutput());

        if (!validVoltage) {
            value = "XXX";
        }

        txtPaint.setTextSize((int) (14 * scale));
        txtPaint.setColor(Color.BLACK);

        // Each rotation gets its own box placement and a counter-rotation about the box centre,
        // which keeps the value text readable.
        if (this.rotation == 270) {

            canvas.drawRect(130 * scale, 10 * scale, 90 * scale, 80 * scale, paint);

            canvas.save();
            canvas.rotate(-this.rotation, 105 * scale, 45 * scale);
            txtPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value, 105 * scale, 45 * scale, txtPaint);
            canvas.restore();
        } else if (this.rotation == 180) {
            canvas.drawRect(60 * scale, 40 * scale, 130 * scale, 80 * scale, paint);

            canvas.save();
            canvas.rotate(this.rotation, 95 * scale, 55 * scale);
            txtPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value, 95 * scale, 55 * scale, txtPaint);
            canvas.restore();

        } else if (this.rotation == 90) {

            canvas.drawRect(60 * scale, 10 * scale, 100 * scale, 80 * scale, paint);

            canvas.save();
            canvas.rotate(-this.rotation, 85 * scale, 45 * scale);
            txtPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value, 85 * scale, 45 * scale, txtPaint);
            canvas.restore();

        } else {
            // Covers rotation 0 and any other value. It has no save and restore because nothing is
            // drawn after this text.
            canvas.drawRect(60 * scale, 10 * scale, 130 * scale, 50 * scale, paint);

            canvas.rotate(-this.rotation, 95 * scale, 35 * scale);
            txtPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(value, 95 * scale, 35 * scale, txtPaint);
        }

        return myBitmap;
    }

    /**
     * A pin with no stored entry counts as valid, so labels start black.
     */
    public boolean isPinValid(String pinName) {

        if (pinValidity.get(pinName) == null)
            return true;
        else
            return pinValidity.get(pinName);

    }
    
    /**
     * x and y are screen coordinates. After the view-level check, each minus point for the current
     * rotation is moved to the screen by adding iconView's on-screen origin and tested against a
     * 30 by 30 square. For example, origin (100, 200) and a point at (75, 68) with scale 1 give x
     * 160..190 and y 253..283.
     */
    public boolean isMinusPinHit(int x, int y) {

        if (SimulatorUtils.isPointInView(this, x, y)) {
            for (PinObj pin : pins2) {
            	if (pin.rotate == this.rotation) {
	            	 if (pin.pinName.equals("LDR-MINUS")) {
	            		 
	                	int[]origin = new int[2];
	                	iconView.getLocationOnScreen(origin);
	            		 
	                	float pX = origin[0] + pin.point.x;
	                    float pY = origin[1] + pin.point.y;
	
	                    RectF rect = new RectF(pX - (15 * scale), pY - (15 * scale),
	                            pX + (15 * scale), pY + (15 * scale));
	
	                    if (rect.contains(x, y)) {
	                        return true;
	                    }                   	
	            	 }
            	}
            }
        }
        return false;

    }
    
    /**
     * Same test as isMinusPinHit, applied to the plus points.
     */
    public boolean isPlusPinHit(int x, int y) {

        if (SimulatorUtils.isPointInView(this, x, y)) {
            for (PinObj pin : pins2) {
            	if (pin.rotate == this.rotation) {
	            	 if (pin.pinName.equals("LDR-PLUS")) {
	            		 
	                	int[]origin = new int[2];
	                	iconView.getLocationOnScreen(origin);
	            		 
	                	float pX = origin[0] + pin.point.x;
	                    float pY = origin[1] + pin.point.y;
	
	                    RectF rect = new RectF(pX - (15 * scale), pY - (15 * scale),
	                            pX + (15 * scale), pY + (15 * scale));
	
	                    if (rect.contains(x, y)) {
	                        return true;
	                    }                   	
	            	 }
            	}
            }
        }
        return false;

    }

    /**
     * Maps pin names to their label keys; any other name leaves the map unchanged.
     */
    @Override
    public void setIsValidPin(String pinName, Boolean value) {
        switch (pinName) {
            case "LDR-GND":
                pinValidity.put(pinLabels[0], value);
                break;
            case "LDR-IN":
                pinValidity.put(pinLabels[1], value);
                break;
            case "LDR-OUT":
                pinValidity.put(pinLabels[2], value);
                break;
        }

    }

    /**
     * Takes a colour string that getIconBitmap passes to Color.parseColor for the value box.
     */
    public void setColor(String color) {
        this.pinColor = color;
    }

    /**
     * A false value turns the markers to the off colour and replaces the shown value with "XXX".
     */
    public void setValidVoltage(boolean valid) {
        this.validVoltage = valid;
    }
}
