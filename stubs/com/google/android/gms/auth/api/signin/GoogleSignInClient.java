/*
 * Stand-in for Google Sign-In's GoogleSignInClient (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /** The account chooser's request; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        // Resolves only inside the app's own package, unlike the library's intent to Play
        // services.
        return new Intent(GoogleSignIn.SIGN_IN_ACTION).setPackage(context.getPackageName());
    }

    Context getContext() {
        return context;
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(context, null);
        return Task.forResult(null);
    }
}
