package com.weltatia.ks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.weltatia.ks.customizabletasks.R;

import logicwebadmin.LogicWebAdminServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app the way Android does, from the manifest's
 * launcher intent, under Robolectric, with the REST stand-in server running. It acts as a user who
 * grants each permission the app asks for, accepts the All Files Access prompt and takes the
 * temporary login; it prints each screen it reaches and saves a screenshot of the last one to
 * target/start-screen.png (or the file named by -Dstart.screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server stops even when the run fails.
        LogicWebAdminServer server = LogicWebAdminServer.start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, as a real launch would.
        Activity activity = Robolectric.buildActivity(startupClass(launcher), launcher).setup().get();
        report(activity);

        // The user grants every permission the start screen asks for, one at a time.
        ShadowActivity startup = shadowOf(activity);
        ShadowActivity.PermissionsRequest request, answered = null;
        // The loop ends when no request is pending or the app made no new request after the last
        // answer (the same request comes back).
        while ((request = startup.getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            System.out.println("Permission asked: " + String.join(", ", request.requestedPermissions) + " -> granted");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
            // As the system does when it hands the answer back, the request is no longer pending.
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Idling lets the app react, possibly with its next request, before the loop checks
            // again.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The permission requests went out as intents to the system's permission screen.
        while (startup.getNextStartedActivityForResult() != null) {
            // Each such intent sits in both queues. Taking it from the plain queue too keeps
            // next() from seeing it as a screen.
            startup.getNextStartedActivity();
        }

        // The official edition then asks for All Files Access in the system settings.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A prompt that is missing or already closed is passed over.
        if (prompt instanceof AlertDialog && prompt.isShowing()) {
            System.out.println("Dialog: All Files Access prompt -> OK");
            ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult settings = startup.getNextStartedActivityForResult();
            if (settings != null) {
                startup.getNextStartedActivity();
                System.out.println("Screen: " + settings.intent.getAction() + " (system settings) -> back");
                // The answer is handed back as if the user returned from the settings screen.
                startup.receiveResult(settings.intent, Activity.RESULT_OK, null);
            }
        }

        activity = next(activity, startup.getNextStartedActivity());
        // On the sign-in screen the user takes the temporary login.
        View temporaryLogin = activity.findViewById(R.id.btn_temporary_login);
        // If the button is missing or hidden, the current screen stays the one shown.
        if (temporaryLogin != null && temporaryLogin.getVisibility() == View.VISIBLE) {
            System.out.println("Click: temporary login");
            temporaryLogin.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity = next(activity, shadowOf(activity).getNextStartedActivity());
        }
        screenshot(activity);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> startupClass(Intent intent) throws ClassNotFoundException {
        // This needs an explicit component, which the launcher intent and the app's own screen
        // intents carry.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Activity next(Activity current, Intent started) throws ClassNotFoundException {
        // Intents for other apps (system screens) are passed by; the next of this app's screens opens.
        while (started != null && started.getComponent() == null) {
            System.out.println("Intent to the system: " + started.getAction());
            started = shadowOf(current).getNextStartedActivity();
        }
        // If nothing of this app was started, the current screen stays.
        if (started == null) return current;
        Activity activity = Robolectric.buildActivity(startupClass(started), started).setup().get();
        report(activity);
        return activity;
    }

    private static void report(Activity activity) {
        // Pending main-thread work runs first, so the printed title is the final one.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size is fixed at 1080×1920 whatever screen Robolectric reports.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Areas the views leave undrawn come out white rather than transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        // The absolute form gives a bare file name a parent directory, so the directories can be
        // created.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
