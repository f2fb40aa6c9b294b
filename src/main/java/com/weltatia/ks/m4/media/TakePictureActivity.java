/*
 * Opens a camera by facing direction, shows its preview for a set time, captures one photo and
 * writes its bytes to a file in the home directory, then finishes with a result. onCreate reads
 * the extras and installs the preview view. onResume opens and configures the camera and schedules
 * the capture, and the capture callback hands the image bytes to savePicture, which sets the
 * result and finishes. onPause cancels a pending capture and releases the camera, so the camera
 * field is non-null only between onResume and onPause.
 */
package com.weltatia.ks.m4.media;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera for "previewTime" ms, takes a photo and saves it as <home>/<fileName>.
 * Extras: "previewTime" (ms), "fileName" (with its extension), "camera" (a
 * Camera.CameraInfo.CAMERA_FACING_* value), "isFlashOn". The result is RESULT_OK once the photo is
 * saved, RESULT_CANCELED when there is no such camera or the photo fails.
 */
public class TakePictureActivity extends Activity {
    /** Time the preview needs to start before the first photo. */
    private static final int PREVIEW_START_MILLIS = 500;

    private final Handler handler = new Handler();
    private CameraPreview preview;
    private Camera camera;
    private int previewTime;
    private String fileName;
    private int facing;
    private boolean flashOn;

    private final Runnable takePicture = new Runnable() {
        @Override
        public void run() {
            // The camera is null after onPause or a failed open, and the run then does nothing.
            if (camera == null) {
                return;
            }
            try {
                // The third callback receives the JPEG-encoded image; no shutter or raw callbacks
                // are set.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        savePicture(data);
                    }
                });
            } catch (RuntimeException e) {
                // A takePicture failure ends the activity at once as cancelled.
                Logger.error("TakePictureActivity", Utils.getStackTraceString(e));
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        previewTime = extras.getInt("previewTime", 0);
        fileName = extras.getString("fileName", "photo" + MediaService.PHOTO_EXTENSION);
        facing = extras.getInt("camera", MediaService.cameraBack);
        flashOn = extras.getBoolean("isFlashOn", false);

        preview = new CameraPreview(this, null, null);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = CameraPreview.openCamera(facing);
        if (camera == null) {
            Logger.error("TakePictureActivity", "No camera facing " + facing);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // A failure while setting flash is only logged, and the photo is still taken with the
            // camera's current flash mode.
            params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.error("TakePictureActivity", Utils.getStackTraceString(e));
        }
        preview.setCamera(camera);
        // The delay is the start-up time plus the requested preview: previewTime 2000 gives a
        // capture 2500 ms after resume.
        handler.postDelayed(takePicture, PREVIEW_START_MILLIS + previewTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a capture that has not fired yet; a later onResume schedules a new one with the
        // full delay.
        handler.removeCallbacks(takePicture);
        if (camera != null) {
            // The camera is detached from the preview before release, and nulling the field makes
            // any late run of the capture return early.
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    private void savePicture(byte[] data) {
        // An existing file with the same name is overwritten.
        File file = new File(FileUtils.getHomeDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            Logger.info("TakePictureActivity", "Saved photo: " + file.getPath());
            setResult(RESULT_OK);
        } catch (IOException e) {
            Logger.error("TakePictureActivity", Utils.getStackTraceString(e));
            setResult(RESULT_CANCELED);
        }
        // Finishes after either outcome, so each capture closes the activity.
        finish();
    }
}
