/*
 * Collects a subject, a message, a phone number and a company from the user and sends them by
 * email. onCreate binds the views, sets up the toolbar and can prefill the subject and message
 * from intent extras. Tapping send runs validateInputs, which marks blank fields and scrolls to
 * the first one. When all four are filled, the server settings and addresses are read from
 * AppSettings, the typed values go into an HTML table, and EmailSender sends it. The activity
 * finishes through the first Runnable passed to EmailSender.
 */
package com.weltatia.ks.m4;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.library.EmailSender;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.Utils;
import com.google.android.material.textfield.TextInputLayout;

import butterknife.ButterKnife;

public class ContactUsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * These nine fields are filled by ContactUsActivity$$ViewBinder when ButterKnife.bind runs, so
     * they are null until onCreate has bound them.
     */
    TextInputLayout subjectLayout;
    EditText subjectInput;
    TextInputLayout messageLayout;
    EditText messageInput;
    TextInputLayout phoneLayout;
    EditText phoneInput;
    TextInputLayout companyLayout;
    EditText companyInput;
    Button sendButton;

    /**
     * Puts a back arrow on the toolbar, and tapping it finishes this screen.
     */
    private void setupToolbar() {
        Drawable upArrow = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Contact Us");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks the inputs and focuses the first field that has an error.
     * @return true if no field has an error
     */
    public boolean validateInputs() {
        // The boolean result is ignored here; the checks below read each layout's error instead,
        // so checkBlankFields must run first to set or clear those errors.
        checkBlankFields();
        Utils.hideSoftInput(this);
        // Fields are tested in on-screen order, so only the first field in error gets focus and
        // scrolling. Example: with the subject filled and the message blank, the subject passes
        // and the view scrolls to the bottom of the subject input.
        if (subjectLayout.getError() != null) {
            subjectInput.requestFocus();
            ScrollView scroll = findViewById(R.id.scroll);
            scroll.smoothScrollTo(0, 0);
            return false;
        }
        if (messageLayout.getError() != null) {
            messageInput.requestFocus();
            ScrollView scroll = findViewById(R.id.scroll);
            scroll.smoothScrollTo(0, subjectInput.getBottom());
            return false;
        }
        // Each later field scrolls to the bottom edge of the field above it, so the failing field
        // comes just into view.
        if (phoneLayout.getError() != null) {
            phoneInput.requestFocus();
            ScrollView scroll = findViewById(R.id.scroll);
            scroll.smoothScrollTo(0, messageInput.getBottom());
            return false;
        }
        if (companyLayout.getError() != null) {
            companyInput.requestFocus();
            ScrollView scroll = findViewById(R.id.scroll);
            scroll.smoothScrollTo(0, phoneInput.getBottom());
            return false;
        }
        return true;
    }

    /**
     * Marks every blank field with an error.
     * @return true if no field is blank
     */
    public boolean checkBlankFields() {
        String subject = subjectInput.getText().toString();
        String message = messageInput.getText().toString();
        String myPhoneNumber = phoneInput.getText().toString();
        String company = companyInput.getText().toString();
        boolean bResult = true;
        // isEmpty treats only zero-length text as blank, so a field of only spaces passes.
        if (subject.isEmpty()) {
            subjectLayout.setError("This field can not be blank");
            bResult = false;
        } else {
            // Turns off an error left from an earlier attempt once the field has text.
            subjectLayout.setErrorEnabled(false);
        }
        if (message.isEmpty()) {
            messageLayout.setError("This field can not be blank");
            bResult = false;
        } else {
            messageLayout.setErrorEnabled(false);
        }
        if (myPhoneNumber.isEmpty()) {
            phoneLayout.setError("This field can not be blank");
            bResult = false;
        } else {
            phoneLayout.setErrorEnabled(false);
        }
        if (company.isEmpty() ) {
            companyLayout.setError("This field can not be blank");
            bResult = false;
        } else {
            companyLayout.setErrorEnabled(false);
        }
        return bResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("M4", "ContactUsActivity:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Must run before any field access below, because the bound fields are still null before
        // this call.
        ButterKnife.bind(this);
        setupToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key yields an empty string, so an extras bundle carrying only one of the
            // two keys still works.
            subjectInput.setText(bundle.getString("Subject", ""));
            messageInput.setText(bundle.getString("Message", ""));
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(ContactUsActivity.this);
                if (!validateInputs()) {
                    return;
                }
                // Sending is only reached after validation passes, so every typed field is
                // non-empty here.
                EmailSender sendMailTask = new EmailSender(ContactUsActivity.this, true,
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        } );
                // Settings come from AppSettings with empty-string defaults. The first argument to
                // sendEmail is the value stored under FEEDBACK_SMTP_HOST.
                String FROM = AppSettings.getLogicString(ContactUsActivity.this, "FEEDBACK_SMTP_HOST", "");
                String PORT = AppSettings.getLogicString(ContactUsActivity.this, "FEEDBACK_SMTP_PORT", "");
                String LOGIN = AppSettings.getLogicString(ContactUsActivity.this, "FEEDBACK_SENDER_ADDR", "");
                // The password is the only value read through getEncryptedString; every other
                // setting comes from getLogicString.
                String PASS = AppSettings.getEncryptedString(ContactUsActivity.this, "FEEDBACK_SENDER_PWD", "");
                String USERNAME = AppSettings.getLogicString(ContactUsActivity.this, "USERNAME", "");
                String USER_MAIL_ADDR = AppSettings.getLogicString(ContactUsActivity.this, "EMAIL", "");

                String TO = AppSettings.getLogicString(ContactUsActivity.this, "FEEDBACK_RECEIVER_ADDR", "");
                // The subject is sent as the mail subject and is not placed in the HTML table.
                String SUBJECT = subjectInput.getText().toString() ;
                String MESSAGE = messageInput.getText().toString();
                String myPhoneNumber = phoneInput.getText().toString();
                String company = companyInput.getText().toString();
                // typed values are escaped so they show as text in the HTML body
                String html="<table>" +
                        "<tr><td>User:</td><td>" + USERNAME + "</td></tr>"+
                        "<tr><td>Email:</td><td>"+ USER_MAIL_ADDR +"</td></tr>"+
                        "<tr><td>Phone Number:</td><td>"+  TextUtils.htmlEncode(myPhoneNumber) +"</td></tr>"+
                        "<tr><td>School, Company or Institute:</td><td>"+  TextUtils.htmlEncode(company) +"</td></tr>"+
                        "<tr><td>Message:</td><td>"+ TextUtils.htmlEncode(MESSAGE) + "</td></tr></table>";

                // Arguments go in the order EmailSender expects: host setting, port, login,
                // password, user name, recipient, subject, then the HTML body.
                sendMailTask.sendEmail(FROM, PORT, LOGIN, PASS, USERNAME, TO, SUBJECT, html);
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.v("M4", "onDestroy");
        super.onDestroy();
        Utils.forceGc();
    }
    @Override
    public void onResume() {
        Log.d("M4", "ContactUsActivity:onResume");
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
}
