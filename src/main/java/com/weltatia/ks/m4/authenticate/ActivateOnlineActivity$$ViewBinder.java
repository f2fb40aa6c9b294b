/*
 * Binds ActivateOnlineActivity's code field, activate button and resend-code link to the views
 * with the matching resource ids, and releases them again. bind must run before the activity uses
 * any of those fields, and unbind sets each one back to null.
 */
package com.weltatia.ks.m4.authenticate;

import android.view.View;

import com.weltatia.ks.customizabletasks.R;

import butterknife.ButterKnife;

public class ActivateOnlineActivity$$ViewBinder<T extends ActivateOnlineActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes each lookup mandatory, and the quoted field text only labels the
    // error raised when a view is absent.
    view = finder.findRequiredView(source, R.id.editTextCode, "field 'editTextCode'");
    target.editTextCode = finder.castView(view, R.id.editTextCode, "field 'editTextCode'");
    view = finder.findRequiredView(source, R.id.btn_activate, "field 'btnActivate'");
    target.btnActivate = finder.castView(view, R.id.btn_activate, "field 'btnActivate'");
    view = finder.findRequiredView(source, R.id.link_resend_activation_code, "field 'linkRequestCode'");
    target.linkRequestCode = finder.castView(view, R.id.link_resend_activation_code, "field 'linkRequestCode'");
  }

  @Override public void unbind(T target) {
    target.editTextCode = null;
    target.btnActivate = null;
    target.linkRequestCode = null;
  }
}
