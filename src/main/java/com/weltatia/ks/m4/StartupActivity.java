/*
 * Runs the startup sequence before sign-in. It first checks the runtime permissions in
 * `permissions` one at a time, and pauses for the system prompt whenever one is missing. On
 * Android 11+ it then either sends official builds to the all-files-access settings screen, or, on
 * a first run, offers to import files from an earlier data folder through a folder picker. Every
 * path ends in `launchSignin`, which prepares the home folder and hands over to `SigninActivity`.
 * `currentPermissionIndex` is shared by `checkPermissionAt` and `onRequestPermissionsResult` so
 * the scan can resume after each prompt, and `onCreate` must finish building `permissions` before
 * the scan starts.
 */
package com.weltatia.ks.m4;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;

import com.weltatia.ks.connection.HttpsTrustManager;
import com.weltatia.ks.m4.authenticate.SigninActivity;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class StartupActivity extends AppCompatActivity {
    /**
     * Position in `permissions` of the permission being checked or prompted for.
     * `onRequestPermissionsResult` reads it to know where to continue.
     */
    private int currentPermissionIndex = 0;
    /**
     * Base list of 13 permissions. `onCreate` extends it by build type and API level before the
     * first check. For example, an official build on API 33 ends with 13 + 3 SMS + 3 Bluetooth + 0
     * extra - 2 legacy storage = 17 entries.
     */
    private String[] permissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Appended only when `Config.buildType` is "official".
     */
    private final String[] smsPermissions = new String[]{
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };

    /**
     * Appended on API 31 (S) and above.
     */
    private final String[] bluetoothPermissions = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Appended on API 33 and above; while empty, adding it leaves `permissions` unchanged.
     */
    private final String[] extraPermissions = new String[]{
            // Place android 13 permission here

    };

    /**
     * Removed from `permissions` on API 33 and above. `removeElements` drops one occurrence of
     * each, which matches the single copy in the base list.
     */
    private final String[] legacyStoragePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * File names that `importFiles` leaves in the source folder. While empty, every top-level file
     * is imported.
     */
    String[] skippedFiles = new String[]{
    };

    /**
     * Checks `permissions[idx]` and moves forward by recursion while each one is already granted.
     * It stops at the first missing one, requests it, and lets `onRequestPermissionsResult` resume
     * at the next index. Once idx passes the end, it picks the Android 11 follow-up step or goes
     * to sign-in.
     */
    private void checkPermissionAt(int idx) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Below API 23 permissions are granted at install time, so the scan is skipped entirely.
        if(currentAPIVersion < Build.VERSION_CODES.M)
        {
            Logger.debug("StartupActivity", "startup in case SDK version < 23");
            launchSignin();
        }
        else
        {
            // Stored before anything else so the asynchronous permission callback and the retry
            // dialog see the index that was actually requested.
            currentPermissionIndex = idx;
            if(idx >= permissions.length) {
                String verName = "11.4.0";
                // First run means the stored "VERSION_NAME" differs from verName. A fresh install
                // returns the default "", which gives true.
                boolean isFirstRun = !verName.equals(AppSettings.getLogicString(this, "VERSION_NAME", ""));
                Logger.debug("StartupActivity", "startup in case SDK version ( " + currentAPIVersion + ") >= 23");
                Logger.debug("StartupActivity", "isFirstRun=" + isFirstRun);
                // Official builds on API 30+ always take this branch, whatever isFirstRun is.
                // Because of the else-if, the import branch below is reached only by other build
                // types.
                if("official".equals(Config.buildType) && currentAPIVersion >= Build.VERSION_CODES.R) {
                    showDialog(
                        "Please enable 'All Files Access' permission for M11 application",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                                // Request code 169 is matched in `onActivityResult`, which goes on
                                // to sign-in whatever the user chose in settings.
                                startActivityForResult(intent, 169);
                            }
                        }
                    );
                }
                // android 11
                else if(currentAPIVersion >= Build.VERSION_CODES.R && isFirstRun) {
                    // Looks for an earlier data folder, first under public Documents and then
                    // under the storage root. When both exist, the Documents one wins.
                    File oldDataDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + Config.appDirName);
                    File newDataDir = new File(Environment.getExternalStorageDirectory() + Config.dataDirName);
                    File deviceDir;
                    if(oldDataDir.exists()) {
                        deviceDir = oldDataDir;
                    } else if(newDataDir.exists()){
                        deviceDir = newDataDir;
                    } else {
                        deviceDir = null;
                    }
                    if(deviceDir == null) {
                        // Nothing to import: the first run is over, go on to sign-in.
                        AppSettings.putLogicString(this, "VERSION_NAME", verName);
                        launchSignin();
                        return;
                    }
                    // A final copy is needed because the anonymous listener captures it.
                    final File oldDataDirFinal = deviceDir;
                    showDialog(
                        "Please import old project files after reinstall app",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.debug("StartupActivity", "startup: " + oldDataDirFinal.getPath() + ": exists=" + oldDataDirFinal.exists());
                                // The picker result arrives in `onActivityResult` under request
                                // code 999.
                                openFolderPicker(Uri.fromFile(oldDataDirFinal));
                                // Saved when OK is tapped, right after the picker is launched.
                                // Later starts therefore skip the import prompt even if the picker
                                // is cancelled.
                                AppSettings.putLogicString(StartupActivity.this, "VERSION_NAME", verName);
                            }
                        }
                    );
                }
                else
                {
                    launchSignin();
                }
            }
            else
            {
                Logger.debug("StartupActivity", "doRequestPermission: idx = " + currentPermissionIndex + ";Permission = " + permissions[currentPermissionIndex]);
                // Only one permission is requested at a time, with request code 0. The callback
                // can then treat `grantResults[0]` as the result for `currentPermissionIndex`.
                if (checkSelfPermission(permissions[currentPermissionIndex]) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("StartupActivity", "Permission Denied => requestPermissions ");
                    requestPermissions(new String[]{permissions[currentPermissionIndex]}, 0);
                } else {
                    Logger.debug("StartupActivity", "Permission Granted");
                    // Recursion depth is bounded by the number of consecutive already-granted
                    // permissions, at most `permissions.length`.
                    checkPermissionAt(currentPermissionIndex + 1);
                }
            }
        }
    }

    /**
     * Builds a message dialog with only an "OK" positive button, so listeners receive
     * `DialogInterface.BUTTON_POSITIVE` as `which`.
     */
    private void showDialog(String message, DialogInterface.OnClickListener yesListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(StartupActivity.this).setMessage(message).setPositiveButton("OK", yesListener).create();
        alertDialog.show();
    }

    /**
     * Common exit of every startup path: makes sure the home directory exists, fills it with
     * bundled assets, records the app version in `Config.productCode`, then opens sign-in.
     */
    private void launchSignin() {
        Logger.debug("StartupActivity", "startup");
        File userDir = FileUtils.getHomeDir();
        Logger.debug("StartupActivity", "startup: " + userDir.getPath() + ": exists=" + userDir.exists());
        if(!userDir.exists()) {
            userDir.mkdirs();
            // The media scan is run only when the folder was just created.
            MediaScannerConnection.scanFile(this, new String[] {userDir.toString()}, null, null);
        }
        // Runs on every launch, not only when the folder was just created.
        copyAssets(userDir);
        Config.productCode = Utils.getAppVersion(this);
        startActivity(new Intent(StartupActivity.this, SigninActivity.class));
        // Finishing this activity means Back from sign-in does not return to the permission flow.
        finish();
    }

    /**
     * Copies 10 audio files and 22 images from the APK assets into assetPath, keeping each asset's
     * file name as the target name.
     */
    public void copyAssets(File assetPath) {
        AssetManager assetManager = getAssets();
        // copying audios
        FileUtils.copyAssetIfMissing(assetManager, "audio1.mp3", "" + assetPath + File.separator + "audio1.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio2.mp3", "" + assetPath + File.separator + "audio2.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio3.mp3", "" + assetPath + File.separator + "audio3.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio4.mp3", "" + assetPath + File.separator + "audio4.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio5.mp3", "" + assetPath + File.separator + "audio5.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio6.mp3", "" + assetPath + File.separator + "audio6.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio7.mp3", "" + assetPath + File.separator + "audio7.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio8.mp3", "" + assetPath + File.separator + "audio8.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio9.mp3", "" + assetPath + File.separator + "audio9.mp3");
        FileUtils.copyAssetIfMissing(assetManager, "audio10.mp3", "" + assetPath + File.separator + "audio10.mp3");
        // copying images
        FileUtils.copyAssetIfMissing(assetManager, "bad.jpg", "" + assetPath + File.separator + "bad.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "cat.jpg", "" + assetPath + File.separator + "cat.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "chicken.jpg", "" + assetPath + File.separator + "chicken.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "cloudy.jpg", "" + assetPath + File.separator + "cloudy.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "cow.jpg", "" + assetPath + File.separator + "cow.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "danger.jpg", "" + assetPath + File.separator + "danger.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "duck.jpg", "" + assetPath + File.separator + "duck.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "elephant.jpg", "" + assetPath + File.separator + "elephant.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "false.jpg", "" + assetPath + File.separator + "false.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "frog.jpg", "" + assetPath + File.separator + "frog.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "goat.jpg", "" + assetPath + File.separator + "goat.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "good.jpg", "" + assetPath + File.separator + "good.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "horse.jpg", "" + assetPath + File.separator + "horse.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "monkey.jpg", "" + assetPath + File.separator + "monkey.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "normal.jpg", "" + assetPath + File.separator + "normal.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "rain.jpg", "" + assetPath + File.separator + "rain.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "siren.jpg", "" + assetPath + File.separator + "siren.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "smile.jpg", "" + assetPath + File.separator + "smile.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "sunny.jpg", "" + assetPath + File.separator + "sunny.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "tiger.jpg", "" + assetPath + File.separator + "tiger.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "true.jpg", "" + assetPath + File.separator + "true.jpg");
        FileUtils.copyAssetIfMissing(assetManager, "angry.jpg", "" + assetPath + File.separator + "angry.jpg");
    }

    /**
     * Moves every top-level file from the picked document tree into newDataDir. It copies the
     * bytes, then deletes the source document. Subfolders are skipped here; `onActivityResult`
     * handles the "simulator" folder with a second call.
     */
    public void importFiles(DocumentFile oldDataDir, File newDataDir) {
        // A null or missing source, such as a tree with no "simulator" child, just logs and
        // returns.
        if(oldDataDir != null && oldDataDir.exists() && oldDataDir.isDirectory()) {
            Logger.debug("StartupActivity", "importOldDataFile Input Folder: " + oldDataDir.getName());
        } else {
            Logger.debug("StartupActivity", "importOldDataFile skipped");
            return;
        }
        if(!newDataDir.exists()) {
            newDataDir.mkdirs();
        }
        // Files named in `skippedFiles` are left in the source folder and not copied.
        List skippedList = Arrays.asList(skippedFiles);
        for(DocumentFile file : oldDataDir.listFiles()) {
            Logger.debug("StartupActivity", "importOldDataFile found: " + file.getName());
            if(file.isDirectory()) {
                continue;
            }
            if(skippedList.contains(file.getName())) {
                continue;
            }
            try {
                // The target path is built from the name read before the rename, so the copy keeps
                // the original name without ".bak".
                String oldPath = newDataDir + File.separator + file.getName();
                file.renameTo(file.getName() + ".bak");
                Logger.debug("StartupActivity", "onActivityResult: REQUEST_SELECT_FOLDER: " + oldPath + " - " + file.getUri().getPath());
                File outFile = new File(oldPath);
                // Any existing target file is deleted first so the copy replaces it rather than
                // mixing with its old content.
                if(outFile.exists()) {
                    outFile.delete();
                }
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(oldPath));

                // Data is read in chunks of up to 1 MiB (1048576 bytes). For example, a 2.5 MiB
                // file takes at least three reads; each chunk goes through buf and is written out
                // in order, then buf is reset.
                int bufferSize = 1024 * 1024;
                InputStream in = getContentResolver().openInputStream(file.getUri());
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[bufferSize];
                int bytesRead;
                while((bytesRead = in.read(b, 0, bufferSize)) != -1) {
                    buf.write(b, 0, bytesRead);
                    Logger.debug("StartupActivity", "onActivityResult: REQUEST_SELECT_FOLDER: buffer size=" + buf.toByteArray().length);
                    out.write(buf.toByteArray());
                    buf.reset();
                }
                out.flush();
                out.close();
                // The source document is deleted only after the output was flushed and closed
                // without an exception.
                file.delete();
            } catch (Exception e) {
                Logger.error("StartupActivity", Utils.getStackTraceString(e));
                Toast.makeText(this, "Write to file failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Opens the system folder picker with read, write and persistable grants requested. The result
     * comes back to `onActivityResult` with code 999.
     */
    public void openFolderPicker(Uri startPath) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // `EXTRA_INITIAL_URI` is honoured only from API 26, so older devices open the picker at
        // its default location.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startPath);
        }
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Returning from app details settings (168): the scan restarts at index 0, since any
        // permission may have changed there.
        if(requestCode == 168) {
            currentPermissionIndex = 0;
            checkPermissionAt(currentPermissionIndex);
        }
        if(requestCode == 169) {
            Logger.debug("StartupActivity", "startup in case SDK version > 30 (onActivityResult) ");
            launchSignin();
        }
        // Folder picker result. A usable tree URI triggers the import into the home directory and
        // the simulator directory. Any result, including cancel, then continues to sign-in.
        if(requestCode == 999) {
            // Start import from old folder
            Logger.debug("StartupActivity", "onActivityResult: REQUEST_SELECT_FOLDER");
            if(resultCode == RESULT_OK && resultIntent != null) {
                // Get the Uri of the selected folder
                Uri uri = resultIntent.getData();
                Logger.debug("StartupActivity", "onActivityResult: REQUEST_SELECT_FOLDER: " + uri.getPath());
                DocumentFile oldDataDir = DocumentFile.fromTreeUri(this, uri);
                Utils.showProgress(StartupActivity.this, "Importing...");
                importFiles(oldDataDir, FileUtils.getHomeDir());
                // The "simulator" subfolder of the picked tree goes to a separate target. When it
                // is absent, `findFile` returns null and `importFiles` skips it.
                importFiles(oldDataDir.findFile("simulator"), FileUtils.getSimulatorDir());
                // Assets are copied again after the import, before the progress dialog is
                // dismissed.
                copyAssets(FileUtils.getHomeDir());
                Utils.dismissProgressDialog();
            }
            launchSignin();
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    /**
     * Builds the final permission list for this device and build type, clears a leftover
     * "is_running" flag, then either goes straight to sign-in on a restart or starts the
     * permission scan at index 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.weltatia.ks.customizabletasks.R.layout.activity_login);
        HttpsTrustManager.installTrustSettings();
        if("official".equals(Config.buildType)) {
            // allow SMS permission for official buildtype
            permissions = ArrayUtils.addAll(permissions, smsPermissions);
        }

        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.S) {
            // add android 12 permissions
            permissions = ArrayUtils.addAll(permissions, bluetoothPermissions);
        }
        if (currentAPIVersion >= Build.VERSION_CODES.TIRAMISU) {
            // add android 13 permissions
            permissions = ArrayUtils.addAll(permissions, extraPermissions);
            // remove android <13 permissions
            permissions = ArrayUtils.removeElements(permissions, legacyStoragePermissions);
        }

        // A stored "is_running" value of true is reset to false here at startup.
        if (isProgramRunning()) {
            AppSettings.putLogicBoolean(this, "is_running", false);
        }
        // When "IS_RESTART" is set, the permission scan and the Android 11 steps are skipped.
        if(isRestart(this)) {
            launchSignin();
        } else {
            checkPermissionAt(currentPermissionIndex);
        }
    }

    /**
     * Resumes the scan after a single-permission prompt. A grant moves to the next index. A denial
     * that still allows a rationale offers a retry of the same index. Otherwise it points the user
     * to the app settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionsToRequest, @NonNull int[] grantResults) {
        // An empty result leaves the index unchanged and shows nothing, so the scan does not
        // continue from this callback.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAt(currentPermissionIndex + 1);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsToRequest[0])) {
            showDialog(
                    "Permission " + permissionsToRequest[0] + " is required for this app",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // retry check
                                    checkPermissionAt(currentPermissionIndex);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    StartupActivity.this.finish();
                                    break;
                            }
                        }
                    }
            );
        } else {
            // With no rationale available, OK opens this app's details settings under request code
            // 168. Its return restarts the scan from index 0.
            showDialog(
                    "Go to settings and enable permissions",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i){

                                case DialogInterface.BUTTON_POSITIVE:
                                    Logger.debug("StartupActivity", "Go to settings and enable permissions");
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, 168);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    StartupActivity.this.finish();
                                    break;
                            }
                        }
                    }
            );
        }
    }

    /**
     * Static so other code can read the "IS_RESTART" setting with any Context. It defaults to
     * false when nothing is stored.
     */
    public static boolean isRestart(Context context) {
        return AppSettings.getLogicBoolean(context, "IS_RESTART", false);
    }

    /**
     * Reads the "is_running" setting, defaulting to false; `onCreate` uses it to decide whether to
     * reset the flag.
     */
    private boolean isProgramRunning() {
        return AppSettings.getLogicBoolean(this, "is_running", false);
    }
}
