/*
 * Runs an account sign-up form: it collects username, email, password, birthdate, gender, country,
 * state and other details, checks them, shows a confirmation dialog and posts them as JSON through
 * RestAPI.signUp. The flow is button click, then showConfirmDialog, then validateFields, then the
 * dialog's Confirm, then performSignup, which validates again before sending. On status 0 it
 * stores the username and returns ssoId and password to the caller with RESULT_OK. Validation
 * state lives in the TextInputLayout error fields: validateInputs and validatePasswords set or
 * clear them, and validateFields reads them to decide and to focus the first bad field. Focus and
 * text listeners re-run validation during editing, and item selections move focus from gender to
 * country to state to company, and from the date to phone.
 */
package com.weltatia.ks.m4.authenticate;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltatia.ks.custom.InstantAutoCompleteTextView;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.LocaleUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import butterknife.ButterKnife;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class SignupActivity extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Assigned by the binder in onCreate; these are null before ButterKnife.bind and after unbind,
     * so none may be used earlier.
     */
    TextView noteView;
    TextInputLayout usernameLayout;
    EditText usernameInput;
    TextInputLayout displayNameLayout;
    EditText displayNameInput;
    TextInputLayout emailLayout;
    EditText emailInput;
    TextInputLayout passwordLayout;
    EditText passwordInput;
    TextInputLayout confirmPasswordLayout;
    EditText confirmPasswordInput;
    EditText phoneInput;
    TextInputLayout birthdateLayout;
    EditText birthdateInput;
    MaterialBetterSpinner genderSpinner;
    TextInputLayout countryLayout;
    InstantAutoCompleteTextView countryInput;
    TextInputLayout stateLayout;
    InstantAutoCompleteTextView stateInput;
    EditText companyInput;
    CheckBox agreeCheckBox;
    Button signupButton;
    TextView loginLink;

    /**
     * Zero makes the confirmation dialog show the username as display name; any other value shows
     * displayNameInput instead. The value is also sent as accountProvider in the request, and
     * nothing in this class changes it.
     */
    protected int accountProvider = 0;

    /**
     * Shared by the username, email and both password fields. On losing focus, the field's own
     * view is passed, so its id selects the matching check in validateInputs and
     * validatePasswords.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(android.view.View v, boolean hasFocus) {
            if (!hasFocus) {
                validateInputs(v);
            }
        }
    };

    /**
     * Shared by the same four fields. It passes a fresh View with no id, which is not null and
     * matches no field id, so only checks whose layout already shows an error run again. A shown
     * error therefore clears as soon as the text becomes valid, while fields without an error are
     * not flagged during typing.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            validateInputs(new View(SignupActivity.this));
        }

        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(final CharSequence s, int arg2, int arg3, int arg4) {
        }
    };

    /**
     * Runs when the sign-up button is clicked. It stops early if validateFields fails; otherwise
     * it fills the activity_signup_confirm layout with the current values and offers Confirm,
     * which starts performSignup, while Cancel only closes the dialog.
     */
    public void showConfirmDialog() {
        if (!validateFields()) {
            // Keeps the button usable so the user can correct the flagged field and press it
            // again.
            resetSignupButton();
            return;
        }

        // These values feed only the dialog. performSignup reads the fields again and sends them
        // untrimmed, while the dialog trims username, email and phone.
        final String username = usernameInput.getText().toString();
        final String displayName = (accountProvider != 0 ) ? displayNameInput.getText().toString() : username;
        final String email = emailInput.getText().toString();
        final String phone = phoneInput.getText().toString();
        final String birthdate = birthdateInput.getText().toString();
        final String gender = genderSpinner.getText().toString();
        final String country = countryInput.getText().toString();
        final String state = stateInput.getText().toString();
        final String company = companyInput.getText().toString();

        // Inflated with no parent because MaterialDialog attaches it as its custom view; the false
        // argument asks the dialog not to wrap it in a scroll view.
        View view = LayoutInflater.from(SignupActivity.this).inflate(R.layout.activity_signup_confirm, null);

        TextView confirmUsername = view.findViewById(R.id.textViewUsername);
        confirmUsername.setText(displayName.trim());

        TextView confirmEmail = view.findViewById(R.id.textViewEmail);
        confirmEmail.setText(email.trim());

        TextView confirmPhone = view.findViewById(R.id.textViewPhone);
        confirmPhone.setText(phone.trim());

        TextView confirmBirthdate = view.findViewById(R.id.textViewBirthdate);
        confirmBirthdate.setText(birthdate);

        TextView confirmGender = view.findViewById(R.id.textViewGender);
        confirmGender.setText(gender);

        TextView confirmCountry = view.findViewById(R.id.textViewCountry);
        confirmCountry.setText(country);

        TextView confirmState = view.findViewById(R.id.textViewState);
        confirmState.setText(state);

        TextView confirmCompany = view.findViewById(R.id.textViewCompany);
        confirmCompany.setText(company);

        new MaterialDialog.Builder(SignupActivity.this)
                .title("Confirmation")
                .customView(view, false)
                .positiveText("Confirm")
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Validation runs once more inside performSignup before anything is sent.
                        performSignup();
                    }
                })
                .build()
                .show();
    }

    /**
     * Forces every check by passing null to validateInputs, ignores that method's result, and
     * decides from the layouts' error state alone. Fields are tested top to bottom and only the
     * first with an error is handled: it gets focus where possible, and the scroll view moves to
     * the bottom of the view above it so the bad field comes to the top. Returns true only when
     * none of the seven layouts reports an error.
     */
    public boolean validateFields() {
        validateInputs(null);

        boolean isValid = false;

        // The keyboard is hidden on every call, whether or not a field fails.
        Utils.hideSoftInput(SignupActivity.this);

        if (usernameLayout.getError() != null) {
            Logger.debug("SignupActivity", "Focus to layoutUsername");
            usernameInput.requestFocus();
            ScrollView scrollView = findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, noteView.getBottom());
        } else if (displayNameLayout.getError() != null) {
            Logger.debug("SignupActivity", "Focus to layoutUsername");
            displayNameLayout.requestFocus();
            ScrollView scrollView = findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, usernameLayout.getBottom());
        } else if (emailLayout.getError() != null) {
            Logger.debug("SignupActivity", "Focus to layoutEmail");
            emailInput.requestFocus();
            ScrollView scrollView = findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, displayNameLayout.getBottom());
        } else if (passwordLayout.getError() != null) {
            Logger.debug("SignupActivity", "Focus to layoutPassword");
            passwordInput.requestFocus();
            ScrollView scrollView = findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, emailLayout.getBottom());
        } else if (confirmPasswordLayout.getError() != null) {
            Logger.debug("SignupActivity", "Focus to layoutConfirmPassword");
            confirmPasswordInput.requestFocus();
            ScrollView scrollView = findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, passwordLayout.getBottom());
        } else if (birthdateLayout.getError() != null) {
            Logger.debug("SignupActivity", "Focus to layoutBirthdate");
            ScrollView scrollView = findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, confirmPasswordLayout.getBottom());
        } else if (countryLayout.getError() != null) {
            Logger.debug("SignupActivity", "Focus to layoutBirthdate");
            ScrollView scrollView = findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, stateLayout.getBottom());
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Converts value in the given TypedValue unit to whole pixels using the system display
     * metrics, dropping the fraction. For example, 16 sp at a scaled density of 1.3 is 20.8, which
     * gives 20 px.
     */
    int toPixels(int unit, float value) {
        return (int) TypedValue.applyDimension(unit,
                value, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Undoes the busy state set by performSignup by hiding the progress dialog and re-enabling the
     * button. It is called on the failure and rejection paths so the user can submit again.
     */
    public void resetSignupButton() {
        Utils.dismissProgressDialog();
        signupButton.setEnabled(true);
    }

    /**
     * Hands the credentials, under the keys ssoId and password, back to the activity that started
     * this one for a result, then closes this screen. The intent's target class plays no part; the
     * receiver reads the extras and RESULT_OK.
     */
    public void finishWithResult(String username, String password) {
        Utils.dismissProgressDialog();
        signupButton.setEnabled(true);
        Intent intent = new Intent(this.getApplicationContext(), SignupActivity.class);
        intent.putExtra("ssoId", username);
        intent.putExtra("password", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the sign-up request after re-validating. It disables the button and shows a progress
     * message until RestAPI answers through one of three callbacks. Every callback path either
     * finishes the activity or ends in resetSignupButton, except RETRY, which calls this method
     * again.
     */
    public void performSignup() {
        Log.d("SignupActivity", "Signup");
        if (!validateFields()) {
            resetSignupButton();
            return;
        }
        // Disabled before the request so a second tap cannot send a duplicate while one is in
        // flight.
        signupButton.setEnabled(false);
        Utils.showProgress(this, Constants.messageCreatingAccount);
        final String username = usernameInput.getText().toString();
        final String email = emailInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String phone = phoneInput.getText().toString();
        final String birthdate = birthdateInput.getText().toString();
        final String gender = genderSpinner.getText().toString();
        final String country = countryInput.getText().toString();
        final String state = stateInput.getText().toString();
        final String company = companyInput.getText().toString();
        final String displayName = displayNameInput.getText().toString();

        // If any put throws, the error is only logged, and the partly filled object is still sent
        // below.
        JSONObject reqJSON = new JSONObject();
        try {
            reqJSON.put("ssoId", username);
            reqJSON.put("password", password);
            reqJSON.put("role", Config.productCode);
            reqJSON.put("email", email);
            reqJSON.put("phone", phone);
            reqJSON.put("birthdate", birthdate);
            // Gender is sent as a number: exactly "Male" gives 1, and anything else, including an
            // empty choice, gives 0.
            reqJSON.put("gender", gender.equals("Male") ? 1 : 0);
            reqJSON.put("country", country);
            reqJSON.put("state", state);
            reqJSON.put("company", company);
            reqJSON.put("accountProvider", accountProvider);
            reqJSON.put("displayName", displayName);
        } catch (JSONException e) {
            Logger.error("SignupActivity", Utils.getStackTraceString(e));
        }

        RestAPI.signUp(this, reqJSON.toString(), new RestAPI.APIInterface() {
            @Override
            public void onSuccess(Object result) {
                Log.d("SignupActivity", "success - " + result.toString());
                try {
                    // The result is parsed from its string form, so the callback accepts any
                    // object whose toString is a JSON object.
                    JSONObject responseJSON = new JSONObject(result.toString());

                    // optInt yields 0 when status is absent or not numeric, so such a response
                    // also counts as success below.
                    final int status = responseJSON.optInt(JSONConstant.status);
                    final String message = responseJSON.optString(JSONConstant.message);


                    if (status == 0) {
                        // The username is stored under USERNAME before the screen closes.
                        AppSettings.putLogicString(SignupActivity.this, "USERNAME", username);
                        finishWithResult(username, password);
                    } else {
                        // Any other status shows the server message. The button is re-enabled when
                        // OK is pressed or the dialog is cancelled.
                        new MaterialDialog.Builder(SignupActivity.this)
                                .title("Error")
                                .content(message)
                                .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(android.content.DialogInterface dialog) {
                                        resetSignupButton();
                                    }
                                })
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        resetSignupButton();
                                    }
                                })
                                .build()
                                .show();
                    }
                } catch (JSONException e) {
                    Logger.error("SignupActivity", Utils.getStackTraceString(e));
                    // Malformed JSON is handled as a failed request: this callback's own onFailure
                    // runs with "400", so the user gets the same OK/RETRY dialog.
                    onFailure("400");
                } // try-catch
            }

            @Override
            public void onFailure(Object result) {
                Log.e("SignupActivity", "fail - " + result.toString());
                // Not cancelable, so the user must choose. OK re-enables the button; RETRY runs
                // performSignup again with the current field values, which validates first.
                new MaterialDialog.Builder(SignupActivity.this)
                        .title("Error")
                        .content("Server is down/busy. Please wait a minute and 'RETRY' or use the 'TEMPORARY LOGIN'")
                        .cancelable(false)
                        .positiveText(R.string.action_ok)
                        .negativeText("RETRY")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                resetSignupButton();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                performSignup();
                            }
                        })
                        .build()
                        .show();
            }

            @Override
            public void onWarning(Object result) {
                // A warning only re-enables the button; no message is shown.
                resetSignupButton();
            }
        });
    }

    /**
     * Runs each field check whose trigger matches and returns a combined flag. A check runs when
     * its layout already shows an error, when view is null (as validateFields passes), or when
     * view is that field. The result comes only from the password, birthdate and country checks:
     * it starts from validatePasswords and can then only drop to false. Username and email
     * outcomes stay in their layouts, where validateFields reads them.
     */
    public boolean validateInputs(View view) {
        boolean valid = false;

        String username = usernameInput.getText().toString();
        String email = emailInput.getText().toString();

        // username
        if ((usernameLayout.getError() != null) || (view == null) || (view.getId() == R.id.input_name)) {
            // Example: "ab" fails the length rule, while "a b" passes length but fails the
            // pattern, which allows only letters, digits, underscore, dot and hyphen.
            if (username.isEmpty() || (username.length() < 3)) {
                usernameLayout.setError("Enter at least 3 characters");
            } else if ( !username.matches("^[a-zA-Z0-9_.-]*$")) {
                usernameLayout.setError("Enter only alphabet, number and underscore");
            } else {
                // setErrorEnabled(false) removes the error so getError returns null, which is how
                // validateFields and the triggers above see the field as clean.
                usernameLayout.setErrorEnabled(false);
            }
        }

        // The returned value is discarded, and the method as shown only returns true.
        validateOptional(view);

        // email
        if ((emailLayout.getError() != null) || (view == null) || (view.getId() == R.id.input_email)) {
            // Empty text and text rejected by Patterns.EMAIL_ADDRESS, such as "name@", get the
            // same message.
            if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailLayout.setError("Enter a valid email address");
            } else {
                emailLayout.setErrorEnabled(false);
            }
        }

        // Password/ConfirmPasswd
        valid = validatePasswords(view);

        // Birthdate
        if ((birthdateLayout.getError() != null) || (view == null) || (view.getId() == R.id.input_birthdate)) {
            String birthdate = birthdateInput.getText().toString();
            // The literal "YYYY-MM-DD" counts as blank, the same as empty text.
            if (birthdate.isEmpty() || birthdate.equals("YYYY-MM-DD")) {
                birthdateLayout.setError("This field can not be blank");
                valid = false;
            } else {
                birthdateLayout.setErrorEnabled(false);
            }
        }

        // Only emptiness is checked, so any typed text passes, not just entries from the
        // suggestion list.
        if ((countryLayout.getError() != null) || (view == null) || (view.getId() == R.id.input_country)) {
            String country = countryInput.getText().toString();
            if (country.isEmpty()) {
                countryLayout.setError("This field can not be blank");
                // Returns false at once; since this is the last check, nothing is skipped.
                return false;
            } else {
                countryLayout.setErrorEnabled(false);
            }
        }

        return valid;
    }

    /**
     * Checks password and confirmation under the same trigger rule as validateInputs. It returns
     * false if either check that ran failed, and true when neither ran. Only length is tested, 4
     * to 10 characters inclusive: "abc" fails and "abcdefghij" passes.
     */
    public boolean validatePasswords(View view) {
        boolean valid;

        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if ((passwordLayout.getError() != null) || (view == null) || (view.getId() == R.id.input_password)) {
            if (password.isEmpty() || (password.length() < 4) || (password.length() > 10)) {
                passwordLayout.setError("Between 4 and 10 alphanumeric characters");
                valid = false;
            } else {
                passwordLayout.setErrorEnabled(false);
                valid = true;
            }
        } else {
            valid = true;
        }

        if ((confirmPasswordLayout.getError() != null) || (view == null) || (view.getId() == R.id.input_confirm_password)) {
            if ((confirmPassword.isEmpty()) || (confirmPassword.length() < 4) || (confirmPassword.length() > 10)) {
                confirmPasswordLayout.setError("Between 4 and 10 alphanumeric characters");
                valid = false;
            } else {
                confirmPasswordLayout.setErrorEnabled(false);
            }

            // The match test runs after the length test and overwrites its outcome on the layout.
            // With password "ab" and confirmation "ab", the length error is set and then cleared
            // because they match, though valid stays false and the password layout keeps its own
            // error. With "abcd" and "abce", the message becomes the mismatch one.
            if (!password.equals(confirmPassword)) {
                confirmPasswordLayout.setError("Enter same value with password");
                valid = false;
            } else {
                confirmPasswordLayout.setErrorEnabled(false);
            }
        }

        return valid;
    }

    /**
     * Binds views first, since every field is null until ButterKnife.bind runs, then wires the
     * listeners and fills the gender and country lists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);

        // Unchecked on every start, so the button, disabled below, stays off until the box is
        // ticked; unticking disables it again.
        agreeCheckBox.setChecked(false);
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    signupButton.setEnabled(true);
                } else {
                    signupButton.setEnabled(false);
                }
            }
        });
        signupButton.setEnabled(false);
        signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                showConfirmDialog();
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
            finish();
            }
        });

        // Only these four fields get the shared focus-loss and typing validation; birthdate has
        // its own focus listener below.
        usernameInput.setOnFocusChangeListener(focusChangeListener);
        emailInput.setOnFocusChangeListener(focusChangeListener);
        passwordInput.setOnFocusChangeListener(focusChangeListener);
        confirmPasswordInput.setOnFocusChangeListener(focusChangeListener);

        usernameInput.addTextChangedListener(textWatcher);
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);

        //Gender Spinner Initialize
        String[] genders = new String[]{"Male","Female"};
        // The exact string "Male" in this list is what performSignup maps to 1.
        ArrayAdapter<String> genAdt = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, genders);
        genderSpinner.setAdapter(genAdt);
        genderSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                // Focus alone opens the dropdown, with no extra tap needed.
                if (hasFocus) {
                    genderSpinner.showDropDown();
                }
            }
        });
        genderSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, android.view.View arg1, int arg2,
                                    long arg3) {
                // Choosing a gender moves focus to the country field and shows its keyboard.
                countryInput.setFocusableInTouchMode(true);
                countryInput.requestFocus();
                Utils.showSoftInput(SignupActivity.this, countryInput);
            }
        });

        genderSpinner.setFloatingLabelTextColor(Color.BLACK);
        genderSpinner.setFloatingLabelTextSize((int) toPixels(TypedValue.COMPLEX_UNIT_SP, 16));

        //Country Spinner Initialize
        Locale[] locale = Locale.getAvailableLocales();
        // Country names are the display names of all available locales, in the default locale's
        // language. Locales without a country give an empty name and are skipped, and a name
        // shared by several locales is added once.
        ArrayList<String> list = new ArrayList<>();
        for(Locale loc : locale){
            final String tempCountry = loc.getDisplayCountry();
            if(tempCountry.length() > 0 && !list.contains(tempCountry)){
                list.add(tempCountry);
            }
        }

        // Case-insensitive, so names with a lowercase first letter are not all placed after the
        // uppercase ones.
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);

        ArrayAdapter<String> countryAdt = new ArrayAdapter<String>(SignupActivity.this,
                android.R.layout.select_dialog_singlechoice, list);
        countryInput.setThreshold(1);//will start working from first character
        countryInput.setAdapter(countryAdt);//setting the adapter data into the AutoCompleteTextView
        // Every change to the country text, including partial input, rebuilds the state
        // suggestions from LocaleUtils.getStates using the whole current text.
        countryInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Logger.debug("SignupActivity", "afterTextChanged: " + s.toString());
                ArrayList<String> listState = LocaleUtils.getStates(s.toString());
                Logger.debug("SignupActivity", "listState: size=" + listState.size());

                ArrayAdapter<String> stateAdt = new ArrayAdapter<String>(SignupActivity.this,
                        android.R.layout.select_dialog_singlechoice, listState);
                stateInput.setThreshold(0);
                stateInput.setAdapter(stateAdt);//setting the adapter data into the AutoCompleteTextView
            }

            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) { }
            public void onTextChanged(final CharSequence s, int arg2, int arg3, int arg4) { }
        });
        // Picking a country moves focus to the state field, whose focus listener then opens its
        // dropdown.
        countryInput.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, android.view.View arg1, int arg2,
                                    long arg3) {
                stateInput.setFocusableInTouchMode(true);
                stateInput.requestFocus();
            }
        });

        //State Spinner Initialize
        stateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Focusing the state field opens its suggestion list at once, without typing.
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    stateInput.showDropDown();
                }
            }
        });
        stateInput.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, android.view.View arg1, int arg2,
                                    long arg3) {
                companyInput.setFocusableInTouchMode(true);
                companyInput.requestFocus();
            }
        });

        // Input type 0 opens no keyboard for this field, so the date is entered only through the
        // picker.
        birthdateInput.setInputType(0);
        birthdateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus opens the picker through the click listener below; losing
                    // focus validates the birthdate with this view's id.
                    birthdateInput.callOnClick();
                } else {
                    validateInputs(v);
                }
            }
        });
        birthdateInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(android.view.View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(SignupActivity.this, now.get (Calendar.YEAR), now
                        .get (Calendar.MONTH), now.get (Calendar.DAY_OF_MONTH));
                // Today is the latest selectable date, so a future birthdate cannot be picked; the
                // picker opens on today with the year list shown first.
                dpd.setMaxDate(now);
                dpd.showYearPickerFirst(true);
                dpd.setTitle("Birthdate");
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        SigninActivity.loadProfilePicture(SignupActivity.this, (ImageView) findViewById(R.id.imageView));
    }

    /**
     * Always returns true, and validateInputs ignores the result.
     */
    public boolean validateOptional(View view) {
        return true;
    }

    /**
     * Called by the date picker. month is zero-based, so 1 is added: year 1990, month 0, day 5
     * gives "1990-01-05". Focus then moves to the phone field with its keyboard; if birthdateInput
     * still held focus, its focus-loss validation runs and clears a blank-birthdate error.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        String birthdate = String.format("%04d", year) + "-" + String.format("%02d",
                month+1) + "-" + String.format("%02d", day);
        birthdateInput.setText(birthdate);

        phoneInput.setFocusableInTouchMode(true);
        phoneInput.requestFocus();
        Utils.showSoftInput(SignupActivity.this, phoneInput);
    }
}
