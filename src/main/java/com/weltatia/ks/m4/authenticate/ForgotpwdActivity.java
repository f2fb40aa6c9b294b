/*
 * Screen that asks the server to send a new password to the user's email. onCreate binds the
 * views, prefills the username from stored settings and wires the button to getNewPassword.
 * getNewPassword validates the input, locks the button, shows a progress dialog and posts
 * username, email and product code through RestAPI.forgotPassword. Each callback outcome ends in
 * one of two ways: hideProgress unlocks the button for a retry, while finishWithSuccess closes the
 * screen with RESULT_OK after the user confirms the success dialog.
 */
package com.weltatia.ks.m4.authenticate;

import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import butterknife.ButterKnife;
import com.afollestad.materialdialogs.MaterialDialog;

public class ForgotpwdActivity extends AppCompatActivity {

    /**
     * These fields are filled by the generated ViewBinder during ButterKnife.bind, so they stay
     * non-private and are null until bind runs.
     */
    EditText txtUsername;
    EditText txtEmail;
    Button btnNewPassword;
    TextView loginLink;

    /**
     * Used on every non-success path, so the user can press the button again after an error.
     */
    public void hideProgress() {
        Utils.dismissProgressDialog();
        btnNewPassword.setEnabled(true);
    }

    /**
     * Reached only from the OK button of the success dialog; it passes no result data.
     */
    public void finishWithSuccess() {
        Utils.dismissProgressDialog();
        btnNewPassword.setEnabled(true);

        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Checks both fields without stopping at the first error, so each field shows its own message
     * at once. A null error clears a message left by an earlier attempt. For example, username
     * "abc" with email "abc" passes the username check, fails the email pattern and returns false.
     */
    public boolean validateInputs() {
        String username = txtUsername.getText().toString();
        String email = txtEmail.getText().toString();

        boolean valid = true;

        if (username.isEmpty()) {
            txtUsername.setError("The username can not be blank");
            valid = false;
        } else {
            txtUsername.setError(null);
        }

        // isEmpty short-circuits, so an empty email never reaches the pattern match.
        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtEmail.setError("enter a valid email address");
            valid = false;
        } else {
            txtEmail.setError(null);
        }

        return valid;
    }


    public void getNewPassword() {
        Log.d("ForgotpwdActivity", "getNewPassword");

        // The request is never sent on invalid input; the button is still enabled at this point.
        if (!validateInputs()) {
            hideProgress();
            return;
        }

        // The button stays disabled until a callback path calls hideProgress or finishWithSuccess,
        // which stops a second request while one is pending.
        btnNewPassword.setEnabled(false);
        Utils.showProgress(this, Constants.messageRequesting);

        String username = txtUsername.getText().toString();
        String email = txtEmail.getText().toString();

        JSONObject jsonParams = new JSONObject();
        // A failed put is only logged; the request still goes out with whatever keys were added.
        try {
            jsonParams.put("username", username);
            jsonParams.put("email", email);
            jsonParams.put("appID", Config.productCode);
        } catch (JSONException e) {
            Logger.error("ForgotpwdActivity", Utils.getStackTraceString(e));
        }

        RestAPI.forgotPassword(this, jsonParams.toString(), new RestAPI.APIInterface() {
            @Override
            public void onSuccess(Object object) {
                Log.d("ForgotpwdActivity", "success - " + object.toString());
                try {
                    // With org.json, optInt returns 0 when the status key is absent, so such a
                    // response takes the success branch. optString gives an empty string for a
                    // missing message.
                    JSONObject json = new JSONObject(object.toString());
                    int status = json.optInt(JSONConstant.status);
                    String message = json.optString(JSONConstant.message);

                    if (status == 0) {
                        new MaterialDialog.Builder(ForgotpwdActivity.this)
                                .title("Congratulation")
                                .content("New password is sent to your email")
                                .positiveText(R.string.action_ok).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                finishWithSuccess();
                            }
                        })
                                .build()
                                .show();
                    } else {
                        // Any nonzero status shows the server's message. Both cancelling the
                        // dialog and pressing OK unlock the button.
                        new MaterialDialog.Builder(ForgotpwdActivity.this)
                                .title("Error")
                                .content(message)
                                .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(android.content.DialogInterface dialog) {
                                        hideProgress();
                                    }
                                })
                                .positiveText(R.string.action_ok).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                hideProgress();
                            }
                        })
                                .build()
                                .show();
                    }
                } catch (JSONException e) {
                    Logger.error("ForgotpwdActivity", Utils.getStackTraceString(e));
                    // A response that cannot be parsed goes to the same generic error dialog;
                    // onFailure uses its argument only for the log line.
                    onFailure("400");
                }
            }

            @Override
            public void onFailure(Object object) {
                Log.e("ForgotpwdActivity", "fail - " + object.toString());
                new MaterialDialog.Builder(ForgotpwdActivity.this)
                        .title("Error")
                        .content("There is an error occurred. Please try once again")
                        .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(android.content.DialogInterface dialog) {
                                hideProgress();
                            }
                        })
                        .positiveText(R.string.action_ok).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        hideProgress();
                    }
                })
                        .build()
                        .show();
            }

            @Override
            public void onWarning(Object object) {
                // A warning shows no dialog and only restores the button.
                hideProgress();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);
        // Binding must follow setContentView, because the binder looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);

        // Falls back to an empty string, leaving the field blank when no username is stored.
        String username = AppSettings.getLogicString(this, "USERNAME", "");
        txtUsername.setText(username);

        btnNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewPassword();
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Back closes the screen without calling setResult, so the caller receives the default
     * RESULT_CANCELED, as it does through the login link.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
