/*
 * Sign-up screen for Google accounts, built on SignupActivity. After the parent's setup, onCreate
 * sets accountProvider, hides the username and password inputs, shows the display name input and
 * fills the fields from the last signed-in Google account. The validation overrides skip the
 * password checks and require a display name.
 */
package com.weltatia.ks.m4.authenticate;

import android.os.Bundle;
import android.view.View;

import com.weltatia.ks.customizabletasks.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleSignupActivity extends SignupActivity {

    /**
     * The account id becomes the username, which stays in the now hidden username field.
     */
    private void populateFromAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        String username = account.getId();
        String displayName = account.getDisplayName();
        String email = account.getEmail();

        usernameInput.setText(username);
        displayNameInput.setText(displayName);
        emailInput.setText(email);
    }

    @Override
    public boolean validateOptional(View view) {
        boolean valid = true;

        //Validate required field displayName
        if (displayNameLayout.getError() != null || (view == null || view.getId() == R.id.input_display_name)) {
            if (displayNameInput.getText().toString().isEmpty()) {
                displayNameLayout.setError("This field can not be blank");
                valid = false;
            } else {
                displayNameLayout.setErrorEnabled(false);
            }
        }

        return valid;
    }

    @Override
    public boolean validatePasswords(View view) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountProvider = 2;

        usernameLayout.setVisibility(View.GONE);
        displayNameLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        confirmPasswordLayout.setVisibility(View.GONE);

        populateFromAccount();
    }

}
