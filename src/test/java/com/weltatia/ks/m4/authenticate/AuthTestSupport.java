package com.weltatia.ks.m4.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.connection.HttpsTrustManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import java.io.IOException;
import java.util.function.BooleanSupplier;

import logicwebadmin.LogicWebAdminServer;

/** Helpers shared by the sign-in screens' tests: the stand-in server and waiting for its replies. */
public final class AuthTestSupport {

    /**
     * No instances; only the static helpers below are used.
     */
    private AuthTestSupport() {
    }

    /** The running stand-in server, emptied, with the app's trust settings installed as at start. */
    public static LogicWebAdminServer server() throws IOException {
        LogicWebAdminServer server = LogicWebAdminServer.start();
        // Resetting right after start means a test never sees accounts, statuses or lists left by
        // an earlier test.
        server.reset();
        HttpsTrustManager.installTrustSettings();
        return server;
    }

    /** Opens the sign-in screen and signs in with the form. */
    public static SigninActivity passwordLogin(String username, String password) {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        signin.usernameInput.setText(username);
        signin.passwordInput.setText(password);
        signin.loginButton.performClick();
        return signin;
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Limit of 20 seconds, so a condition that never holds fails with "timed out" instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling comes before the check, so work already posted to the main thread counts.
            // waitFor(() -> true) therefore drains the main looper once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep gives background threads time to post replies before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity start (from any activity) and returns it with its request code. */
    public static ShadowActivity.IntentForResult waitForStart(Activity any) {
        ShadowActivity shadow = shadowOf(any);
        // Peek while waiting, then take below. Taking removes the start, so the next wait sees
        // only later starts.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    public static ShadowActivity.IntentForResult waitForStart(Activity any, Class<? extends Activity> activity) {
        ShadowActivity.IntentForResult started = waitForStart(any);
        // Compared by the fully qualified class name of the started component.
        assertEquals(activity.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The next activity start (from any activity) not yet taken, or null. */
    public static ShadowActivity.IntentForResult peekStarted(Activity any) {
        // Does not take the start. Null means nothing was started since the last take.
        return shadowOf(any).peekNextStartedActivityForResult();
    }

    /** Waits until a Material dialog other than the given one is showing, and returns it. */
    public static MaterialDialog waitForDialog(Dialog previous) {
        // Skipping the previous dialog keeps a still-showing earlier one from being returned
        // again. The isShowing check leaves out a dialog that was built but is not shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static MaterialDialog waitForDialog() {
        // Null equals no dialog, so any showing Material dialog qualifies.
        return waitForDialog(null);
    }

    public static String content(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    public static void click(MaterialDialog dialog, DialogAction which) {
        dialog.getActionButton(which).performClick();
    }

    public static Intent account(String name) {
        // Reply shaped like an account chooser's result; only the account name extra is set.
        return new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, name);
    }
}
