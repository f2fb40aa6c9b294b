/*
 * Stand-in for the Facebook SDK's LoginButton (see com.facebook.FacebookSdk): a plain button that
 * opens the login screen with request code 64206; the activity hands the result to the
 * CallbackManager, which reports it to the registered callback.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private final List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label never changes here, whereas the SDK's button turns into a log-out button while
        // a token is current, and a click on it then offers to log out instead of starting login.
        if (getText().length() == 0) setText("Login with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity();
                if (activity == null) return;
                Intent intent = new Intent(LoginManager.LOGIN_ACTION).setPackage(activity.getPackageName());
                intent.putStringArrayListExtra("permissions", new ArrayList<>(readPermissions));
                activity.startActivityForResult(intent, LoginManager.LOGIN_REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        readPermissions.addAll(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((LoginManager.LoginCallbackManager) callbackManager).setCallback(callback);
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
