/*
 * Records video and audio from the camera facing the requested way into a file in the home
 * directory, showing the picture on a full-screen surface. Recording starts when the surface is
 * created and stops when the surface is destroyed or the activity pauses. A pause also finishes
 * the activity, so a recording cannot resume. startRecording and stopRecording share the camera
 * and recorder fields, which are null when idle, so stopRecording may be called repeatedly.
 * Failures are logged, release whatever was opened and finish with RESULT_CANCELED.
 */
package com.weltatia.ks.m4.media;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

/**
 * Records a video from the chosen camera into <home>/<fileName>.mp4 until it is closed (the
 * program's "Video_Record = Off" finishes it). Extras: "fileName", "camera" (a
 * Camera.CameraInfo.CAMERA_FACING_* value), "isFlashOn".
 */
public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private Camera camera;
    private MediaRecorder recorder;
    private String fileName;
    private int facing;
    private boolean flashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        fileName = extras.getString("fileName", "video");
        facing = extras.getInt("camera", MediaService.cameraBack);
        flashOn = extras.getBoolean("isFlashOn", false);

        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startRecording(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording();
    }

    private void startRecording(SurfaceHolder holder) {
        // Guards against a second start if the surface is created again during a recording.
        if (recorder != null) {
            return;
        }
        camera = CameraPreview.openCamera(facing);
        if (camera == null) {
            Logger.error("VideoRecordActivity", "No camera facing " + facing);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Finds the first camera id with the requested facing, which is used only to choose
            // the camcorder profile; if none matches, id 0 is used.
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    cameraId = id;
                    break;
                }
            }
            if (flashOn) {
                Camera.Parameters params = camera.getParameters();
                // Torch mode keeps the light on for the whole recording.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
            }
            // The camera must be unlocked before MediaRecorder can take it over.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then profile, then output file and preview,
            // then prepare and start. A wrong order throws and lands in the catch below.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(MediaService.homePath(fileName, MediaService.VIDEO_EXTENSION));
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.error("VideoRecordActivity", Utils.getStackTraceString(e));
            // Releases a half-built recorder and the camera before finishing.
            stopRecording();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                // stop throws when nothing usable was recorded, as when it comes right after
                // start; the error is logged and release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
                Logger.error("VideoRecordActivity", Utils.getStackTraceString(e));
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // Takes the camera back from the recorder before releasing it.
                camera.reconnect();
            } catch (Exception e) {
                Logger.error("VideoRecordActivity", Utils.getStackTraceString(e));
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
        // Skips a second finish when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }
}
