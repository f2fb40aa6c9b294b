package com.weltatia.ks.m4.media;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.io.IOException;

/**
 * Shows a camera's preview. Frames go to the preview callback from the moment a camera is set;
 * the picture appears once the surface is ready, with autofocus started through the autofocus
 * callback. Either callback may be null.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;
    private Camera camera;
    private boolean surfaceReady;

    /**
     * Either callback may be null; a subclass may instead supply frames through
     * getPreviewCallback.
     */
    public CameraPreview(Context context, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // The preview starts only after surfaceCreated, so the view must be registered for surface
        // events.
        getHolder().addCallback(this);
    }

    /** Where the frames go; a subclass that reads the frames itself returns itself. */
    protected Camera.PreviewCallback getPreviewCallback() {
        // Code here calls this method rather than reading the field, so an override takes effect.
        return previewCallback;
    }

    /**
     * Opens the first camera that faces the given way (Camera.CameraInfo.CAMERA_FACING_*), or
     * returns null when there is none or it cannot be opened.
     */
    public static Camera openCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first camera with a matching facing is tried. If it fails to open, null is
        // returned and later cameras are not tried.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(id);
                } catch (RuntimeException e) {
                    Logger.error("CameraPreview", Utils.getStackTraceString(e));
                    return null;
                }
            }
        }
        return null;
    }

    /** Sets the camera to show, or null to stop showing one (the caller releases it). */
    public void setCamera(Camera camera) {
        // Only the old camera's preview is stopped; releasing it stays with the caller.
        if (this.camera != null && this.camera != camera) {
            stopPreview();
        }
        this.camera = camera;
        if (camera != null) {
            // The callback is installed at once, whether or not the surface is ready yet.
            if (getPreviewCallback() != null) {
                camera.setPreviewCallback(getPreviewCallback());
            }
            // Without a surface, surfaceCreated starts the preview later.
            if (surfaceReady) {
                startPreview();
            }
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            // The callback is reinstalled on every start, so one cleared on the camera in between
            // is restored.
            if (getPreviewCallback() != null) {
                camera.setPreviewCallback(getPreviewCallback());
            }
            camera.startPreview();
            if (autoFocusCallback != null) {
                // autoFocus needs a running preview, so it comes after startPreview.
                camera.autoFocus(autoFocusCallback);
            }
        } catch (IOException | RuntimeException e) {
            Logger.error("CameraPreview", Utils.getStackTraceString(e));
        }
    }

    private void stopPreview() {
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Logger.error("CameraPreview", Utils.getStackTraceString(e));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarting applies the new surface size or format.
        if (camera != null) {
            stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared first, so a setCamera call from now on does not start on a destroyed
        // surface.
        surfaceReady = false;
        if (camera != null) {
            stopPreview();
        }
    }
}
