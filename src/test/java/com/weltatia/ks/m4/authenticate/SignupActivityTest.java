/*
 * Tests the sign-up form and provides two helpers that the social sign-in tests share. fillProfile
 * fills the profile fields through their widgets: date picker, gender drop-down, country and
 * state. It then ticks the agreement. confirm presses sign up, accepts the confirmation dialog and
 * waits for the screen to finish with RESULT_OK. The full test returns that result intent to the
 * sign-in screen, which signs in and stores the new username and email, while the other test
 * checks that bad fields only set layout errors.
 */
package com.weltatia.ks.m4.authenticate;

import static com.weltatia.ks.m4.authenticate.AuthTestSupport.click;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitFor;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForDialog;
import static com.weltatia.ks.m4.authenticate.AuthTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.CompletionInfo;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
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

import logicwebadmin.LogicWebAdminServer;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    private LogicWebAdminServer server;

    @Before
    public void setUp() throws Exception {
        server = AuthTestSupport.server();
    }

    /** Fills the fields every sign-up form has, the way a person does, and agrees. */
    static void fillProfile(SignupActivity signup) {
        signup.phoneInput.setText("0123456789");
        signup.birthdateInput.performClick();
        // The picker appears as a fragment after the click, so the helper waits until it is
        // attached before looking it up.
        waitFor(() -> signup.getSupportFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog picker = (DatePickerDialog) signup.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months count from zero in the picker, so month 0 is January, and pressing OK writes
        // 1990-01-05 into the field.
        picker.onDayOfMonthSelected(1990, 0, 5);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("1990-01-05", signup.birthdateInput.getText().toString());

        signup.genderSpinner.showDropDown();
        assertTrue(signup.genderSpinner.isPopupShowing());
        // An AutoCompleteTextView commits a completion only while its popup is showing, picking
        // the item at position 1, which is expected to be Female.
        signup.genderSpinner.onCommitCompletion(new CompletionInfo(1, 1, "Female"));
        assertEquals("Female", signup.genderSpinner.getText().toString());

        signup.countryInput.setText("Malaysia");
        // The state list is read after the country is typed, and 16 entries are expected for that
        // country.
        ListAdapter states = signup.stateInput.getAdapter();
        assertEquals(16, states.getCount());
        signup.stateInput.setText("Selangor");
        signup.companyInput.setText("Weltatia School");
        signup.agreeCheckBox.performClick();
        assertTrue(signup.signupButton.isEnabled());
    }

    /** Presses sign up and confirms; returns the confirmation dialog. */
    static MaterialDialog confirm(SignupActivity signup) {
        signup.signupButton.performClick();
        // The confirmation dialog comes before any result is set, and accepting it is what
        // finishes the screen.
        MaterialDialog confirm = waitForDialog();
        click(confirm, DialogAction.POSITIVE);
        // Finishing can follow the dialog callback, so the helper waits for it before reading the
        // result code.
        waitFor(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        return confirm;
    }

    @Test
    public void signupCreatesTheAccountAndSignsInWithIt() {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        signin.signupButton.performClick();
        ShadowActivity.IntentForResult started = waitForStart(signin, SignupActivity.class);
        // Request code 1000 starts plain sign-up; the Facebook and Google sign-up screens use 1001
        // and 1002.
        assertEquals(1000, started.requestCode);

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, started.intent).setup().get();
        signup.usernameInput.setText("ann_lee");
        signup.emailInput.setText("ann@example.com");
        signup.passwordInput.setText("secret1");
        signup.confirmPasswordInput.setText("secret1");
        fillProfile(signup);
        MaterialDialog confirm = confirm(signup);
        // The confirmation dialog shows the chosen username in its custom view.
        TextView shownName = confirm.getCustomView().findViewById(R.id.textViewUsername);
        assertEquals("ann_lee", shownName.getText().toString());
        // The new account's username goes back to the sign-in screen as the ssoId extra.
        assertEquals("ann_lee", shadowOf(signup).getResultIntent().getStringExtra("ssoId"));

        // Handing over the sign-up result intent is what lets the sign-in screen sign in and store
        // the username and email.
        shadowOf(signin).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
        waitForStart(signin, LogicActivity.class);
        assertEquals("ann_lee", AppSettings.getLogicString(RuntimeEnvironment.getApplication(), "USERNAME", ""));
        assertEquals("ann@example.com", AppSettings.getLogicString(RuntimeEnvironment.getApplication(), "EMAIL", ""));
    }

    @Test
    public void invalidFieldsKeepTheFormOpen() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        // The username has a space, the email has no domain, the passwords differ, and birthdate
        // and country are left empty. The agreement is ticked so that only field checks can stop
        // the press.
        signup.usernameInput.setText("a b");
        signup.emailInput.setText("ann@");
        signup.passwordInput.setText("secret1");
        signup.confirmPasswordInput.setText("secret2");
        signup.agreeCheckBox.performClick();
        signup.signupButton.performClick();

        assertEquals("Enter only alphabet, number and underscore", signup.usernameLayout.getError().toString());
        assertEquals("Enter a valid email address", signup.emailLayout.getError().toString());
        assertEquals("Enter same value with password", signup.confirmPasswordLayout.getError().toString());
        assertNotNull(signup.birthdateLayout.getError());
        assertNotNull(signup.countryLayout.getError());
        // Every error is reported on the one press, and no confirmation dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!signup.isFinishing());
    }
}
