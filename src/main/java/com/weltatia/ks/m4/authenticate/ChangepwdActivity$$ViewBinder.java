/*
 * Binds ChangepwdActivity's three password rows and its change button to the views with the
 * matching resource ids. Each row, for the current, new and confirm values, is a TextInputLayout
 * paired with its EditText. bind fills all seven fields from the given source, and unbind sets
 * each of the seven back to null.
 */
package com.weltatia.ks.m4.authenticate;

import android.view.View;

import com.weltatia.ks.customizabletasks.R;

import butterknife.ButterKnife;

public class ChangepwdActivity$$ViewBinder<T extends ChangepwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each layout and its input are looked up separately: validateInputs sets errors on the layout
    // and reads the text from the input.
    view = finder.findRequiredView(source, R.id.layout_currentpwd, "field 'layoutCurrentPassword'");
    target.layoutCurrentPassword = finder.castView(view, R.id.layout_currentpwd, "field 'layoutCurrentPassword'");
    view = finder.findRequiredView(source, R.id.input_currentpwd, "field 'txtCurrentPassword'");
    target.txtCurrentPassword = finder.castView(view, R.id.input_currentpwd, "field 'txtCurrentPassword'");
    view = finder.findRequiredView(source, R.id.layout_password, "field 'layoutNewPassword'");
    target.layoutNewPassword = finder.castView(view, R.id.layout_password, "field 'layoutNewPassword'");
    view = finder.findRequiredView(source, R.id.input_password, "field 'txtNewPassword'");
    target.txtNewPassword = finder.castView(view, R.id.input_password, "field 'txtNewPassword'");
    view = finder.findRequiredView(source, R.id.layout_confirm_password, "field 'layoutConfirmNewPassword'");
    target.layoutConfirmNewPassword = finder.castView(view, R.id.layout_confirm_password, "field 'layoutConfirmNewPassword'");
    view = finder.findRequiredView(source, R.id.input_confirm_password, "field 'txtConfirmNewPassword'");
    target.txtConfirmNewPassword = finder.castView(view, R.id.input_confirm_password, "field 'txtConfirmNewPassword'");
    // findRequiredView makes every view mandatory, and the quoted field name only appears in the
    // message raised when one is missing.
    view = finder.findRequiredView(source, R.id.btn_changepwd, "field 'btnChangePassword'");
    target.btnChangePassword = finder.castView(view, R.id.btn_changepwd, "field 'btnChangePassword'");
  }

  @Override public void unbind(T target) {
    target.layoutCurrentPassword = null;
    target.txtCurrentPassword = null;
    target.layoutNewPassword = null;
    target.txtNewPassword = null;
    target.layoutConfirmNewPassword = null;
    target.txtConfirmNewPassword = null;
    target.btnChangePassword = null;
  }
}
