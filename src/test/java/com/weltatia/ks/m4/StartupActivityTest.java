/*
 * Starts StartupActivity from the manifest's launcher intent and follows its startup flow in
 * several settings: every permission granted, the All Files Access prompt, a first run without old
 * data, an SDK before Android 11, and cancelled or denied permission requests. The tests that
 * change static values (Config fields, Build.VERSION.SDK_INT) put the old values back in finally,
 * so later tests see the originals even when an assertion fails.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.weltatia.ks.m4.authenticate.SigninActivity;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void grantEveryPermission() throws Exception {
        // Reads every permission the manifest requests and grants all of them, so the startup
        // flow's permission checks succeed.
        String[] requested = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);
    }

    /** Starts the launcher activity the way Android does, from the manifest's launcher intent. */
    private StartupActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher activity is not StartupActivity.
        assertEquals(StartupActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
    }

    private static void pressOk() {
        // The cast assumes the latest dialog is an appcompat AlertDialog and fails on any other
        // kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the test checks which screen comes next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started for a result, past the permission requests. */
    private static ShadowActivity.IntentForResult nextScreen(StartupActivity startup) {
        ShadowActivity.IntentForResult started;
        // A permission request is recorded as a started activity with the REQUEST_PERMISSIONS
        // action; these are skipped, and the first other start is returned, or null when none is
        // left.
        do {
            started = shadowOf(startup).getNextStartedActivityForResult();
        } while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction()));
        return started;
    }

    @Test
    public void startReachesTheSigninScreen() throws Exception {
        grantEveryPermission();
        StartupActivity startup = launch();

        // The official edition asks for All Files Access first.
        pressOk();
        ShadowActivity.IntentForResult settings = nextScreen(startup);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Answering the settings screen with RESULT_OK lets the startup flow go on to the sign-in
        // screen.
        shadowOf(startup).receiveResult(settings.intent, Activity.RESULT_OK, null);

        Intent signin = shadowOf(startup).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        assertTrue(startup.isFinishing());
        // Both files must exist in the home folder with some content once startup has run.
        assertTrue(new File(FileUtils.getHomeDir(), "audio10.mp3").length() > 0);
        assertTrue(new File(FileUtils.getHomeDir(), "angry.jpg").length() > 0);
    }

    @Test
    public void firstRunWithoutOldDataGoesOnToSignin() throws Exception {
        String edition = Config.buildType;
        boolean fileLog = Config.fileLogEnabled;
        // With an empty build type, no All Files Access prompt is answered here and sign-in is
        // expected to start straight away.
        Config.buildType = "";
        // File logging would make the app's own folder, which the first run takes for old data.
        Config.fileLogEnabled = false;
        try {
            grantEveryPermission();
            StartupActivity startup = launch();
            Intent signin = shadowOf(startup).getNextStartedActivity();
            assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
            // The first run must store "11.4.0" as VERSION_NAME in the app's settings.
            assertEquals("11.4.0", AppSettings.getLogicString(context, "VERSION_NAME", ""));
        } finally {
            Config.buildType = edition;
            Config.fileLogEnabled = fileLog;
        }
    }

    @Test
    public void officialBuildBeforeAndroid11GoesOnToSignin() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Q is Android 10, so the flow for SDKs before Android 11 is taken and sign-in starts
        // without the All Files Access step.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            grantEveryPermission();
            StartupActivity startup = launch();
            Intent signin = shadowOf(startup).getNextStartedActivity();
            assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cancelledPermissionRequestLeavesTheStartScreenOpen() {
        StartupActivity startup = launch();
        // Empty arrays stand for a permission request that was cancelled; the start screen must
        // stay open.
        startup.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertFalse(startup.isFinishing());
    }

    @Test
    public void permissionDeniedForGoodLeadsToTheAppSettings() {
        StartupActivity startup = launch();
        // The first permission the start screen asks for must be INTERNET.
        String asked = shadowOf(startup).getLastRequestedPermission().requestedPermissions[0];
        assertEquals(Manifest.permission.INTERNET, asked);
        startup.onRequestPermissionsResult(0, new String[]{asked}, new int[]{PackageManager.PERMISSION_DENIED});

        pressOk();
        // After OK on the dialog that follows the denial, the next screen must be the app's
        // details settings, started with request code 168.
        ShadowActivity.IntentForResult settings = nextScreen(startup);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(168, settings.requestCode);
    }
}
