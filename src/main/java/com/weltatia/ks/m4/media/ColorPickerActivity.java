/*
 * Runs the back camera full screen under a DrawOnTop overlay, in one of two modes chosen by the
 * "mode" extra. onCreate loads any saved points and builds the overlay and a
 * CameraColorPickerPreview that reports each point's colour to it. It then adds either a live
 * listener that publishes the colours or a Save button that writes the points file and returns it
 * as the result. The camera is opened in onResume and released in onPause, so it is held only
 * while the screen is in front.
 */
package com.weltatia.ks.m4.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import org.json.JSONObject;

/**
 * The back camera with RGB points over it. MODE_CAPTURE (RGB_Pick): the user places "pointNumber"
 * points and saves them with their colours into the points file "rgbFileName"; the result is
 * RESULT_OK with the saved JSON in "pointsLocation". MODE_LIVE (RGB_Compare): shows the file's
 * points and keeps MainActivity.comparedRgb at the colours under them until the program closes
 * the screen. The screen is landscape, as the back camera's frames are, so a point's place on
 * the screen scales straight to its place in a frame.
 */
public class ColorPickerActivity extends Activity {
    /**
     * Sent as the "mode" extra. Any value other than MODE_LIVE gets the capture screen, and
     * ColorPicker checks MODE_LIVE too before publishing colours.
     */
    public static final int MODE_CAPTURE = 1;
    public static final int MODE_LIVE = 2;

    private int mode;
    private String rgbFileName;
    private DrawOnTop overlay;
    private CameraColorPickerPreview preview;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // Without a mode extra, the screen captures.
        mode = intent.getIntExtra("mode", MODE_CAPTURE);
        rgbFileName = intent.getStringExtra("rgbFileName");
        // An empty name makes loadPoints return null, so the screen then starts without saved
        // points.
        if (rgbFileName == null) {
            rgbFileName = "";
        }

        JSONObject saved = ColorPicker.loadPoints(rgbFileName);
        // In capture mode the caller's count is kept even when a file exists, while the file's
        // saved places are still loaded below.
        int pointNumber = intent.getIntExtra("pointNumber", 1);
        if (mode == MODE_LIVE && saved != null) {
            pointNumber = saved.optInt("PointNumber", pointNumber);
        }
        overlay = new DrawOnTop(this, pointNumber);
        if (saved != null) {
            overlay.loadFromJson(saved);
        }
        preview = new CameraColorPickerPreview(this, overlay);
        preview.setId(R.id.color_picker_preview);

        FrameLayout root = new FrameLayout(this);
        // The preview is added before the overlay, so the FrameLayout draws the points above the
        // camera picture.
        root.addView(preview);
        root.addView(overlay);
        if (mode == MODE_LIVE) {
            overlay.setMode(DrawOnTop.modeIdle);
            preview.addOnColorSelectedListener(new CameraColorPickerPreview.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color, int index) {
                    // The preview reports points in index order, so at the last index the overlay
                    // has heard every point of this frame and the whole set is published once per
                    // frame.
                    if (index == DrawOnTop.pointCount - 1) {
                        ColorPicker.publishColors(overlay);
                    }
                }
            });
        } else {
            Button save = new Button(this);
            save.setId(R.id.color_picker_save);
            save.setText("Save");
            save.setTextColor(Color.BLACK);
            save.setBackgroundColor(Color.parseColor("#FFA500"));
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePoints();
                }
            });
            // The button is added last, so it sits above the points, at the bottom centre.
            root.addView(save, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            // This runs on every layout, so a resize moves the centre to the overlay's new middle.
            overlay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // New points are spread around the middle; placed ones stay.
                    overlay.setHoleCenter(new Point((right - left) / 2, (bottom - top) / 2));
                }
            });
        }
        setContentView(root);
    }

    private void savePoints() {
        try {
            // savePoints overwrites the file and returns its JSON, which the caller receives as a
            // string in "pointsLocation".
            JSONObject json = ColorPicker.savePoints(rgbFileName, overlay);
            Intent result = new Intent();
            result.putExtra("pointsLocation", json.toString());
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Logger.error("ColorPickerActivity", Utils.getStackTraceString(e));
            // Any failure, whether JSON or I/O, ends the screen as cancelled, with no extras.
            setResult(RESULT_CANCELED);
        }
        // The screen closes after either result.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on every resume because onPause releases it. Without a back camera,
        // the screen closes as cancelled.
        camera = CameraPreview.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            Logger.error("ColorPickerActivity", "No back camera");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // setCamera sets the preview callback now and starts the picture once the surface exists.
        preview.setCamera(camera);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Detaching first lets the preview stop the picture. The callback is then cleared so
            // no frame arrives after release.
            preview.setCamera(null);
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
