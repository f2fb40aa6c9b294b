/*
 * Connects each view field of SignupActivity to its widget in the inflated layout, and later
 * detaches them again. bind runs one lookup-and-cast pair per field against the given source.
 * unbind sets the same 23 fields back to null, so the activity holds no view references
 * afterwards. ButterKnife.bind in SignupActivity.onCreate leads here, so every field is usable
 * only after that call and until unbind.
 */
package com.weltatia.ks.m4.authenticate;

import android.view.View;

import com.weltatia.ks.customizabletasks.R;

import butterknife.ButterKnife;

/**
 * T is bounded by SignupActivity, so the same binder serves any subclass. The fields must stay
 * non-private and keep their names and types, because they are assigned directly here.
 */
public class SignupActivity$$ViewBinder<T extends SignupActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, findRequiredView looks the id up in source and fails with the quoted
   * description if the id is absent, so a layout lacking any of these ids stops binding at that
   * point. castView then converts the View to the field's declared type, e.g. EditText for
   * usernameInput. The quoted names appear only in those failure messages and need not match the
   * field names.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; its value matters only between a findRequiredView and
    // the castView that follows it.
    View view;
    view = finder.findRequiredView(source, R.id.tvNote, "field 'tvNote'");
    target.noteView = finder.castView(view, R.id.tvNote, "field 'tvNote'");
    view = finder.findRequiredView(source, R.id.layout_input_name, "field 'layoutUsername'");
    target.usernameLayout = finder.castView(view, R.id.layout_input_name, "field 'layoutUsername'");
    view = finder.findRequiredView(source, R.id.input_name, "field 'txtUsername'");
    target.usernameInput = finder.castView(view, R.id.input_name, "field 'txtUsername'");
    view = finder.findRequiredView(source, R.id.layout_input_display_name, "field 'layoutDisplayName'");
    target.displayNameLayout = finder.castView(view, R.id.layout_input_display_name, "field 'layoutDisplayName'");
    view = finder.findRequiredView(source, R.id.input_display_name, "field 'txtDisplayName'");
    target.displayNameInput = finder.castView(view, R.id.input_display_name, "field 'txtDisplayName'");
    view = finder.findRequiredView(source, R.id.layout_input_email, "field 'layoutEmail'");
    target.emailLayout = finder.castView(view, R.id.layout_input_email, "field 'layoutEmail'");
    view = finder.findRequiredView(source, R.id.input_email, "field 'txtEmail'");
    target.emailInput = finder.castView(view, R.id.input_email, "field 'txtEmail'");
    view = finder.findRequiredView(source, R.id.layout_input_password, "field 'layoutPassword'");
    target.passwordLayout = finder.castView(view, R.id.layout_input_password, "field 'layoutPassword'");
    view = finder.findRequiredView(source, R.id.input_password, "field 'txtPassword'");
    target.passwordInput = finder.castView(view, R.id.input_password, "field 'txtPassword'");
    view = finder.findRequiredView(source, R.id.layout_input_confirm_password, "field 'layoutConfirmPassword'");
    target.confirmPasswordLayout = finder.castView(view, R.id.layout_input_confirm_password, "field 'layoutConfirmPassword'");
    view = finder.findRequiredView(source, R.id.input_confirm_password, "field 'txtConfirmPassword'");
    target.confirmPasswordInput = finder.castView(view, R.id.input_confirm_password, "field 'txtConfirmPassword'");
    // Phone has no TextInputLayout bound, so it cannot show a validation error the way the fields
    // around it can; the same holds for companyInput below.
    view = finder.findRequiredView(source, R.id.input_phone, "field 'txtPhone'");
    target.phoneInput = finder.castView(view, R.id.input_phone, "field 'txtPhone'");
    view = finder.findRequiredView(source, R.id.layout_input_birthdate, "field 'layoutBirthdate'");
    target.birthdateLayout = finder.castView(view, R.id.layout_input_birthdate, "field 'layoutBirthdate'");
    view = finder.findRequiredView(source, R.id.input_birthdate, "field 'txtBirthdate'");
    target.birthdateInput = finder.castView(view, R.id.input_birthdate, "field 'txtBirthdate'");
    view = finder.findRequiredView(source, R.id.spinner_gender, "field 'spinnerGender'");
    target.genderSpinner = finder.castView(view, R.id.spinner_gender, "field 'spinnerGender'");
    view = finder.findRequiredView(source, R.id.layout_input_country, "field 'layoutCountry'");
    target.countryLayout = finder.castView(view, R.id.layout_input_country, "field 'layoutCountry'");
    view = finder.findRequiredView(source, R.id.input_country, "field 'txtCountry'");
    target.countryInput = finder.castView(view, R.id.input_country, "field 'txtCountry'");
    view = finder.findRequiredView(source, R.id.layout_input_state, "field 'layoutState'");
    target.stateLayout = finder.castView(view, R.id.layout_input_state, "field 'layoutState'");
    view = finder.findRequiredView(source, R.id.input_state, "field 'txtState'");
    target.stateInput = finder.castView(view, R.id.input_state, "field 'txtState'");
    view = finder.findRequiredView(source, R.id.input_company, "field 'txtCompany'");
    target.companyInput = finder.castView(view, R.id.input_company, "field 'txtCompany'");
    view = finder.findRequiredView(source, R.id.checkbox_agree, "field 'checkbox_agree'");
    target.agreeCheckBox = finder.castView(view, R.id.checkbox_agree, "field 'checkbox_agree'");
    view = finder.findRequiredView(source, R.id.btn_signup, "field '_signupButton'");
    target.signupButton = finder.castView(view, R.id.btn_signup, "field '_signupButton'");
    view = finder.findRequiredView(source, R.id.link_login, "field '_loginLink'");
    target.loginLink = finder.castView(view, R.id.link_login, "field '_loginLink'");
  }

  /**
   * Clears exactly the fields bind assigned, and only those. Listeners set in
   * SignupActivity.onCreate are not touched here, and any of them that later reads one of these
   * fields gets null.
   */
  @Override public void unbind(T target) {
    target.noteView = null;
    target.usernameLayout = null;
    target.usernameInput = null;
    target.displayNameLayout = null;
    target.displayNameInput = null;
    target.emailLayout = null;
    target.emailInput = null;
    target.passwordLayout = null;
    target.passwordInput = null;
    target.confirmPasswordLayout = null;
    target.confirmPasswordInput = null;
    target.phoneInput = null;
    target.birthdateLayout = null;
    target.birthdateInput = null;
    target.genderSpinner = null;
    target.countryLayout = null;
    target.countryInput = null;
    target.stateLayout = null;
    target.stateInput = null;
    target.companyInput = null;
    target.agreeCheckBox = null;
    target.signupButton = null;
    target.loginLink = null;
  }
}
