/*
 * Draws the buzzer symbol as a 100 by 70 dp bitmap. It has a closed half-disc speaker, three
 * sound-wave arcs while switched on, two lead lines ending at the pins registered in the
 * constructor, and "+" and "-" labels coloured by pin validity. BaseComponentView.refreshIcon
 * calls getIconBitmap, rotates the result and adds the pin dots, so any state change here shows
 * only after the next refresh. setIsValidPin turns full pin ids into the label keys that
 * getIconBitmap looks up.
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

import com.weltatia.ks.simulator.components.Buzzer;
import com.weltatia.ks.utils.Logger;

import java.util.HashMap;

public class BuzzerView extends BaseComponentView {
  /**
   * Holds the names of the pins for the Buzzer
   * [0] = in; [1] = gnd
   */
  private String[] pinNames = {"+", "-"};
  /**
   * Read only inside getIconBitmap, and setTurnOn does not redraw, so a caller must follow it with
   * refreshIcon or setRotate before the waves appear or vanish.
   */
  private boolean turnedOn = true;
  /**
   * Keyed by the label text "+" or "-", not by pin id; a missing key counts as valid, so labels
   * stay black until setIsValidPin reports a pin.
   */
  private HashMap<String, Boolean> pinValidity = new HashMap<>();

  public void setTurnOn(boolean turnOn) {
    this.turnedOn = turnOn;
  }

  public BuzzerView(Context context, Buzzer buzzer) {
    super(context, buzzer);
    // Width and height must be set before addPin, which ignores pins while either is zero; the pin
    // y values 20 and 50 match the lead lines drawn at 20 + i*30 dp in getIconBitmap.
    width = (int) (100 * scale);
    height = (int) (70 * scale);
    addPin("Buzzer-IN", 5 * scale, 20 * scale, 12);
    addPin("Buzzer-GND", 5 * scale, 50 * scale, 9);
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

    /*Draw the speaker on view*/
    RectF rect = new RectF();
    rect.set(30 * scale, 5 * scale, 90 * scale, 65 * scale);
    // Start 90 with sweep 180 covers the left half of the 60 dp circle, and useCenter closes it
    // along the vertical diameter at x = 60 dp.
    canvas.drawArc(rect, 90, 180, true, paintWire);

    // The three wave arcs share a left edge at 50 dp and grow outward, each spanning -50 to +50
    // degrees, so they open to the right of the speaker.
    if (turnedOn) {
      rect.set(50 * scale, 25 * scale, 75 * scale, 45 * scale);
      canvas.drawArc(rect, -50, 100, false, paintWire);

      rect.set(50 * scale, 15 * scale, 85 * scale, 55 * scale);
      canvas.drawArc(rect, -50, 100, false, paintWire);

      rect.set(50 * scale, 5 * scale, 95 * scale, 65 * scale);
      canvas.drawArc(rect, -50, 100, false, paintWire);
    }

    /*Draw the lines to connect the pins and the speaker*/
    for (int i = 0; i < pinNames.length; i++) {
      if (pinNames[i].isEmpty()) continue;
      Path horLinePath = new Path();
      horLinePath.moveTo(5 * scale, (20 + i * 30) * scale);
      horLinePath.lineTo(35 * scale, (20 + i * 30) * scale);
      canvas.drawPath(horLinePath, paintWire);
    }

    /*Draw the name of the pins on the view*/
    int inColor = isPinValid(pinNames[0]) ? Color.BLACK : Color.RED;
    int gndColor = isPinValid(pinNames[1]) ? Color.BLACK : Color.RED;
    // At 180 both labels are right-aligned and turned 180 degrees about a pivot just above their
    // baseline, so each lands right of x = 15 dp; save and restore keep the turn from reaching
    // later drawing.
    if (this.rotation == 180) {
      textPaint.setTextAlign(Paint.Align.RIGHT);
      /*Draw the name of the in*/
      textPaint.setTextSize((int) (15 * scale));
      textPaint.setColor(inColor);
      canvas.save();
      canvas.rotate(this.rotation, 15 * scale, 7 * scale);
      canvas.drawText(pinNames[0], 15 * scale, 9 * scale, textPaint);
      canvas.restore();
      /*Draw the name of the gnd*/
      textPaint.setColor(gndColor);
      textPaint.setTextSize((int) (20 * scale));
      canvas.save();
      canvas.rotate(this.rotation, 15 * scale, 55 * scale);
      canvas.drawText(pinNames[1], 15 * scale, 57 * scale, textPaint);
      canvas.restore();
    } else {
      /*Draw the name of the in*/
      textPaint.setColor(inColor);
      textPaint.setTextSize((int) (15 * scale));
      canvas.drawText(pinNames[0], 15 * scale, 15 * scale, textPaint);
      /*Draw the name of the gnd*/
      textPaint.setColor(gndColor);
      textPaint.setTextSize((int) (20 * scale));
      // For 90 and 270 only the "-" is turned, by a fixed 90 degrees in both cases, about (15, 55)
      // dp; the "+" is drawn as at 0.
      if (this.rotation == 90 || this.rotation == 270) {
        canvas.save();
        canvas.rotate(90, 15 * scale, 55 * scale);
        canvas.drawText(pinNames[1], 15 * scale, 57 * scale, textPaint);
        canvas.restore();
      } else {
        canvas.drawText(pinNames[1], 15 * scale, 65 * scale, textPaint);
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
    Logger.debug("BuzzerView", "setIsValidPin: pinName=" + pinId + ";isValid=" + isValid);
    // Pin ids other than the two registered in the constructor are ignored.
    switch (pinId) {
      case "Buzzer-IN":
        pinValidity.put(pinNames[0], isValid);
        break;
      case "Buzzer-GND":
        pinValidity.put(pinNames[1], isValid);
        break;
    }
  }
}
