/*
 * Exercises the forgotten-password screen. The first test opens it from the sign-in link with a
 * saved username, which prefills the form, and expects a sent-notice dialog that finishes the
 * screen with RESULT_OK. The other tests cover the ways nothing is sent: a malformed email gives a
 * field error, no active network gives a warning, and a server failure gives an error dialog. In
 * the last two cases the send button is enabled again once the dialog closes.
 */
package com.weltatia.ks.m4.authenticate;

import static com.weltatia.ks.m4.authenticate.AuthTestSupport.click;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.content;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitFor;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForDialog;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotpwdActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs the server ready before the screen sends a request.
        AuthTestSupport.server();
    }

    @Test
    public void newPasswordIsRequestedFromTheSigninScreen() {
        // The username is stored before the sign-in screen is created, so the screen can carry it
        // into the forgotten-password form.
        AppSettings.putLogicString(RuntimeEnvironment.getApplication(), "USERNAME", "ann");
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        signin.forgotPasswordLink.performClick();
        ShadowActivity.IntentForResult started = waitForStart(signin, ForgotpwdActivity.class);
        // Request code 1 is the one the sign-in screen uses to start this screen.
        assertEquals(1, started.requestCode);

        ForgotpwdActivity forgot = Robolectric.buildActivity(ForgotpwdActivity.class, started.intent).setup().get();
        assertEquals("ann", forgot.txtUsername.getText().toString());
        forgot.txtEmail.setText("ann@example.com");
        forgot.btnNewPassword.performClick();
        MaterialDialog sent = waitForDialog();
        assertEquals("New password is sent to your email", content(sent));
        click(sent, DialogAction.POSITIVE);
        // Closing the notice both finishes the screen and sets RESULT_OK for the sign-in screen.
        assertTrue(forgot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
    }

    @Test
    public void badEmailOrNoNetworkSendsNothing() {
        // The screen is set up without the sign-in screen's intent, so the username is typed here
        // instead of prefilled.
        ForgotpwdActivity forgot = Robolectric.setupActivity(ForgotpwdActivity.class);
        forgot.txtUsername.setText("ann");
        // With no at sign the email check fails and sets the field error before any network check
        // or dialog.
        forgot.txtEmail.setText("ann.example.com");
        forgot.btnNewPassword.performClick();
        assertNotNull(forgot.txtEmail.getError());
        assertNull(ShadowDialog.getLatestDialog());

        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network sends the next press, now with a valid email, into the
        // connectivity check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        forgot.txtEmail.setText("ann@example.com");
        forgot.btnNewPassword.performClick();
        // The button is disabled as soon as the press is accepted, and is only enabled again after
        // the warning is dismissed.
        assertFalse(forgot.btnNewPassword.isEnabled());
        MaterialDialog warning = waitForDialog();
        assertTrue(content(warning).startsWith("Internet connection is not detected"));
        click(warning, DialogAction.POSITIVE);
        waitFor(() -> true);
        assertTrue(forgot.btnNewPassword.isEnabled());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void errorDialogClosedWithBackLetsTheUserSendAgain() throws Exception {
        // With the server unreachable, the request ends in the generic error dialog instead of the
        // sent notice.
        AuthTestSupport.server().setAvailable(false);
        ForgotpwdActivity forgot = Robolectric.setupActivity(ForgotpwdActivity.class);
        forgot.txtUsername.setText("ann");
        forgot.txtEmail.setText("ann@example.com");
        forgot.btnNewPassword.performClick();
        MaterialDialog error = waitForDialog();
        assertEquals("There is an error occurred. Please try once again", content(error));
        // Closing the dialog with Back instead of its button must still bring the send button
        // back.
        error.onBackPressed();
        waitFor(() -> true);
        assertTrue(forgot.btnNewPassword.isEnabled());
    }
}
