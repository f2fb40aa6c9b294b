package com.weltatia.ks.m4.authenticate;

import android.view.View;

import com.weltatia.ks.customizabletasks.R;

import q0.a_2;

/**
 * Assigns the three layouts, three inputs and the button of ChangepwdActivity from their view ids.
 * Each field is found in source and then assigned to the target.
 */
public class ChangepwdActivity$$ViewBinder<T extends ChangepwdActivity> implements a_2.c_2<T> {
  @Override public void a(final a_2.b_2 finder, final T target, Object source) {
    View view;
    // Each TextInputLayout and its EditText are bound separately, because validation sets errors
    // on the layout and reads text from the input.
    view = finder.c(source, R.id.layout_currentpwd, "field 'layoutCurrentPassword'");
    target.layoutCurrentPassword = finder.a(view, R.id.layout_currentpwd, "field 'layoutCurrentPassword'");
    view = finder.c(source, R.id.input_currentpwd, "field 'txtCurrentPassword'");
    target.txtCurrentPassword = finder.a(view, R.id.input_currentpwd, "field 'txtCurrentPassword'");
    view = finder.c(source, R.id.layout_password, "field 'layoutNewPassword'");
    target.layoutNewPassword = finder.a(view, R.id.layout_password, "field 'layoutNewPassword'");
    view = finder.c(source, R.id.input_password, "field 'txtNewPassword'");
    target.txtNewPassword = finder.a(view, R.id.input_password, "field 'txtNewPassword'");
    view = finder.c(source, R.id.layout_confirm_password, "field 'layoutConfirmNewPassword'");
    target.layoutConfirmNewPassword = finder.a(view, R.id.layout_confirm_password, "field 'layoutConfirmNewPassword'");
    view = finder.c(source, R.id.input_confirm_password, "field 'txtConfirmNewPassword'");
    target.txtConfirmNewPassword = finder.a(view, R.id.input_confirm_password, "field 'txtConfirmNewPassword'");
    view = finder.c(source, R.id.btn_changepwd, "field 'btnChangePassword'");
    target.btnChangePassword = finder.a(view, R.id.btn_changepwd, "field 'btnChangePassword'");
  }
}
