/*
 * Keeps a program's RGB points in a JSON file and, with no screen of its own, samples the back
 * camera at those points. The constructor builds a DrawOnTop overlay sized from the file's
 * PointNumber, or else from the given count, and fills it from the file. startPreview then opens
 * the camera and feeds frames through a CameraColorPickerPreview, which reports each point's
 * colour to the overlay; in live mode, all colours are republished to MainActivity.comparedRgb at
 * the end of each frame. hide must follow startPreview to stop the frames and release the camera,
 * texture and views. The static load, save and publish helpers are shared with
 * ColorPickerActivity.
 */
package com.weltatia.ks.m4.media;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltatia.ks.m4.MainActivity;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * RGB points of a program. A points file (<home>/<name>.dat) holds "PointNumber", "ScreenWidth",
 * "ScreenHeight" and, for each point i, "RGB<i>" with x, y, color_r, color_g and color_b. A picker
 * made here compares without a screen of its own: it reads the back camera's colours at the
 * file's points into MainActivity.comparedRgb ("RGB<i>" with color_r, color_g, color_b) until it
 * is hidden.
 */
public class ColorPicker {
    /**
     * pointsFile appends this when a name lacks it; the check ignores case.
     */
    public static final String RGB_EXTENSION = ".dat";

    private final Activity activity;
    private final int mode;
    private final String fileName;
    private final boolean showPreview;
    private final DrawOnTop overlay;
    /**
     * The next four fields stay null until startPreview. previewFrame is set only with showPreview
     * and texture only without it, and hide clears each one it finds.
     */
    private CameraColorPickerPreview preview;
    private FrameLayout previewFrame;
    private SurfaceTexture texture;
    private Camera camera;

    private ColorPicker(Activity activity, int mode, int pointCount, String fileName, boolean showPreview) {
        this.activity = activity;
        this.mode = mode;
        this.fileName = fileName;
        this.showPreview = showPreview;
        JSONObject points = loadPoints(fileName);
        // The file's PointNumber wins over pointCount. For example, a file with PointNumber 4 and
        // a pointCount of 2 gives four points; pointCount is used only when there is no file or
        // the key is missing.
        overlay = new DrawOnTop(activity, points == null ? pointCount : points.optInt("PointNumber", pointCount));
        overlay.setMode(DrawOnTop.modeIdle);
        if (points != null) {
            overlay.loadFromJson(points);
        }
    }

    /**
     * A picker for the points of the file (pointCount when there is no file). With showPreview
     * the camera picture and the points are shown over the activity.
     */
    public static ColorPicker createWithFlag(Activity activity, int mode, int pointCount, String fileName,
                                             boolean showPreview) {
        return new ColorPicker(activity, mode, pointCount, fileName, showPreview);
    }

    public static File pointsFile(String fileName) {
        // Example: "red" becomes "red.dat", while "Red.DAT" stays as given because only a
        // lowercased copy is tested.
        String name = fileName.toLowerCase(Locale.US).endsWith(RGB_EXTENSION) ? fileName : fileName + RGB_EXTENSION;
        return new File(FileUtils.getRBGDir(), name);
    }

    /** The points file as JSON, or null when it is missing or unreadable. */
    public static JSONObject loadPoints(String fileName) {
        // A null or empty name counts as no file, which is how ColorPickerActivity's default empty
        // name ends up with no saved points.
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        File file = pointsFile(fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            // Reads the whole file as UTF-8. Any read or parse error is logged and reported as
            // null, the same as a missing file.
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.error("ColorPicker", Utils.getStackTraceString(e));
            return null;
        }
    }

    /** Writes the overlay's points, their colours and its screen size to the points file. */
    static JSONObject savePoints(String fileName, DrawOnTop overlay) throws IOException, JSONException {
        // The file is rebuilt from a new object on each save, so keys left from a larger earlier
        // point count are not kept.
        JSONObject json = new JSONObject();
        json.put("PointNumber", DrawOnTop.pointCount);
        // The overlay's current size is stored with the points, so places chosen at this size can
        // later be scaled to a camera frame.
        json.put("ScreenWidth", overlay.getWidth());
        json.put("ScreenHeight", overlay.getHeight());
        for (int i = 0; i < DrawOnTop.pointCount; i++) {
            Point point = overlay.getPointInRange(i);
            // Each RGB<i> entry is the colour object from colorJson with x and y added, e.g.
            // {"color_r":255,"color_g":0,"color_b":0,"x":120,"y":80}.
            JSONObject item = colorJson(overlay.getColor(i));
            item.put("x", point.x);
            item.put("y", point.y);
            json.put("RGB" + i, item);
        }
        // try-with-resources closes the stream even when the write fails, and the IOException
        // still reaches the caller.
        try (FileOutputStream out = new FileOutputStream(pointsFile(fileName))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The same JSON is returned so the caller can pass it on without reading the file back.
        return json;
    }

    /**
     * Splits an ARGB int into its three 0..255 channels; alpha is dropped.
     */
    static JSONObject colorJson(int color) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("color_r", Color.red(color));
        item.put("color_g", Color.green(color));
        item.put("color_b", Color.blue(color));
        return item;
    }

    /** Publishes the overlay's current colours as MainActivity.comparedRgb. */
    static void publishColors(DrawOnTop overlay) {
        try {
            // A new object is filled and then assigned, so comparedRgb is replaced whole rather
            // than edited key by key.
            JSONObject compared = new JSONObject();
            for (int i = 0; i < DrawOnTop.pointCount; i++) {
                compared.put("RGB" + i, colorJson(overlay.getColor(i)));
            }
            MainActivity.comparedRgb = compared;
        } catch (JSONException e) {
            Logger.error("ColorPicker", Utils.getStackTraceString(e));
        }
    }

    public void startPreview() {
        // Each call opens the back camera anew. If none can be opened, nothing else is set up and
        // hide has nothing to release.
        camera = CameraPreview.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            Logger.error("ColorPicker", "No back camera");
            return;
        }
        // The preview adds the overlay as its first listener, so by the time the listener below
        // hears a point, the overlay has already heard it.
        preview = new CameraColorPickerPreview(activity, overlay);
        preview.addOnColorSelectedListener(new CameraColorPickerPreview.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, int index) {
                // The preview reports points in index order, so the last index marks the end of a
                // frame and colours are published once per frame. If that last point is skipped
                // (null or negative x), nothing is published for that frame.
                if (index == DrawOnTop.pointCount - 1 && mode == ColorPickerActivity.MODE_LIVE) {
                    publishColors(overlay);
                }
            }
        });
        // With a visible preview, the CameraPreview surface callbacks start the picture once the
        // surface exists.
        if (showPreview) {
            previewFrame = new FrameLayout(activity);
            previewFrame.addView(preview);
            previewFrame.addView(overlay);
            activity.addContentView(previewFrame, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            preview.setCamera(camera);
        } else {
            try {
                // An offscreen texture gives the camera a target to preview into with no view on
                // screen, so frames still reach the preview callback.
                texture = new SurfaceTexture(0);
                camera.setPreviewTexture(texture);
                camera.setPreviewCallback(preview);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Logger.error("ColorPicker", Utils.getStackTraceString(e));
            }
        }
    }

    public void hide() {
        if (camera != null) {
            if (preview != null) {
                // Detaching first makes the preview stop the camera and drop it, so a later
                // surface callback cannot restart it.
                preview.setCamera(null);
            }
            // The callback is cleared before release, so no more frames reach the preview once the
            // camera is released.
            camera.setPreviewCallback(null);
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Logger.error("ColorPicker", Utils.getStackTraceString(e));
            }
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
        if (previewFrame != null) {
            ((ViewGroup) previewFrame.getParent()).removeView(previewFrame);
            previewFrame = null;
        }
    }
}
