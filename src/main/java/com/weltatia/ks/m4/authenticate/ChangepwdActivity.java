/*
 * Changes the password of the account whose username the caller passes in the intent. The button's
 * click handler runs validateInputs, and only when every field passes does it call changePassword.
 * changePassword sends the username, product code and both passwords through RestAPI. On success
 * the user confirms a dialog, and finishWithSuccess clears the stored TOKEN and finishes with
 * RESULT_OK. On errors a dialog is shown, and closing it calls resetButton so the user can try
 * again.
 */
package com.weltatia.ks.m4.authenticate;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import butterknife.ButterKnife;
import com.afollestad.materialdialogs.MaterialDialog;

public class ChangepwdActivity extends AppCompatActivity {
    TextInputLayout layoutCurrentPassword;
    EditText txtCurrentPassword;

    TextInputLayout layoutNewPassword;
    EditText txtNewPassword;

    TextInputLayout layoutConfirmNewPassword;
    EditText txtConfirmNewPassword;

    Button btnChangePassword;

    public void changePassword(final String username, final String currentPassword, final String newPassword)
    {
        Log.d("ChangepwdActivity", "changePassword");
        // Disabling the button blocks a duplicate request until resetButton or finishWithSuccess
        // runs.
        this.btnChangePassword.setEnabled(false);

        Utils.showProgress(this, Constants.messageRequesting);

        final ChangepwdActivity _this = this;
        JSONObject jsonCmd = new JSONObject();
        // If a put fails, the error is only logged and the request is still sent with whatever
        // fields were added.
        try {
            jsonCmd.put(JSONConstant.username, username);
            jsonCmd.put(JSONConstant.appId, Config.productCode);
            jsonCmd.put(JSONConstant.currentPassword, currentPassword);
            jsonCmd.put(JSONConstant.newPassword, newPassword);
        }
        catch (JSONException e) {
            Logger.error("ChangepwdActivity", Utils.getStackTraceString(e));
        }

        RestAPI.changePassword(this, jsonCmd.toString(), new RestAPI.APIInterface() {
            @Override
            public void onSuccess(Object response) {
                Log.d("ChangepwdActivity", "success - " + response.toString());

                try {
                    JSONObject jsonResp = new JSONObject(response.toString());
                    int status = jsonResp.optInt(JSONConstant.status);
                    String message = jsonResp.optString(JSONConstant.message);

                    // Because optInt returns 0 for an absent key, both status 0 and a response
                    // with no status are treated as success.
                    if (status == 0) {
                        new MaterialDialog.Builder(_this)
                                .title("Congratulation")
                                .content("The password is changed. \nPlease try login again")
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // Only the OK button reaches finishWithSuccess, since this
                                        // dialog sets no cancel listener.
                                        _this.finishWithSuccess();
                                    }
                                })
                                .build()
                                .show();
                    }
                    else {
                        // Any other status shows the server's message, and both OK and cancel call
                        // resetButton.
                        new MaterialDialog.Builder(_this)
                                .title("Error")
                                .content(message)
                                .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(android.content.DialogInterface dialog) {
                                        _this.resetButton();
                                    }
                                })
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        _this.resetButton();
                                    }
                                })
                                .build()
                                .show();

                    }
                }
                catch (JSONException e)
                {
                    Logger.error("ChangepwdActivity", Utils.getStackTraceString(e));
                    // A reply that is not JSON falls through to the generic failure dialog.
                    onFailure("400");
                }
            }

            @Override
            public void onWarning(Object error) {
                // A warning shows nothing and just lets the user retry.
                _this.resetButton();
            }

            @Override
            public void onFailure(Object error) {
                Log.e("ChangepwdActivity", "fail - " + error.toString());

                new MaterialDialog.Builder(_this)
                        .title("Error")
                        .content("There is an error occurred. Please try once again")
                        .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(android.content.DialogInterface dialog) {
                                _this.resetButton();
                            }
                        })
                        .positiveText(R.string.action_ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                _this.resetButton();
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * Every error path ends here so the user can retry. Unlike ActivateOnlineActivity.resetForm,
     * it leaves the fields as typed.
     */
    public void resetButton() {
        Utils.dismissProgressDialog();
        this.btnChangePassword.setEnabled(true);
    }

    public void finishWithSuccess() {
        Utils.dismissProgressDialog();
        this.btnChangePassword.setEnabled(true);

        // The TOKEN setting is overwritten with an empty string only on this path, in line with
        // the dialog that asks the user to log in again.
        AppSettings.putLogicString(this, "TOKEN", "");
        setResult(RESULT_OK, null);
        finish();
    }

    public boolean validateInputs()
    {
        boolean result = true;

        String currentPassword = this.txtCurrentPassword.getText().toString();
        String newPassword = this.txtNewPassword.getText().toString();
        String confirmNewPassword = this.txtConfirmNewPassword.getText().toString();

        // Each field must be 4 to 10 characters long, and the isEmpty test is already covered by
        // the lower bound. For example, "abc" (3) and "abcdefghijk" (11) both set the error, while
        // "abcd" passes. Every check runs even after an earlier one fails, so all bad fields are
        // marked in one pass.
        if (currentPassword.isEmpty() || currentPassword.length() < 4 || currentPassword.length() > 10) {
            this.layoutCurrentPassword.setError("between 4 and 10 alphanumeric characters");
            result = false;
        }
        else {
            // setErrorEnabled(false) hides an error that a previous click left on a field that now
            // passes.
            this.layoutCurrentPassword.setErrorEnabled(false);
        }

        if (newPassword.isEmpty() || newPassword.length() < 4 || newPassword.length() > 10) {
            this.layoutNewPassword.setError("between 4 and 10 alphanumeric characters");
            result = false;
        }
        else {
            this.layoutNewPassword.setErrorEnabled(false);
        }

        if (confirmNewPassword.isEmpty() || confirmNewPassword.length() < 4 || confirmNewPassword.length() > 10) {
            this.layoutConfirmNewPassword.setError("between 4 and 10 alphanumeric characters");
            result = false;
        }
        else {
            this.layoutConfirmNewPassword.setErrorEnabled(false);
        }

        // This check runs after the length check on the same layout. It only sets its own error
        // and clears none, so a length error stays visible.
        if (!currentPassword.isEmpty() && currentPassword.equals(newPassword)) {
            // For example, current and new both set to "abcd" pass their length checks but fail
            // here.
            this.layoutNewPassword.setError("enter difference value with current password");
            result = false;
        }

        // Likewise for the confirm field.
        if (!newPassword.equals(confirmNewPassword)) {
            // For example, new "abcd" with confirm "abce" fails here.
            this.layoutConfirmNewPassword.setError("enter same value with new password");
            result = false;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back also finishes with RESULT_OK and no data, the same result finishWithSuccess sets,
        // but TOKEN is left untouched.
        setResult(RESULT_OK, null);
        finish();
    }

    //activit life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        ButterKnife.bind(this);

        Intent extra = getIntent();
        // The caller must supply the account name under the username extra, and the click handler
        // below captures it for every click.
        final String username = extra.getExtras().getString("username");

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!validateInputs()) {
                    // No request has been started at this point, so resetButton only re-enables
                    // the button and dismisses any progress left from an earlier attempt.
                    resetButton();
                    return;
                }

                // The confirm value is not sent, because validateInputs has already required it to
                // equal the new password.
                String currentPassword = txtCurrentPassword.getText().toString();
                String newPassword = txtNewPassword.getText().toString();

                changePassword(username, currentPassword, newPassword);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    //end
}
