package com.weltatia.ks.m4.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview that reads, in every frame (NV21), the colour under each point of a DrawOnTop
 * overlay and reports it to its listeners, the overlay first. Point positions are screen
 * positions; they are scaled to the frame by the overlay's saved screen size, or else its own size,
 * or else the display's.
 */
public class CameraColorPickerPreview extends CameraPreview implements Camera.PreviewCallback {

    /**
     * index is the point's position in the overlay, from 0 to DrawOnTop.pointCount - 1.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color, int index);
    }

    /** Half the side of the square whose average gives a point's colour. */
    private static final int SAMPLE_RADIUS = 2;

    private final DrawOnTop overlay;
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();

    public CameraColorPickerPreview(Context context, DrawOnTop overlay) {
        super(context, null, null);
        this.overlay = overlay;
        // The overlay is always the first listener, so it hears each colour before any listener
        // added later.
        listeners.add(overlay);
    }

    @Override
    protected Camera.PreviewCallback getPreviewCallback() {
        return this;
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for every frame, so a size change takes effect on the next
        // frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (data == null || size == null) {
            return;
        }
        // The reference size divides the positions below, so it must end up positive; each
        // fallback applies only while a side is still zero or less.
        int refWidth = overlay.getScreenWidth();
        int refHeight = overlay.getScreenHeight();
        if (refWidth <= 0 || refHeight <= 0) {
            refWidth = overlay.getWidth();
            refHeight = overlay.getHeight();
        }
        if (refWidth <= 0 || refHeight <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            refWidth = metrics.widthPixels;
            refHeight = metrics.heightPixels;
        }
        for (int i = 0; i < DrawOnTop.pointCount; i++) {
            Point point = overlay.getPointInRange(i);
            // A point that is null or has a negative x gets no colour and no listener call in this
            // frame.
            if (point == null || point.x < 0) {
                continue;
            }
            // The long product keeps large positions from overflowing. For example, x 960 on a
            // 1920-wide reference in a 640-wide frame gives 960 * 640 / 1920 = 320.
            int x = (int) ((long) point.x * size.width / refWidth);
            int y = (int) ((long) point.y * size.height / refHeight);
            int color = colorAt(data, size.width, size.height, x, y);
            // The listeners are iterated over a copy, so a listener may add another during the
            // call.
            for (OnColorSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onColorSelected(color, i);
            }
        }
    }

    /** The average colour of the square around (x, y) of an NV21 frame. */
    static int colorAt(byte[] nv21, int width, int height, int x, int y) {
        long red = 0, green = 0, blue = 0;
        int count = 0;
        // There are always 5 x 5 = 25 samples, so count is never zero. Near the edge, coordinates
        // are clamped, and border pixels count more than once.
        for (int dy = -SAMPLE_RADIUS; dy <= SAMPLE_RADIUS; dy++) {
            for (int dx = -SAMPLE_RADIUS; dx <= SAMPLE_RADIUS; dx++) {
                int px = Math.max(0, Math.min(width - 1, x + dx));
                int py = Math.max(0, Math.min(height - 1, y + dy));
                int luma = nv21[py * width + px] & 0xff;
                // NV21 holds width*height luma bytes, then interleaved V,U pairs, one pair per 2x2
                // block. For example, at 640x480 with px 5 and py 3: 307200 + 1 * 640 + 4 =
                // 307844.
                int uvIndex = width * height + (py >> 1) * width + (px & ~1);
                int v = 0, u = 0;
                // A frame too short for its chroma is read as grey: luma only, with u and v at 0.
                if (uvIndex + 1 < nv21.length) {
                    // In NV21 the V byte comes first and U follows.
                    v = (nv21[uvIndex] & 0xff) - 128;
                    u = (nv21[uvIndex + 1] & 0xff) - 128;
                }
                // Each channel is clamped to 0..255 before summing, so the average stays in range.
                red += clamp(luma + 1.402 * v);
                green += clamp(luma - 0.344 * u - 0.714 * v);
                blue += clamp(luma + 1.772 * u);
                count++;
            }
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /**
     * Rounds to the nearest integer, then clamps it to 0..255.
     */
    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
