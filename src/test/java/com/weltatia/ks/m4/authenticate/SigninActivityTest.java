/*
 * Covers the sign-in screen's paths against the server held in the server field. These include
 * temporary login and its run counter, and password login storing the session, paid lists and
 * account provider. They also cover the reply statuses that lead to activation or an update
 * prompt, refusal of a wrong password, form validation, and the no-network and server-down cases.
 * Settings outlive a single screen, so several tests create a second sign-in screen to check
 * whether a stored session skips the form. Started screens are read back with waitForStart, and
 * their results are returned with receiveResult.
 */
package com.weltatia.ks.m4.authenticate;

import static com.weltatia.ks.m4.authenticate.AuthTestSupport.click;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.content;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.passwordLogin;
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
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.LogicActivity;
import com.weltatia.ks.utils.AppSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import logicwebadmin.LogicWebAdminServer;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    /**
     * Kept so tests can change what the server answers: paid lists, login status and whether it
     * can be reached.
     */
    private LogicWebAdminServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AuthTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void temporaryLoginOpensTheHomeScreen() {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        // The button shows while temporary runs are left; the next test sets the counter to zero
        // to hide it.
        assertEquals(View.VISIBLE, signin.temporaryLoginButton.getVisibility());
        signin.temporaryLoginButton.performClick();

        ShadowActivity.IntentForResult home = waitForStart(signin, LogicActivity.class);
        assertEquals(2, home.requestCode);
        // Temporary login stores a fixed username and a flag that marks the run as temporary.
        assertEquals("Temporary User", AppSettings.getLogicString(context, "USERNAME", ""));
        assertTrue(AppSettings.getEncryptedBoolean(context, "IS_TEMPORARY_LOGIN_RUN", false));
    }

    @Test
    public void temporaryLoginIsHiddenWhenNoRunsAreLeft() {
        // Zero runs left, written before the screen is created because the button's visibility is
        // set when the screen starts.
        AppSettings.putEncryptedInt(context, "TEMPORARY_LOGIN_RUN_COUNTER", 0);
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        assertEquals(View.GONE, signin.temporaryLoginButton.getVisibility());
    }

    @Test
    public void logoutFromTheHomeScreenReturnsToTheSigninForm() {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        signin.temporaryLoginButton.performClick();
        ShadowActivity.IntentForResult started = waitForStart(signin, LogicActivity.class);

        LogicActivity home = Robolectric.buildActivity(LogicActivity.class, started.intent).setup().get();
        // Logout finishes the home screen with RESULT_OK, and the test then delivers that result
        // to the sign-in screen.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_logout));
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        shadowOf(signin).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> true);

        // The session is gone, so a new sign-in screen shows its form instead of going home.
        signin = Robolectric.setupActivity(SigninActivity.class);
        waitFor(() -> true);
        // A null result shows the new screen started nothing on its own, so the stored session was
        // cleared by logout.
        assertNull(AuthTestSupport.peekStarted(signin));
    }

    @Test
    public void passwordLoginSavesTheSessionAndOpensTheHomeScreen() {
        SigninActivity signin = passwordLogin("ann", "secret1");

        ShadowActivity.IntentForResult home = waitForStart(signin, LogicActivity.class);
        assertEquals(2, home.requestCode);
        assertEquals("ann", AppSettings.getLogicString(context, "USERNAME", ""));
        // Only the presence of a token is checked, because its value comes from the server.
        assertFalse(AppSettings.getLogicString(context, "TOKEN", "").isEmpty());
        // With no paid lists set on the server, the enabled-command list is stored as an empty
        // JSON array.
        assertEquals("[]", AppSettings.getEncryptedString(context, "LIST_COMMAND_ENABLE", null));
        // Provider 0 marks a password account; the social sign-in tests expect 1 for Facebook and
        // 2 for Google.
        assertEquals(0, AppSettings.getLogicInt(context, "ACCOUNT_PROVIDER", -1));

        // The saved session signs in at the next start without the server.
        signin = Robolectric.setupActivity(SigninActivity.class);
        waitForStart(signin, LogicActivity.class);
    }

    @Test
    public void paidListsAreSavedAsTheServerGivesThem() throws Exception {
        // Both lists are stored as the same JSON text the server sent: one of command names, one
        // of numbers.
        server.setPaidLists(new org.json.JSONArray("[\"send_sms\"]"), new org.json.JSONArray("[7]"));
        SigninActivity signin = passwordLogin("ann", "secret1");
        waitForStart(signin, LogicActivity.class);
        assertEquals("[\"send_sms\"]", AppSettings.getEncryptedString(context, "LIST_COMMAND_ENABLE", null));
        assertEquals("[7]", AppSettings.getEncryptedString(context, "LIST_EXAMPLE_ENABLE", null));
    }

    @Test
    public void eachLoginReplyStatusTakesItsOwnWay() throws Exception {
        // Status 14 sends the user to the activation screen with request code 4, passing the login
        // request as a JSON extra that holds the username.
        server.setLoginStatus(14, "");
        SigninActivity signin = passwordLogin("ann", "secret1");
        ShadowActivity.IntentForResult activate = waitForStart(signin, ActivateOnlineActivity.class);
        assertEquals(4, activate.requestCode);
        assertEquals("ann", new JSONObject(activate.intent.getStringExtra("AuthRequestObj")).getString("username"));

        // Status 16 instead shows an update prompt, and closing that prompt leaves the login
        // button usable.
        server.setLoginStatus(16, "");
        signin = passwordLogin("ann", "secret1");
        MaterialDialog update = waitForDialog();
        assertTrue(content(update).contains("install the new version"));
        click(update, DialogAction.POSITIVE);
        assertTrue(signin.loginButton.isEnabled());
    }

    @Test
    public void wrongPasswordStaysOnTheFormWithTheRefusal() {
        // The first sign-in succeeds; the second press on the same screen sends a different
        // password, which the server refuses.
        SigninActivity signin = passwordLogin("ann", "secret1");
        waitForStart(signin, LogicActivity.class);
        signin.passwordInput.setText("secret2");
        signin.loginButton.performClick();
        MaterialDialog error = waitForDialog();
        assertEquals("Wrong username or password", content(error));
        click(error, DialogAction.POSITIVE);
        // The refused password is cleared from the field after the dialog closes.
        assertEquals("", signin.passwordInput.getText().toString());
        // Null here means the refused attempt started no further screen.
        assertNull(AuthTestSupport.peekStarted(signin));
    }

    @Test
    public void invalidFormSendsNothing() {
        // An empty username and a 3-character password both fail validation on the first press.
        SigninActivity signin = passwordLogin("", "abc");
        assertNotNull(signin.usernameInput.getError());
        assertNotNull(signin.passwordInput.getError());
        signin.usernameInput.setText("ann");
        // Eleven characters still fails the password check, while the now-filled username passes
        // and its error clears.
        signin.passwordInput.setText("abcdefghijk");
        signin.loginButton.performClick();
        assertNull(signin.usernameInput.getError());
        assertNotNull(signin.passwordInput.getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutNetworkTheLoginWarnsAndSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login is stopped by the connectivity warning before anything
        // reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SigninActivity signin = passwordLogin("ann", "secret1");
        MaterialDialog warning = waitForDialog();
        assertTrue(content(warning).startsWith("Internet connection is not detected"));
        click(warning, DialogAction.POSITIVE);
        assertTrue(signin.loginButton.isEnabled());
        // The default is the empty string, so an empty result means no token was stored.
        assertEquals("", AppSettings.getLogicString(context, "TOKEN", ""));
    }

    @Test
    public void serverDownOffersRetryAndTemporaryLogin() {
        // An unreachable server gives the down/busy dialog. Its negative button reads RETRY, and
        // its neutral button falls back to temporary login.
        server.setAvailable(false);
        SigninActivity signin = passwordLogin("ann", "secret1");
        MaterialDialog failure = waitForDialog();
        assertTrue(content(failure).startsWith("Server is down/busy"));
        assertEquals("RETRY", failure.getActionButton(DialogAction.NEGATIVE).getText().toString());

        // RETRY sends the form again; with the server back it signs in.
        server.setAvailable(true);
        // The password is typed again before RETRY, so the resent form carries it.
        signin.passwordInput.setText("secret1");
        click(failure, DialogAction.NEGATIVE);
        waitForStart(signin, LogicActivity.class);
        assertFalse(AppSettings.getLogicString(context, "TOKEN", "").isEmpty());

        server.setAvailable(false);
        signin = passwordLogin("bob", "secret2");
        // The earlier failure dialog is passed in so the wait is for the new dialog from this
        // attempt.
        failure = waitForDialog(failure);
        // The neutral button signs in as the temporary user instead of retrying.
        click(failure, DialogAction.NEUTRAL);
        waitForStart(signin, LogicActivity.class);
        assertEquals("Temporary User", AppSettings.getLogicString(context, "USERNAME", ""));
    }
}
