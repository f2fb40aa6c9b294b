/*
 * Connects the contact form's views to the activity's fields for ButterKnife. bind looks up nine
 * views by id, four text-entry layouts, the four text fields inside them and the send button, and
 * casts each into its matching field on the target. unbind sets the same nine fields back to null.
 * ContactUsActivity calls ButterKnife.bind in onCreate, and its validation and send code read
 * these fields afterwards.
 */
package com.weltatia.ks.m4;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weltatia.ks.customizabletasks.R;
import com.google.android.material.textfield.TextInputLayout;

import butterknife.ButterKnife;

public class ContactUsActivity$$ViewBinder<T extends ContactUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup; every find and cast pair writes one target field.
    View view;
    // findRequiredView fails when no view has the id, and the quoted text names the field in that
    // error, so a layout missing any of these ids stops binding at that lookup.
    view = finder.findRequiredView(source, R.id.layout_input_subject, "field 'layout_input_subject'");
    // castView checks that the found view has the declared type before the field is assigned.
    target.subjectLayout = (TextInputLayout) finder.castView(view, R.id.layout_input_subject, "field 'layout_input_subject'");
    view = finder.findRequiredView(source, R.id.input_subject, "field 'input_subject'");
    target.subjectInput = (EditText) finder.castView(view, R.id.input_subject, "field 'input_subject'");
    view = finder.findRequiredView(source, R.id.layout_input_message, "field 'layout_input_message'");
    target.messageLayout = (TextInputLayout) finder.castView(view, R.id.layout_input_message, "field 'layout_input_message'");
    view = finder.findRequiredView(source, R.id.input_message, "field 'input_message'");
    target.messageInput = (EditText) finder.castView(view, R.id.input_message, "field 'input_message'");
    view = finder.findRequiredView(source, R.id.layout_input_my_phone, "field 'layout_input_my_phone'");
    target.phoneLayout = (TextInputLayout) finder.castView(view, R.id.layout_input_my_phone, "field 'layout_input_my_phone'");
    view = finder.findRequiredView(source, R.id.input_my_phone, "field 'input_my_phone'");
    target.phoneInput = (EditText) finder.castView(view, R.id.input_my_phone, "field 'input_my_phone'");
    view = finder.findRequiredView(source, R.id.layout_input_company, "field 'layout_input_company'");
    target.companyLayout = (TextInputLayout) finder.castView(view, R.id.layout_input_company, "field 'layout_input_company'");
    view = finder.findRequiredView(source, R.id.input_company, "field 'input_company'");
    target.companyInput = (EditText) finder.castView(view, R.id.input_company, "field 'input_company'");
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend'");
    target.sendButton = (Button) finder.castView(view, R.id.btn_send, "field 'btnSend'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field means the activity no longer holds these views once unbinding has
    // run.
    target.subjectLayout = null;
    target.subjectInput = null;
    target.messageLayout = null;
    target.messageInput = null;
    target.phoneLayout = null;
    target.phoneInput = null;
    target.companyLayout = null;
    target.companyInput = null;
    target.sendButton = null;
  }
}
