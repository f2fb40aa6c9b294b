/*
 * Connects the sign-in screen's layout views to the fields of a SigninActivity instance and later
 * clears them. bind looks up each required view by its resource id in the source and casts it into
 * the matching field. unbind sets the same eight fields back to null. The two methods must stay in
 * step whenever a field is added, renamed or removed.
 */
package com.weltatia.ks.m4.authenticate;

import android.view.View;

import com.weltatia.ks.customizabletasks.R;

import butterknife.ButterKnife;

public class SigninActivity$$ViewBinder<T extends SigninActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One View variable is reused for every lookup. findRequiredView fetches the view and
        // castView converts it to the field's declared type. Both get the same id and a field
        // description, which is used in the error message if the view is missing or has the wrong
        // type.
        View view;
        view = finder.findRequiredView(source, R.id.input_username, "field 'txtUsername'");
        target.usernameInput = finder.castView(view, R.id.input_username, "field 'txtUsername'");
        view = finder.findRequiredView(source, R.id.input_password, "field 'txtPassword'");
        target.passwordInput = finder.castView(view, R.id.input_password, "field 'txtPassword'");
        view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'");
        target.loginButton = finder.castView(view, R.id.btn_login, "field 'btnLogin'");
        view = finder.findRequiredView(source, R.id.btn_signup, "field 'btnSignup'");
        target.signupButton = finder.castView(view, R.id.btn_signup, "field 'btnSignup'");
        view = finder.findRequiredView(source, R.id.btn_temporary_login, "field 'btnTemporaryLogin'");
        target.temporaryLoginButton = finder.castView(view, R.id.btn_temporary_login, "field 'btnTemporaryLogin'");
        view = finder.findRequiredView(source, R.id.link_forgotpwd, "field 'linkForgotPWD'");
        target.forgotPasswordLink = finder.castView(view, R.id.link_forgotpwd, "field 'linkForgotPWD'");
        view = finder.findRequiredView(source, R.id.login_with_facebook_btn, "field 'login_with_facebook_btn'");
        target.facebookLoginButton = finder.castView(view, R.id.login_with_facebook_btn, "field 'login_with_facebook_btn'");
        view = finder.findRequiredView(source, R.id.login_with_google_btn, "field 'login_with_google_btn'");
        target.googleLoginButton = finder.castView(view, R.id.login_with_google_btn, "field 'login_with_google_btn'");
    }

    /**
     * Nulls every field that bind filled, so the activity keeps no view references after
     * unbinding.
     */
    @Override public void unbind(T target) {
        target.usernameInput = null;
        target.passwordInput = null;
        target.loginButton = null;
        target.signupButton = null;
        target.temporaryLoginButton = null;
        target.forgotPasswordLink = null;
        target.facebookLoginButton = null;
        target.googleLoginButton = null;
    }
}
