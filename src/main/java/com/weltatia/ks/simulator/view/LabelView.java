/*
 * Draws a free-text label as an icon sized to fit its text. The label has no pins, and its title
 * and info views are hidden. getIconBitmap reads the current text from the Label component on each
 * call. color and textSize are held here, change only through the setters, and take effect on the
 * next redraw.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.Label;

import java.util.ArrayList;

public class LabelView extends BaseComponentView {

    private String color = Label.defaultColor;
    private int textSize = Label.defaultTextSize;

    public LabelView(Context context, BaseComponent label) {
        super(context, label);
        getViewId();
        // A label gets an empty pin list and makes no addPin calls.
        pins = new ArrayList<>();

        infoView.setDrawingCacheEnabled(true);
        refreshIcon();
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap bmp = null;
        int maxTextWidth = 0;
        float startX = 5*scale;
        Rect bounds = new Rect();
        
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor(color));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        textPaint.setTextSize(textSize*scale);

        String labelText = ((Label)component).getLabel();
        // The pattern tries CRLF first, so a Windows line ending counts as one break rather than
        // two.
        String[] lines = labelText.split("\r\n|\r|\n");

        // Each line takes textSize + 4 units. For example, three lines at textSize 12 and scale 1
        // give 48, and with 10 units of padding the bitmap is 58 pixels high.
        int textHeight = (int) (lines.length * (textSize+4) * scale);
        for (String line : lines) {
            textPaint.getTextBounds(line, 0, line.length(), bounds);
            int lineWidth = bounds.width();
            if (lineWidth > maxTextWidth) maxTextWidth = lineWidth;
        }

        int bitmapHeight, bitmapWidth;
        // larger text gets more padding
        if (textSize >= 30) {
            // From textSize 30 up, padding grows to 20 vertically and 25 horizontally, and text
            // starts at x 12 instead of 5.
            bitmapHeight = (int) (textHeight + 20*scale);
            bitmapWidth = (int) (maxTextWidth + 25*scale);
            startX = 12*scale;
        } else {
            bitmapHeight = (int) (textHeight + 10*scale);
            bitmapWidth = (int) (maxTextWidth + 10*scale);
        }
        // Returns null when either size is not positive, because Bitmap.createBitmap rejects such
        // sizes with IllegalArgumentException.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas offsetCanvas = new Canvas(bmp);

            // The first baseline sits textSize below a 5 unit top margin. drawOffsetY is an int,
            // so each += drops the fraction of the scaled step.
            int drawOffsetY = (int) (0 + (5*scale + textSize*scale));
            for (String line : lines) {
                offsetCanvas.drawText(line, startX, drawOffsetY, textPaint);
                drawOffsetY += ((textSize + 4) * scale);
            }
        }

        return bmp;
    }

    @Override
    public void refreshIcon() {
        // The title and info views are hidden after every base refresh, not just once.
        super.refreshIcon();
        // hide title and info views
        titleView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setTextsize(int textSize) {
        this.textSize = textSize;
    }

}
