/*
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk). Facebook's login
 * screen is not rebuilt: LoginButton asks for it with request code 64206 and whatever answers that
 * request (an account chooser, or a test) returns the chosen account name in the extra
 * AccountManager.KEY_ACCOUNT_NAME. The stand-in then issues a token for that account.
 */
package com.facebook.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.UUID;

public class LoginManager {

    /** The request code of the login screen, as the SDK's. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.sdk.LOGIN";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Holds the callback LoginButton registered and completes the login from the screen's result. */
    public static class LoginCallbackManager implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        public void setCallback(FacebookCallback<LoginResult> callback) {
            this.callback = callback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE || callback == null) return false;
            String account = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (account == null || account.isEmpty()) {
                callback.onError(new FacebookException("No account was chosen"));
            } else {
                AccessToken token = newToken(account);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        }

        private static AccessToken newToken(String account) {
            // A numeric user id that stays the same for one account name.
            String userId = String.valueOf(account.toLowerCase().hashCode() & 0x7fffffffL);
            // The token string is random and never expires, unlike a token issued by Facebook.
            return new AccessToken(UUID.randomUUID().toString(), userId, account);
        }
    }
}
