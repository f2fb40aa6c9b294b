/*
 * Runs Facebook and Google sign-in from the sign-in screen. Each helper presses a provider button
 * and checks the request code of the screen that opens. It then answers with RESULT_CANCELED when
 * given no account, or with an account intent otherwise. A cancelled answer leaves the form with
 * no session. An account the server does not know leads to that provider's sign-up screen,
 * prefilled from the account, which the shared sign-up helpers complete so the user is signed in
 * with a token and a provider number.
 */
package com.weltatia.ks.m4.authenticate;

import static com.weltatia.ks.m4.authenticate.AuthTestSupport.account;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitFor;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.weltatia.ks.m4.LogicActivity;
import com.weltatia.ks.utils.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Facebook and Google sign-in and sign-up, through their stand-ins and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SocialSigninTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server must be ready before any social login reaches it.
        AuthTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /** Presses the Facebook button and answers its login screen with the account. */
    private void facebookLogin(SigninActivity signin, String accountName) {
        signin.facebookLoginButton.performClick();
        // Called without a class, waitForStart returns the next started screen, which is the
        // provider's login screen here.
        ShadowActivity.IntentForResult login = waitForStart(signin);
        // The request code is pinned so a change in how the login screen is started fails here.
        assertEquals(64206, login.requestCode);
        // A null account name means the user backed out, so the reply is RESULT_CANCELED with no
        // data.
        shadowOf(signin).receiveResult(login.intent, accountName == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                accountName == null ? null : account(accountName));
    }

    /** Presses the Google button and answers its account chooser with the account. */
    private void googleLogin(SigninActivity signin, String accountName) {
        ((ViewGroup) signin.googleLoginButton).getChildAt(0).performClick();
        // The click above goes to the first child because the Google button is a view group whose
        // child opens the account chooser.
        ShadowActivity.IntentForResult chooser = waitForStart(signin);
        assertEquals(9001, chooser.requestCode);
        shadowOf(signin).receiveResult(chooser.intent, accountName == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                accountName == null ? null : account(accountName));
    }

    @Test
    public void cancelledSocialLoginsStayOnTheForm() {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        facebookLogin(signin, null);
        googleLogin(signin, null);
        // Lets queued work from both replies run before checking that nothing was started.
        waitFor(() -> true);
        assertNull(AuthTestSupport.peekStarted(signin));
        assertEquals("", AppSettings.getLogicString(context, "TOKEN", ""));
    }

    @Test
    public void unregisteredFacebookAccountSignsUpAndThenIn() {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        facebookLogin(signin, "ann@example.com");
        ShadowActivity.IntentForResult started = waitForStart(signin, FacebookSignupActivity.class);
        // Request code 1001 is the Facebook sign-up code, apart from 1002 for Google and 1000 for
        // plain sign-up.
        assertEquals(1001, started.requestCode);

        FacebookSignupActivity signup = Robolectric.buildActivity(FacebookSignupActivity.class, started.intent).setup().get();
        // The display name is filled in after the screen is created, so the test waits for it
        // before reading it.
        waitFor(() -> signup.displayNameInput.length() > 0);
        assertEquals("ann", signup.displayNameInput.getText().toString());
        assertEquals("ann@example.com", signup.emailInput.getText().toString());
        // The typed name replaces the prefilled one and is the one stored as the display name.
        signup.displayNameInput.setText("Ann Lee");
        SignupActivityTest.fillProfile(signup);
        SignupActivityTest.confirm(signup);

        shadowOf(signin).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
        waitForStart(signin, LogicActivity.class);
        assertEquals("Ann Lee", AppSettings.getLogicString(context, "DISPLAYNAME", ""));
        // Provider 1 marks a Facebook account, against 0 for password and 2 for Google.
        assertEquals(1, AppSettings.getLogicInt(context, "ACCOUNT_PROVIDER", -1));
        assertFalse(AppSettings.getLogicString(context, "TOKEN", "").isEmpty());
    }

    @Test
    public void unregisteredGoogleAccountSignsUpAndThenIn() {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        googleLogin(signin, "bob@example.com");
        ShadowActivity.IntentForResult started = waitForStart(signin, GoogleSignupActivity.class);
        assertEquals(1002, started.requestCode);

        GoogleSignupActivity signup = Robolectric.buildActivity(GoogleSignupActivity.class, started.intent).setup().get();
        // Unlike the Facebook form, the Google form is already prefilled when setup returns, so no
        // wait is needed.
        assertEquals("bob", signup.displayNameInput.getText().toString());
        assertEquals("bob@example.com", signup.emailInput.getText().toString());
        SignupActivityTest.fillProfile(signup);
        SignupActivityTest.confirm(signup);

        shadowOf(signin).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
        waitForStart(signin, LogicActivity.class);
        // The prefilled name was left as it was, so it becomes the stored display name.
        assertEquals("bob", AppSettings.getLogicString(context, "DISPLAYNAME", ""));
        assertEquals(2, AppSettings.getLogicInt(context, "ACCOUNT_PROVIDER", -1));
        assertFalse(AppSettings.getLogicString(context, "TOKEN", "").isEmpty());
    }
}
