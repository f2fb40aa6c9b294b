/*
 * Generated ButterKnife binder for ForgotpwdActivity. bind finds each required view by id, casts
 * it to the field's type and stores it in the target's package-visible field. unbind sets those
 * four fields back to null.
 */
package com.weltatia.ks.m4.authenticate;

import android.view.View;

import com.weltatia.ks.customizabletasks.R;

import butterknife.ButterKnife;

public class ForgotpwdActivity$$ViewBinder<T extends ForgotpwdActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted field description if the id is missing from
   * the inflated layout, so the layout and the fields must stay in step.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_username, "field 'txtUsername'");
    target.txtUsername = finder.castView(view, R.id.input_username, "field 'txtUsername'");
    view = finder.findRequiredView(source, R.id.input_email, "field 'txtEmail'");
    target.txtEmail = finder.castView(view, R.id.input_email, "field 'txtEmail'");
    view = finder.findRequiredView(source, R.id.btn_new_pass, "field 'btnNewPassword'");
    target.btnNewPassword = finder.castView(view, R.id.btn_new_pass, "field 'btnNewPassword'");
    view = finder.findRequiredView(source, R.id.link_login, "field '_loginLink'");
    target.loginLink = finder.castView(view, R.id.link_login, "field '_loginLink'");
  }

  @Override public void unbind(T target) {
    target.txtUsername = null;
    target.txtEmail = null;
    target.btnNewPassword = null;
    target.loginLink = null;
  }
}
