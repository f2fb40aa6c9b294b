/*
 * Runs a full-screen camera screen that decodes barcodes with ZBar and returns the first non-empty
 * decoded text to the caller. onCreate checks for a camera, configures the scanner from intent
 * extras and installs a CameraPreview built with this activity and the autofocus callback.
 * onResume opens the camera, sets the torch from the "isFlashOn" extra, attaches the camera to the
 * preview and takes the wake lock, and onPause undoes each of these. Frames reaching
 * onPreviewFrame are scanned; a hit stops the preview, and finishWithResult beeps twice before
 * returning RESULT_OK with "SCAN_RESULT" and "SCAN_RESULT_TYPE". Leaving the screen in onStop ends
 * it as cancelled.
 */
package com.weltatia.ks.m4.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.media.CameraPreview;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, ZBarConstants {

    /**
     * Built in configureScanner during onCreate; onPreviewFrame reads it, so it must exist before
     * any frame arrives.
     */
    private ImageScanner scanner;
    private CameraPreview cameraPreview;
    /**
     * Opened in onResume and set back to null in onPause, so it is non-null only between those two
     * calls.
     */
    private Camera camera;

    private Handler handler;
    /**
     * Gates the autofocus loop; it is cleared on a successful scan or on pause so that a pending
     * autofocusRunnable does nothing.
     */
    private boolean scanning = true;

    PowerManager powerManager;
    /**
     * Created in onCreate, acquired in onResume and released in onPause; the isHeld checks keep
     * acquire and release paired across repeated resume and pause cycles.
     */
    PowerManager.WakeLock wakeLock ;

    /**
     * Read once in onCreate and applied each time onResume opens the camera; a missing key reads
     * as false.
     */
    boolean flashOn;

    /**
     * Plays the beep on a background thread, then sets the result and finishes on the UI thread in
     * onPostExecute, so the activity closes only after both beeps. The symbol supplies the type,
     * and s supplies the already checked non-empty text.
     */
    private void finishWithResult(Context context, Symbol scanResult, final String s) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Two beeps in a row; each waits for the clip length plus 20 ms before releasing
                // its player, so a 300 ms beep holds for 320 ms.
                for (int i = 0; i < 2; i++) {
                    MediaPlayer mp = MediaPlayer.create(context, R.raw.beep);
                    mp.start();
                    try {
                        Thread.sleep(mp.getDuration() + 20);
                        mp.release();
                    } catch (InterruptedException e) {
                        Logger.error("ZBarScannerActivity", Utils.getStackTraceString(e));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // Deliver the result once the beeps have played
                Intent resultIntent = new Intent();
                resultIntent.putExtra("SCAN_RESULT", s);
                resultIntent.putExtra("SCAN_RESULT_TYPE", scanResult.getType());
                // The result has to be set before finish() so the caller receives it with the
                // extras.
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        };
        asyncTask.execute();
    }

    /**
     * The result is RESULT_CANCELED; the reason travels in "ERROR_INFO".
     */
    public void finishCameraUnavailable() {
        Intent in = new Intent();
        in.putExtra("ERROR_INFO", "Camera unavailable");
        setResult(RESULT_CANCELED, in);
        finish();
    }

    public boolean hasCamera() {
        // Reports whether the device declares a back-facing camera, which is what FEATURE_CAMERA
        // covers.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Creates a fresh ImageScanner and applies the density and symbology settings from the
     * launching intent.
     */
    public void configureScanner() {
        scanner = new ImageScanner();

        // A density of 3 makes ZBar scan every third pixel row and column, which trades some
        // detection for speed.
        scanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

        // When "SCAN_MODES" is present, every symbology is first turned off and only the listed
        // ones are turned back on, so an empty array enables none. When the extra is absent,
        // ZBar's defaults stay in effect.
        int[] modes = getIntent().getIntArrayExtra("SCAN_MODES");
        if (modes != null) {
            scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
            for (int mode : modes) {
                scanner.setConfig(mode, Config.ENABLE, 1);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // The wake lock is created before the camera check because onPause calls wakeLock.isHeld()
        // unconditionally, even when onCreate finishes early.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "whatever");

        super.onCreate(savedInstanceState);

        if (!hasCamera()) {
            finishCameraUnavailable();
            return;
        }

        // Window features must be requested before setContentView, so this has to stay ahead of
        // the preview setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        handler = new Handler();

        Bundle extras = getIntent().getExtras();
        flashOn = extras.getBoolean("isFlashOn");
        // instantiate ZBar Scanner
        configureScanner();

        // The preview receives this activity and the autofocus callback here, but no camera yet;
        // onResume attaches the camera once it is open.
        cameraPreview = new CameraPreview(this, this, autoFocusCallback);
        setContentView(cameraPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Teardown order: detach the preview, stop autofocus, and clear the frame callback before
        // stopping and releasing, so no frame reaches onPreviewFrame after release. Nulling camera
        // and clearing scanning also make any queued autofocusRunnable a no-op.
        if (camera != null) {
            cameraPreview.setCamera(null);
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            scanning = false;
            camera = null;
        }
    }

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire up to a second after it was posted, possibly after pause or a
            // scan hit, so both conditions are checked here.
            if (camera != null && scanning) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus attempt, successful or not, schedules the next one a second
            // later, which gives a continuous refocus loop while scanning lasts.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size comes from the live parameters; the leading width×height bytes of the
        // frame, the luminance plane in the default NV21 preview format, are read as Y800
        // grayscale.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        Image image = new Image(size.width, size.height, "Y800");
        image.setData(data);
        int result = scanner.scanImage(image);
        // A non-zero result stops autofocus, frame delivery and the preview at once, so further
        // frames cannot trigger a second result.
        if (result != 0) {
            this.camera.cancelAutoFocus();
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            scanning = false;
            SymbolSet syms = scanner.getResults();
            // Symbols with empty data are skipped; the first symbol with text is returned, and the
            // loop stops there so that finishWithResult runs only once.
            for (Symbol sym : syms) {

                String s = sym.getData();
                if (!TextUtils.isEmpty(s)) {
                    finishWithResult(this, sym, s);
                    break;
                } else {
                    continue;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Camera.open() throws a RuntimeException when the camera is busy and returns null when
        // there is no back camera; both cases end as "Camera unavailable".
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finishCameraUnavailable();
            return;
        }

        // The torch is set explicitly either on or off, so the state always follows the extra,
        // even on a reopened camera.
        if (flashOn) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
        } else {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        }

        // The camera is attached only after its flash parameters are applied.
        cameraPreview.setCamera(camera);

        // Re-enables the autofocus loop that onPause switched off.
        scanning = true;
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        // Whenever the screen stops being visible, the scan ends as cancelled instead of staying
        // in the back stack.
        setResult(RESULT_CANCELED);
        finish();
        super.onStop();
    }
}
