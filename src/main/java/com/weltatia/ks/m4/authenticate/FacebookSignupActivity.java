/*
 * Runs the sign-up form for an account created through Facebook and pre-fills it from the user's
 * Facebook profile. onCreate lets SignupActivity build the form, then sets the provider to 1,
 * hides the username and both password rows, and shows the display-name row. It then fires an
 * asynchronous Graph request for the current access token, and when the reply arrives its fields
 * are copied into the inherited inputs. The overridden validators skip the passwords and require
 * only a non-blank display name.
 */
package com.weltatia.ks.m4.authenticate;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.weltatia.ks.customizabletasks.R;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSignupActivity extends SignupActivity {

    private void requestFacebookProfile() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            // Values are read from response.getJSONObject() rather than the object
                            // parameter. Each getString throws when its key is absent, and the
                            // catch at the end then skips every field after it, so a profile
                            // without an email leaves birthday, gender and location unfilled.
                            Log.i("Response",response.toString());
                            String id = response.getJSONObject().getString("id");
                            usernameInput.setText(id);
                            String name = response.getJSONObject().getString("name");
                            displayNameInput.setText(name);
                            String email = response.getJSONObject().getString("email");
                            emailInput.setText(email);
                            String birthday = response.getJSONObject().getString("birthday"); // 01/31/1980 format
                            try {
                                // The birthday is converted from month/day/year to year-month-day,
                                // so "01/31/1980" becomes "1980-01-31". A birthday that does not
                                // parse is only printed and leaves the field as it was, and the
                                // later fields are still filled.
                                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                                Date oldDate = format.parse(birthday);

                                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String dateStr = targetFormat.format(oldDate);
                                birthdateInput.setText(dateStr);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String gender = response.getJSONObject().getString("gender");
                            // Only the exact values male and female are mapped, and anything else
                            // leaves the gender field unchanged.
                            if (gender.equals("male")) {
                                genderSpinner.setText("Male");
                            } else if (gender.equals("female")) {
                                genderSpinner.setText("Female");
                            }
                            JSONObject hometown = null;
                            if (response.getJSONObject().has("hometown")) {
                                hometown = response.getJSONObject().getJSONObject("hometown");
                            }
                            JSONObject location = null;
                            if (response.getJSONObject().has("location")) {
                                location = response.getJSONObject().getJSONObject("location");
                            }
                            // Get Location First
                            if (location != null && location.has("location")) {
                                // From the nested location object, the country fills countryInput
                                // and the city fills stateInput. The hometown is used only when
                                // location lacks that nested object.
                                countryInput.setText(location.getJSONObject("location").getString("country"));
                                stateInput.setText(location.getJSONObject("location").getString("city"));
                            } else if (hometown != null && hometown.has("location")){
                                countryInput.setText(hometown.getJSONObject("location").getString("country"));
                                stateInput.setText(hometown.getJSONObject("location").getString("city"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle par = new Bundle();
        // The braces ask Graph for the nested location object inside hometown and location, which
        // is the shape the callback reads.
        par.putString("fields", "id,name,email,birthday,gender,hometown{location},location{location}");
        request.setParameters(par);
        request.executeAsync();
    }

    @Override
    public boolean validatePasswords(View root) {
        // The password rows are hidden in this flow, so they never block validation.
        return true;
    }

    @Override
    public boolean validateOptional(View root) {
        boolean valid = true;
        // The display name is checked when the whole form is validated (root is null), when the
        // event comes from the display-name input, or when an error is already showing, so that
        // the error can clear once the field is fixed.
        if (displayNameLayout.getError() != null || root == null || root.getId() == R.id.input_display_name) {
            String displayName = displayNameInput.getText().toString();
            if (displayName.isEmpty()) {
                displayNameLayout.setError("This field can not be blank");
                valid = false;
            }
            else {
                displayNameLayout.setErrorEnabled(false);
            }
        }
        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountProvider = 1;
        this.usernameLayout.setVisibility(View.GONE);
        this.displayNameLayout.setVisibility(View.VISIBLE);
        this.passwordLayout.setVisibility(View.GONE);
        this.confirmPasswordLayout.setVisibility(View.GONE);
        this.requestFacebookProfile();
    }
}
