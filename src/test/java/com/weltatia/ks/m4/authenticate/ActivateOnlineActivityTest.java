/*
 * Tests the activation screen reached by signing in while the server answers the login with status
 * 14. Each test gets a reset LogicWebAdminServer. activationScreen signs in with a password and
 * builds ActivateOnlineActivity from the intent the sign-in screen started. The tests cover a
 * refused code, resending the code to the account's email, and going back while activation is
 * still in progress.
 */
package com.weltatia.ks.m4.authenticate;

import static com.weltatia.ks.m4.authenticate.AuthTestSupport.click;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.content;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitFor;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForDialog;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.service.RestAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import logicwebadmin.LogicWebAdminServer;

@RunWith(RobolectricTestRunner.class)
public class ActivateOnlineActivityTest {

    private LogicWebAdminServer server;

    @Before
    public void setUp() throws Exception {
        // Gives each test an emptied server, so accounts and statuses from earlier tests do not
        // carry over.
        server = AuthTestSupport.server();
    }

    /** Signs in while the server asks for activation, and opens the activation screen it leads to. */
    private ActivateOnlineActivity activationScreen(String username) {
        server.setLoginStatus(14, "");
        SigninActivity signin = AuthTestSupport.passwordLogin(username, "secret1");
        // Waits for the sign-in screen to start ActivateOnlineActivity; this fails if it starts a
        // different screen.
        return Robolectric.buildActivity(ActivateOnlineActivity.class,
                waitForStart(signin, ActivateOnlineActivity.class).intent).setup().get();
    }

    @Test
    public void activationCodeIsRefusedByTheServer() {
        ActivateOnlineActivity activate = activationScreen("ann");
        // The button stays disabled until the code has eight characters: seven leaves it off and
        // eight turns it on.
        assertFalse(activate.btnActivate.isEnabled());
        activate.editTextCode.setText("1234567");
        assertFalse(activate.btnActivate.isEnabled());
        activate.editTextCode.setText("12345678");
        assertTrue(activate.btnActivate.isEnabled());

        activate.btnActivate.performClick();
        MaterialDialog refusal = waitForDialog();
        assertEquals("The activation code is not valid", content(refusal));
        click(refusal, DialogAction.POSITIVE);
        // Confirming the refusal clears the code field and keeps the screen open, so the user can
        // try again.
        assertEquals("", activate.editTextCode.getText().toString());
        assertFalse(activate.isFinishing());
    }

    @Test
    public void resendCodeNamesTheAccountsEmail() {
        AtomicBoolean signedUp = new AtomicBoolean();
        ActivateOnlineActivity activate = activationScreen("ann");
        // Registers "ann" with an email first, so the server has an address to name when the code
        // is sent again.
        RestAPI.signUp(activate, "{\"ssoId\":\"ann\",\"password\":\"secret1\",\"email\":\"ann@example.com\"}",
                new RestAPI.APIInterface() {
                    @Override
                    public void onSuccess(Object data) {
                        signedUp.set(true);
                    }

                    @Override
                    public void onFailure(Object data) {
                    }

                    @Override
                    public void onWarning(Object data) {
                    }
                });
        // waitFor keeps running the main looper, which is where the sign-up callback arrives.
        waitFor(signedUp::get);

        activate.linkRequestCode.performClick();
        MaterialDialog sent = waitForDialog();
        // The confirmation must include the account's email address in parentheses.
        assertTrue(content(sent).contains("(ann@example.com)"));
    }

    @Test
    public void backWhileActivatingShowsNoErrorWhenTheRequestFails() {
        ActivateOnlineActivity activate = activationScreen("ann");
        // The server is switched off before the click, so the activation request fails, and back
        // is pressed while the request is still pending.
        server.setAvailable(false);
        activate.editTextCode.setText("12345678");
        activate.btnActivate.performClick();
        activate.onBackPressed();
        assertTrue(activate.isFinishing());

        // Waits until no progress dialog is showing, so the failed request has been handled before
        // the check below.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        // Once the screen has been left, the failure must not bring up an error dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }
}
