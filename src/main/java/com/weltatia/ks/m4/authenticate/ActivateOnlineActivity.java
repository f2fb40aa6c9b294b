/*
 * Lets the user enter an eight-character activation code and submit it, or ask for the code to be
 * sent again, using a JSON request handed in by the caller. onCreate parses that request from the
 * intent, binds the views and wires the listeners; the button calls doActivate and the link calls
 * doRequestInvitationCode. Both send the shared authRequest through RestAPI. A successful
 * activation returns the server's response to the caller through finishWithResult, while an error
 * shows a dialog whose closing calls resetForm. Back returns RESULT_CANCELED.
 */
package com.weltatia.ks.m4.authenticate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import butterknife.ButterKnife;
import com.afollestad.materialdialogs.MaterialDialog;

public class ActivateOnlineActivity extends AppCompatActivity {
    EditText editTextCode;
    Button btnActivate;
    TextView linkRequestCode;

    /**
     * Request body shared by both server calls: onCreate builds it once from the intent, and
     * doActivate adds the typed code to it, so a resend sent after an activation attempt also
     * carries the last code.
     */
    private JSONObject authRequest;

    public void doActivate() {
        Log.d("ActivateOnlineActivity", "doActivate");

        // A failed check also wipes the field through resetForm, so the user retypes the whole
        // code.
        if (!isCodeValid()) {
            resetForm();
            return;
        }

        // Disabling the button keeps a second tap from sending a duplicate request while this one
        // runs.
        this.btnActivate.setEnabled(false);
        Utils.showProgress(this, Constants.messageActivating);

        String code = this.editTextCode.getText().toString();

        final ActivateOnlineActivity _this = this;

        //make request string
        try {
            // put replaces any code left from an earlier attempt, because authRequest is reused
            // between calls.
            authRequest.put("code", code);
        } catch (JSONException e) {
            Logger.error("ActivateOnlineActivity", Utils.getStackTraceString(e));
        }

        RestAPI.activate(this, authRequest.toString(), new RestAPI.APIInterface() {
            @Override
            public void onSuccess(Object response) {
                Log.d("ActivateOnlineActivity", "success - " + response.toString());
                try {
                    JSONObject jsonResp = new JSONObject(response.toString());
                    int status = jsonResp.optInt(JSONConstant.status);
                    String message = jsonResp.optString(JSONConstant.message);

                    // Status 0 is treated as success, and optInt also yields 0 when the key is
                    // absent, so a response without a status takes this branch too.
                    if (status == 0) {
                        Intent returnIntent = new Intent();
                        // The raw response string goes back to the caller under the extra key
                        // jsonStrRes, and the caller parses it from there.
                        returnIntent.putExtra("jsonStrRes", response.toString());
                        _this.finishWithResult(returnIntent);
                    }
                    else {
                        // A server-side error shows the server's message, and closing the dialog
                        // either by OK or by cancelling leads to resetForm.
                        new MaterialDialog.Builder(_this)
                                .title("Error")
                                .content(message)
                                .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(android.content.DialogInterface dialog) {
                                        _this.resetForm();
                                    }
                                })
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        _this.resetForm();
                                    }
                                })
                                .build()
                                .show();
                    }
                }
                catch (JSONException e)
                {
                    Logger.error("ActivateOnlineActivity", Utils.getStackTraceString(e));
                    // A reply that is not valid JSON is handled like a network failure, so the
                    // user sees the generic error dialog.
                    onFailure("400");
                }
            }

            @Override
            public void onWarning(Object error) {
                _this.resetForm();
            }

            @Override
            public void onFailure(Object error) {
                Log.e("ActivateOnlineActivity", "fail - " + error.toString());

                // When the activity is already finishing, no dialog is built for it and only the
                // progress is dismissed.
                if (_this.isFinishing()) {
                    Utils.dismissProgressDialog();
                    return;
                }

                new MaterialDialog.Builder(_this)
                        .title("Error")
                        .content("There is an error occurred. Please try once again")
                        .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(android.content.DialogInterface dialog) {
                                _this.resetForm();
                            }
                        })
                        .positiveText(R.string.action_ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        _this.resetForm();
                    }
                })
                .build()
                .show();
            }
        });
    }

    public void doRequestInvitationCode() {
        Log.d("ActivateOnlineActivity", "doRequestInvitationCode");

        // Unlike doActivate, the link is not disabled here, and each callback dismisses the
        // progress itself instead of going through resetForm.
        Utils.showProgress(this, Constants.messageRequesting);
        final ActivateOnlineActivity _this = this;

        RestAPI.resendActivationCode(this, authRequest.toString(), new RestAPI.APIInterface() {
            @Override
            public void onSuccess(Object response) {
                Log.d("ActivateOnlineActivity", "success - " + response.toString());

                Utils.dismissProgressDialog();
                try {
                    JSONObject jsonResp = new JSONObject(response.toString());
                    int status = jsonResp.optInt(JSONConstant.status);
                    String message = jsonResp.optString(JSONConstant.message);
                    String email = jsonResp.optString(JSONConstant.email);

                    // Same status rule as doActivate: 0, or a missing status, counts as success.
                    // The email from the response is shown in the confirmation, and both OK
                    // handlers do nothing beyond closing the dialog.
                    if (status == 0) {

                        new MaterialDialog.Builder(_this)
                                .title("Request Successful")
                                .content("An Email with subject 'Resend Activation Code' will be sent to your Email (" + email + ") within 15 minutes.\nPlease check your Email to get the activation code.")
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);

                                    }
                                })
                                .build()
                                .show();
                    }
                    else {
                        new MaterialDialog.Builder(_this)
                                .title("Error")
                                .content(message)
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);

                                    }
                                })
                                .build()
                                .show();
                    }
                }
                catch (JSONException e)
                {
                    Logger.error("ActivateOnlineActivity", Utils.getStackTraceString(e));
                    onFailure("400");
                }
            }

            @Override
            public void onWarning(Object error) {
                Utils.dismissProgressDialog();
            }

            @Override
            public void onFailure(Object error) {
                Log.e("ActivateOnlineActivity", "fail - " + error.toString());
                Utils.dismissProgressDialog();

                new MaterialDialog.Builder(_this)
                        .title("Error")
                        .content("There is an error occurred. Please try once again")
                        .positiveText(R.string.action_ok)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);

                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    public void resetForm() {
        Utils.dismissProgressDialog();
        // Order matters here. The button is enabled first, and then clearing the text fires the
        // TextWatcher from onCreate, which sees length 0 and disables it again. After a reset the
        // button therefore waits for eight new characters.
        this.btnActivate.setEnabled(true);
        this.editTextCode.setText("");
    }

    public void finishWithResult(Intent returnIntent) {
        Utils.dismissProgressDialog();
        this.btnActivate.setEnabled(true);

        // RESULT_OK together with the intent built in doActivate is how the caller receives the
        // server response.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Only the length is checked. Because onCreate caps input at 8 characters, a length not below
     * 8 means exactly 8: "1234567" fails and shows the error, while "12345678" passes and clears
     * it.
     */
    public boolean isCodeValid() {
        boolean result = true;

        String code = this.editTextCode.getText().toString();

        //check code
        if (code.length() < 8) {
            this.editTextCode.setError("The invitation code must be 8 numeric");
            result = false;
        } else {
            this.editTextCode.setError(null);
        }
        return result;
    }

    //Handle Back
    @Override
    public void onBackPressed() {
        // RESULT_CANCELED with no data tells the caller that no activation happened.
        setResult(RESULT_CANCELED, null);
        finish();
    }
    //end

    //activit life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_online);
        ButterKnife.bind(this);

        Intent extra = getIntent();
        // The caller must pass the request JSON as a string under AuthRequestObj. If it does not
        // parse, the error is only logged and authRequest stays null.
        String authrequestStr = extra.getExtras().getString("AuthRequestObj");

        try {
            authRequest = new JSONObject(authrequestStr);
        }
        catch (JSONException e)
        {
            Logger.error("ActivateOnlineActivity", Utils.getStackTraceString(e));
        }

        this.btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doActivate();
            }
        });

        // The button starts disabled and the length filter limits the field to 8 characters, so
        // the watcher below is the only thing that enables it.
        this.btnActivate.setEnabled(false);
        this.editTextCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

        this.editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only at exactly 8 characters: typing the seventh leaves it
                // off, the eighth turns it on, and deleting one turns it off again.
                if (editTextCode.getText().length() == 8) {
                    btnActivate.setEnabled(true);
                } else {
                    btnActivate.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.linkRequestCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequestInvitationCode();
            }
        });
    }
    //end
}
