/*
 * Drives the password-change screen through Robolectric against the server prepared in setUp. The
 * main test walks the whole chain. A password sign-in opens the home screen, and that screen's
 * change-password menu item makes the sign-in screen start the change screen with the username. A
 * wrong current password is refused in a dialog, while the right one succeeds and empties the
 * stored token. The submit helper builds the form directly with a username extra for the
 * validation tests, which expect inline layout errors and no dialog.
 */
package com.weltatia.ks.m4.authenticate;

import static com.weltatia.ks.m4.authenticate.AuthTestSupport.click;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.content;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitFor;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForDialog;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.LogicActivity;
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
public class ChangepwdActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs the server from AuthTestSupport before any screen sends a request. The
        // returned handle is not kept because no test here changes what the server answers.
        AuthTestSupport.server();
    }

    @Test
    public void passwordChangeFromTheHomeScreenEndsTheSession() {
        SigninActivity signin = AuthTestSupport.passwordLogin("ann", "secret1");
        // The home screen is started for a result, so its result code can later be handed back to
        // the sign-in screen together with this same intent.
        ShadowActivity.IntentForResult home = waitForStart(signin, LogicActivity.class);

        LogicActivity logic = Robolectric.buildActivity(LogicActivity.class, home.intent).setup().get();
        // Picking the menu item only sets the home screen's result. The test delivers that result
        // to the sign-in screen itself, and that delivery is what makes the sign-in screen start
        // the change screen.
        assertTrue(shadowOf(logic).clickMenuItem(R.id.action_change_password));
        shadowOf(signin).receiveResult(home.intent, shadowOf(logic).getResultCode(), null);
        ShadowActivity.IntentForResult started = waitForStart(signin, ChangepwdActivity.class);
        // Request code 3 is the one the sign-in screen uses for the change screen, and the
        // username extra carries the signed-in user.
        assertEquals(3, started.requestCode);
        assertEquals("ann", started.intent.getStringExtra("username"));

        ChangepwdActivity change = Robolectric.buildActivity(ChangepwdActivity.class, started.intent).setup().get();
        change.txtCurrentPassword.setText("wrong1");
        change.txtNewPassword.setText("secret2");
        change.txtConfirmNewPassword.setText("secret2");
        change.btnChangePassword.performClick();
        MaterialDialog refused = waitForDialog();
        assertEquals("Wrong current password", content(refused));
        // Dismissing the refusal must enable the button again, so the user can retry without
        // reopening the screen.
        click(refused, DialogAction.POSITIVE);
        assertTrue(change.btnChangePassword.isEnabled());

        // Only the current password is retyped; the new and confirm fields still hold the values
        // entered above.
        change.txtCurrentPassword.setText("secret1");
        change.btnChangePassword.performClick();
        // The refusal dialog is passed in so the wait is for a newer dialog rather than the one
        // already seen.
        MaterialDialog changed = waitForDialog(refused);
        assertTrue(content(changed).startsWith("The password is changed."));
        click(changed, DialogAction.POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // A successful change stores an empty token, so the session ends and the next start has
        // nothing to sign in with.
        assertEquals("", AppSettings.getLogicString(RuntimeEnvironment.getApplication(), "TOKEN", null));

        // Back on the sign-in form, nothing signs in again until the user does.
        shadowOf(signin).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The always-true condition gives queued work a chance to run before peekStarted checks
        // that no new screen was started.
        waitFor(() -> true);
        assertNull(AuthTestSupport.peekStarted(signin));
    }

    /** Opens the form for ann, fills it in and presses Change Password. */
    private static ChangepwdActivity submit(String current, String newPassword, String confirm) {
        // The intent carries only the username, as the sign-in screen sends it, and setup runs the
        // lifecycle so the fields exist before they are filled.
        ChangepwdActivity change = Robolectric.buildActivity(ChangepwdActivity.class,
                new android.content.Intent().putExtra("username", "ann")).setup().get();
        change.txtCurrentPassword.setText(current);
        change.txtNewPassword.setText(newPassword);
        change.txtConfirmNewPassword.setText(confirm);
        change.btnChangePassword.performClick();
        return change;
    }

    @Test
    public void newPasswordMustDifferAndBeConfirmed() {
        ChangepwdActivity change = submit("secret1", "secret1", "secret2");
        // One press runs both checks: a new password equal to the current one and a confirmation
        // that differs from it each set their own layout error.
        assertEquals("enter difference value with current password", change.layoutNewPassword.getError().toString());
        assertEquals("enter same value with new password", change.layoutConfirmNewPassword.getError().toString());
        // Field errors stop the request before any dialog appears, and the screen stays open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(change.isFinishing());
    }

    @Test
    public void tooShortNewPasswordShowsTheLengthError() {
        ChangepwdActivity change = submit("secret1", "ab", "ab");
        // Two characters is below the 4-character minimum in the message, and the confirmation
        // field reports the same length error even though it matches.
        assertEquals("between 4 and 10 alphanumeric characters", change.layoutNewPassword.getError().toString());
        assertEquals("between 4 and 10 alphanumeric characters", change.layoutConfirmNewPassword.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
