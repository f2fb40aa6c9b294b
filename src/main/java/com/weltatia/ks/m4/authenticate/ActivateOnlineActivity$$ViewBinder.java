package com.weltatia.ks.m4.authenticate;

import android.view.View;

import com.weltatia.ks.customizabletasks.R;

import q0.a_2;

/**
 * Looks up each view by id and assigns it to the matching package-visible field of the activity.
 * The string names the field for error messages.
 */
public class ActivateOnlineActivity$$ViewBinder<T extends ActivateOnlineActivity> implements a_2.c_2<T> {
  @Override public void a(final a_2.b_2 finder, final T target, Object source) {
    View view;
    // Each field takes two steps: find the view in source, then assign it to the target field.
    view = finder.c(source, R.id.editTextCode, "field 'editTextCode'");
    target.editTextCode = finder.a(view, R.id.editTextCode, "field 'editTextCode'");
    view = finder.c(source, R.id.btn_activate, "field 'btnActivate'");
    target.btnActivate = finder.a(view, R.id.btn_activate, "field 'btnActivate'");
    view = finder.c(source, R.id.link_resend_activation_code, "field 'linkRequestCode'");
    target.linkRequestCode = finder.a(view, R.id.link_resend_activation_code, "field 'linkRequestCode'");
  }
}
