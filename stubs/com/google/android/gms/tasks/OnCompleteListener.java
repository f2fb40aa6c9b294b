/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms:play-services-tasks),
 * part of the Google sign-in stand-in (see auth/api/signin/GoogleSignIn).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
