/*
 * Stand-in for the TouchImageView widget (zoomable ImageView), which no reachable registry serves.
 * Only the members the app calls: an image shown fit-to-view, zoomed by a factor between the
 * minimum and maximum zoom around a focus point given as fractions (0..1) of the image.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private float currentZoom = 1f;
    private final PointF focus = new PointF(0.5f, 0.5f);

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    /**
     * The image point at the centre of the view, as fractions of the image width and height.
     */
    public PointF getScrollPosition() {
        return new PointF(focus.x, focus.y);
    }

    public void setZoom(float scale, float focusX, float focusY) {
        currentZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        focus.set(focusX, focusY);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    /**
     * Fits the image into the view, scales it by the zoom and moves the focus point to the view
     * centre, keeping the image edges inside the view where the image is larger than the view.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight) * currentZoom;
        float scaledWidth = imageWidth * scale;
        float scaledHeight = imageHeight * scale;
        float dx = clampTranslation(viewWidth / 2f - focus.x * scaledWidth, viewWidth, scaledWidth);
        float dy = clampTranslation(viewHeight / 2f - focus.y * scaledHeight, viewHeight, scaledHeight);
        // The focus kept is the image point that really ends up at the view centre.
        focus.set((viewWidth / 2f - dx) / scaledWidth, (viewHeight / 2f - dy) / scaledHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private static float clampTranslation(float translation, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f;
        }
        return Math.max(viewSize - contentSize, Math.min(0, translation));
    }
}
