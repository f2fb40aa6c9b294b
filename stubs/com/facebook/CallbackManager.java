/*
 * Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk): hands the result of the login
 * screen (request code 64206) to the callback that LoginButton registered.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.LoginCallbackManager();
        }
    }
}
