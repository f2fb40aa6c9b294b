/*
 * Draws a controller board as a 150 by 300 dp bitmap: a white rectangle with a black outline,
 * short lead lines to nineteen pins in two columns, and a label beside each lead whose colour
 * reflects pin validity. The constructor registers pins on a 30 dp grid that getIconBitmap redraws
 * from the leftPins and rightPins arrays. setIsValidPin turns full pin ids into the short label
 * keys used for colouring. BaseComponentView.refreshIcon rotates the result and adds pin dots, so
 * changes show only after it runs.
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

public class CarrotControllerView extends BaseComponentView {
	/**
	 * Keyed by short labels such as "AIN1" or "SERVO2"; a missing key is treated as valid.
	 */
	private HashMap<String, Boolean> pinValidity = new HashMap<>();

	public CarrotControllerView(Context context, BaseComponent component) {
		super(context, component);
		// Size is set before any addPin, which drops pins while width or height is zero.
		width = (int) (150 * scale);
		height = (int) (300 * scale);
		// Right-column pins sit at x = 145 dp and y = 15 + 30*i dp for i from 0 to 9, the same
		// rows where getIconBitmap draws the right leads, so their order must stay in step with
		// rightPins.
		addPin("CarrotController-DIN1", 145 * scale, 15 * scale, 6);
		addPin("CarrotController-DIN2", 145 * scale, 45 * scale, 2);
		addPin("CarrotController-DIN3", 145 * scale, 75 * scale, 2);
		addPin("CarrotController-DIN4", 145 * scale, 105 * scale, 2);
		addPin("CarrotController-DOUT1", 145 * scale, 135 * scale, 2);
		addPin("CarrotController-DOUT2", 145 * scale, 165 * scale, 2);
		addPin("CarrotController-DOUT3", 145 * scale, 195 * scale, 2);
		addPin("CarrotController-DOUT4", 145 * scale, 225 * scale, 2);
		addPin("CarrotController-SERVO1", 145 * scale, 255* scale, 2);
		addPin("CarrotController-SERVO2", 145 * scale, 285* scale, 3);
		// Left-column pins use the same grid at x = 5 dp but skip the row at y = 165 dp, which is
		// why leftPins holds an empty string at index 5.
		addPin("CarrotController-AIN1", 5 * scale, 15 * scale, 12);
		addPin("CarrotController-AIN2", 5 * scale, 45 * scale, 8);
		addPin("CarrotController-AIN3", 5 * scale, 75 * scale, 8);
		addPin("CarrotController-AIN4", 5 * scale, 105 * scale, 8);
		addPin("CarrotController-AIN5", 5 * scale, 135 * scale, 8);
		addPin("CarrotController-DOUT5", 5 * scale, 195 * scale, 8);
		addPin("CarrotController-PULSE1", 5 * scale, 225 * scale, 8);
		addPin("CarrotController-PULSE2", 5 * scale, 255 * scale, 8);
		addPin("CarrotController-DOUT6", 5 * scale, 285 * scale, 9);
		refreshIcon();
	}

	@Override
	public Bitmap getIconBitmap() {
		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		Paint paintWire = new Paint();
		paintWire.setColor(Color.BLACK);//drawing color
		paintWire.setStyle(Paint.Style.STROKE);
		paintWire.setStrokeWidth(5 * scale);

		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize((int) (10 * scale));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		/*Draw the base of the controller*/
		paintWire.setColor(Color.WHITE);
		paintWire.setStyle(Paint.Style.FILL);
		// The same rectangle is filled first and then stroked, so the black outline lies over the
		// white body.
		canvas.drawRect(25 * scale, 5 * scale, 125 * scale, 295 * scale, paintWire);
		paintWire.setColor(Color.BLACK);
		paintWire.setStyle(Paint.Style.STROKE);
		canvas.drawRect(25 * scale, 5 * scale, 125 * scale, 295 * scale, paintWire);
		/*Draw the lines to connect the pins and the controller*/
		String leftPins[] = {
				"AIN1",
				"AIN2",
				"AIN3",
				"AIN4",
				"AIN5",
				"",
				"DOUT5",
				"PULSE1",
				"PULSE2",
				"DOUT6"
		};
		// In both arrays index i gives the row y = 15 + 30*i dp; an empty entry leaves that row
		// with no lead or label.
		String rightPins[] = {
				"DIN1",
				"DIN2",
				"DIN3",
				"DIN4",
				"DOUT1",
				"DOUT2",
				"DOUT3",
				"DOUT4",
				"SERVO1",
				"SERVO2"
		};
		// At 180 each label is turned 180 degrees about its own anchor so its text runs from the
		// anchor into the body. The right column is drawn first while the paint is still
		// left-aligned, and the left loop then switches to right alignment; swapping the loops
		// would flip the side the text grows from.
		if (this.rotation == 180) {
			for (int i = 0; i < rightPins.length; i++) {
				if (rightPins[i].isEmpty()) continue;
				Path horLinePath = new Path();
				horLinePath.moveTo(125 * scale, ((i * 30) + 15) * scale);
				horLinePath.lineTo(145 * scale, ((i * 30) + 15) * scale);
				canvas.drawPath(horLinePath, paintWire);
				/*Draw the name of the pins on the view*/
				if (isPinValid(rightPins[i])) {
					textPaint.setColor(Color.BLACK);
				} else {
					textPaint.setColor(Color.RED);
				}
				canvas.save();
				canvas.rotate(this.rotation, 120 * scale, ((i * 30) + 13) * scale);
				canvas.drawText(rightPins[i], 120 * scale, ((i * 30) + 13) * scale, textPaint);
				canvas.restore();
			}
			for (int i = 0; i < leftPins.length; i++) {
				if (leftPins[i].isEmpty()) continue;
				Path horLinePath = new Path();
				horLinePath.moveTo(5 * scale, ((i * 30) + 15) * scale);
				horLinePath.lineTo(25 * scale, ((i * 30) + 15) * scale);
				canvas.drawPath(horLinePath, paintWire);
				if (isPinValid(leftPins[i])) {
					textPaint.setColor(Color.BLACK);
				} else {
					textPaint.setColor(Color.RED);
				}
				canvas.save();
				canvas.rotate(this.rotation, 30 * scale, ((i * 30) + 13) * scale);
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(leftPins[i], 30 * scale, ((i * 30) + 13) * scale, textPaint);
				canvas.restore();
			}
		} else {
			// The left column comes first because the right loop sets right alignment and never
			// resets it; left labels start at x = 30 dp and right labels end at x = 120 dp, both
			// inside the body.
			for (int i = 0; i < leftPins.length; i++) {
				if (leftPins[i].isEmpty()) continue;
				Path horLinePath = new Path();
				horLinePath.moveTo(5 * scale, ((i * 30) + 15) * scale);
				horLinePath.lineTo(25 * scale, ((i * 30) + 15) * scale);
				canvas.drawPath(horLinePath, paintWire);
				/*Draw the name of the pins on the view*/
				if (isPinValid(leftPins[i])) {
					textPaint.setColor(Color.BLACK);
				} else {
					textPaint.setColor(Color.RED);
				}
				canvas.drawText(leftPins[i], 30 * scale, ((i * 30) + 18) * scale, textPaint);
			}
			for (int i = 0; i < rightPins.length; i++) {
				if (rightPins[i].isEmpty()) continue;
				Path horLinePath = new Path();
				horLinePath.moveTo(125 * scale, ((i * 30) + 15) * scale);
				horLinePath.lineTo(145 * scale, ((i * 30) + 15) * scale);
				canvas.drawPath(horLinePath, paintWire);
				/*Draw the name of the pins on the view*/
				if (isPinValid(rightPins[i])) {
					textPaint.setColor(Color.BLACK);
				} else {
					textPaint.setColor(Color.RED);
				}
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(rightPins[i], 120 * scale, ((i * 30) + 18) * scale, textPaint);
			}
		}
		return resultBitmap;
	}

	public boolean isPinValid(String pinId) {
		if (pinValidity.get(pinId) == null) return true;
		else return pinValidity.get(pinId);
	}

	@Override
	public void setIsValidPin(String pinId, Boolean isValid) {
		// "^.*-" accepts any component prefix up to a hyphen, so "CarrotController-DIN3" reaches
		// the DIN branch.
		String prefix = "^.*-";
		if (Utils.matchesRegex(prefix + "AIN([0-9]*)", pinId)) {
			// The key is the type name followed by extractPinIndex's result plus one, the short
			// form getIconBitmap looks up; ids matching none of the five types change nothing.
			int pin = BaseComponentMicroController.extractPinIndex(pinId, prefix + "AIN([0-9]*)") + 1;
			pinValidity.put("AIN" + pin, isValid);
		} else if (Utils.matchesRegex(prefix + "DIN([0-9]*)", pinId)) {
			int pin = BaseComponentMicroController.extractPinIndex(pinId, prefix + "DIN([0-9]*)") + 1;
			pinValidity.put("DIN" + pin, isValid);
		} else if (Utils.matchesRegex(prefix + "DOUT([0-9]*)", pinId)) {
			int pin = BaseComponentMicroController.extractPinIndex(pinId, prefix + "DOUT([0-9]*)") + 1;
			pinValidity.put("DOUT" + pin, isValid);
		} else if (Utils.matchesRegex(prefix + "PULSE([0-9]*)", pinId)) {
			int pin = BaseComponentMicroController.extractPinIndex(pinId, prefix + "PULSE([0-9]*)") + 1;
			pinValidity.put("PULSE" + pin, isValid);
		} else if (Utils.matchesRegex(prefix + "SERVO([0-9]*)", pinId)) {
			int pin = BaseComponentMicroController.extractPinIndex(pinId, prefix + "SERVO([0-9]*)") + 1;
			pinValidity.put("SERVO" + pin, isValid);
		}
	}
}
