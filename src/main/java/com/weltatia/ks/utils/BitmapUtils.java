/*
 * Bitmap helpers for rotating, tinting, turning drawables into bitmaps and capturing a view as an
 * image. viewToBitmap draws a measured view into a bitmap and cuts away fully transparent edge
 * rows and columns with cropTransparentBorder. It then places the result on a white canvas with a
 * 20-pixel margin. getDrawableBitmap loads the resource through getDrawableCompat and draws it at
 * its intrinsic size.
 */
package com.weltatia.ks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.Arrays;

public class BitmapUtils {

    private static String logTag = "BitmapUtils";

    /**
     * The matrix rotates about the origin, and Bitmap.createBitmap sizes the new bitmap to the
     * rotated bounds, so a 100x50 source rotated by 90 comes back 50x100. Passing true turns on
     * filtering.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(color, color);
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(newBitmap, 0, 0, p);
        return newBitmap;
    }

    /**
     * Finds the first and last rows, then the first and last columns within those rows, that hold
     * any pixel whose ARGB value is not 0, by comparing each line with an array of zeros. A fully
     * transparent bitmap leaves top and left at 0.
     */
    static Bitmap cropTransparentBorder(Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        Logger.debug(logTag, "cropBitmapTransparency: height=" + bitmapHeight + ";width=" + bitmapWidth);

        int top       = 0;
        int bottom    = bitmapHeight - 1;
        int left      = 0;
        int right     = bitmapWidth;
        int[] zeroRow = new int[bitmapWidth];
        int[] nextRow = new int[bitmapWidth];
        Arrays.fill(zeroRow, 0);
        for(int y = 0; y < bitmapHeight; y++){
            bitmap.getPixels(nextRow, 0, bitmapWidth, 0, y, bitmapWidth, 1);
            if(!Arrays.equals(zeroRow, nextRow)){
                top = y;
                break;
            }
        }
        Logger.debug(logTag, "cropBitmapTransparency: top=" + top);
        // Stops above top, so bottom stays at bitmapHeight-1 if no row below top has content.
        for(int y = bitmapHeight-1; y > top; y--){
            bitmap.getPixels(nextRow, 0, bitmapWidth, 0, y, bitmapWidth, 1);
            if(!Arrays.equals(zeroRow, nextRow)){
                bottom = y;
                break;
            }
        }
        Logger.debug(logTag, "cropBitmapTransparency: bottom=" + bottom);
        // The column span is inclusive of bottom. Without content below top it reaches the last
        // row of the bitmap.
        int[] zeroColumn = new int[bottom-top+1];
        int[] nextColumn = new int[bottom-top+1];
        Arrays.fill(zeroColumn, 0);
        // Columns are read only between top and bottom, so pixels outside that band cannot move
        // left or right.
        for(int x = 0; x < bitmapWidth; x++){
            bitmap.getPixels(nextColumn, 0, 1, x, top, 1, bottom-top+1);
            if(!Arrays.equals(zeroColumn, nextColumn)){
                left = x;
                break;
            }
        }
        Logger.debug(logTag, "cropBitmapTransparency: left=" + left);
        Arrays.fill(zeroColumn, 0);
        // Like the bottom scan, this stops before reaching left, so right keeps its starting value
        // of bitmapWidth when no column beyond left has content.
        for(int x = bitmapWidth-1; x > left; x--){
            bitmap.getPixels(nextColumn, 0, 1, x, top, 1, bottom - top + 1);
            if(!Arrays.equals(zeroColumn, nextColumn)){
                right = x;
                break;
            }
        }
        Logger.debug(logTag, "cropBitmapTransparency: right=" + right);
        return Bitmap.createBitmap(bitmap, left, top, right-left, bottom - top);
    }

    /**
     * Bitmap.createBitmap throws IllegalArgumentException when a size is 0 or less, so the
     * drawable needs a positive intrinsic width and height. Colour drawables, for instance, report
     * -1.
     */
    public static Bitmap getDrawableBitmap(Context context, int drawableId) {
        Drawable drawable = BitmapUtils.getDrawableCompat(context, drawableId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The view must already be measured, since a zero measured width or height makes
     * Bitmap.createBitmap throw.
     */
    public static Bitmap viewToBitmap(View view) {
        // Sizes come from the measured size of the view, so MATCH_PARENT and WRAP_CONTENT layouts
        // work as well.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        Bitmap finalBitmap = cropTransparentBorder(bitmap);
        // These are the margin on each side, not the output size: a 100x60 crop gives a 140x100
        // result.
        int width = 20;
        int height = 20;
        // Add a white 20px margin around the cropped bitmap
        Bitmap result = Bitmap.createBitmap(finalBitmap.getWidth()+width*2, finalBitmap.getHeight()+height*2, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(result);
        canvas1.drawColor(Color.WHITE);
        canvas1.drawBitmap(finalBitmap, width, height, new Paint());
        return result;
    }

    /**
     * SDK_INT greater than M means Android 7.0 and newer, where Resources.getDrawable inflates any
     * drawable type. On M and older the resource goes through VectorDrawableCompat, so there it
     * has to be a vector drawable.
     */
    public static Drawable getDrawableCompat(Context context, int resId) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            return context.getResources().getDrawable(resId, context.getTheme());
        } else {
            return VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());
        }
    }
}
