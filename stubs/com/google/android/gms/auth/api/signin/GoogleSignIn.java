/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service that
 * is not rebuilt here, so only the members the app calls are written, and nothing talks to Google.
 * The account chooser is not rebuilt either: whatever answers the sign-in request (a chooser, or a
 * test) returns the chosen account name in the extra AccountManager.KEY_ACCOUNT_NAME. The stand-in
 * then signs that account in, with an ID token when one was asked for, and keeps it in the app's
 * preferences as the last signed-in account until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class GoogleSignIn {

    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String PREFS = "com.google.android.gms.signin";
    /** Status code of a sign-in the user cancelled, as Google's. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInClient lastClient;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        lastClient = new GoogleSignInClient(activity, options);
        return lastClient;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) return null;
        return new GoogleSignInAccount(id, prefs.getString("idToken", null), prefs.getString("email", null),
                prefs.getString("displayName", null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null || email.isEmpty() || lastClient == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        // A numeric account id that stays the same for one account name.
        String id = String.valueOf(email.toLowerCase().hashCode() & 0x7fffffffL);
        // The ID token is a random string, not a signed JWT as Google issues.
        String idToken = lastClient.options.serverClientId == null ? null : UUID.randomUUID().toString();
        GoogleSignInAccount account = new GoogleSignInAccount(id, idToken,
                lastClient.options.requestEmail ? email : null, email.replaceAll("@.*", ""));
        store(lastClient.getContext(), account);
        return Task.forResult(account);
    }

    static void store(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (account == null) {
            editor.clear();
        } else {
            editor.putString("id", account.getId()).putString("idToken", account.getIdToken())
                    .putString("email", account.getEmail()).putString("displayName", account.getDisplayName());
        }
        editor.commit();
    }
}
