/*
 * Runs the sign-in screen: it takes a username and password, a Facebook access token or a Google
 * account, builds a JSON login request and sends it through RestAPI.cloudLogin, with apiCallback
 * handling the reply. The static accountProvider (0 password, 1 Facebook, 2 Google) is set before
 * each request, saved on success and restored on failure, and it also decides what
 * loadProfilePicture shows. A successful reply is stored by saveLoginData, and loginSuccess then
 * opens LogicActivity; other status codes lead to activation, signup or error dialogs. onCreate
 * wires the buttons first and then skips the form if a temporary session, saved token, live
 * Facebook token or last Google account is found. onActivityResult routes each child screen's
 * result by its request code.
 */
package com.weltatia.ks.m4.authenticate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.LogicActivity;
import com.weltatia.ks.service.RestAPI;
import com.weltatia.ks.utils.AdsSettings;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.common.api.ApiException;
import butterknife.ButterKnife;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.facebook.login.LoginResult;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The activity in which user log-in
 */
public class SigninActivity extends AppCompatActivity {

    /**
     * Static so that the static logoutFromGoogle can reach it. Only setupGoogleLogin assigns it,
     * so it is null until that has run.
     */
    private static GoogleSignInClient googleSignInClient;
    /**
     * Kind of login in progress or saved: 0 for username and password, 1 for Facebook, 2 for
     * Google. Static, so loadProfilePicture sees the value left by the last attempt or by
     * onCreate.
     */
    private static int accountProvider;
    /**
     * These view fields are package-visible so ButterKnife.bind in onCreate can fill them; they
     * stay null before that call.
     */
    EditText usernameInput;
    EditText passwordInput;
    Button loginButton;
    Button signupButton;
    Button temporaryLoginButton;
    TextView forgotPasswordLink;
    LoginButton facebookLoginButton;
    /**
     * Created in setupFacebookLogin and handed the Facebook login screen's result in
     * onActivityResult.
     */
    private CallbackManager callbackManager;
    SignInButton googleLoginButton;
    /**
     * Holds the last request body sent, so that a status-14 reply can pass the same credentials on
     * to ActivateOnlineActivity.
     */
    private JSONObject authRequestObj;

    /**
     * Handles every cloudLogin reply sent by login, loginWithFacebook and loginWithGoogle.
     */
    RestAPI.APIInterface apiCallback = new RestAPI.APIInterface() {

        @Override
        public void onSuccess(Object response) {
            Logger.debug("SigninActivity", "success");
            try {
                // The reply's status field picks the branch. 0 is success, 14 goes to online
                // activation, 16 asks for a newer app, 20 and 21 open Facebook or Google signup,
                // and any other value shows the server's message. optInt gives 0 when the status
                // is absent, which takes the success branch.
                JSONObject json = new JSONObject(response.toString());
                int errorCode = json.optInt(JSONConstant.status);
                String message = json.optString(JSONConstant.message);

                if (errorCode == 0) {
                    saveLoginData(json);
                    loginSuccess();
                } else if (errorCode == 14) {
                    // Uses request code 4. onActivityResult saves the activation reply it returns
                    // and then completes the login.
                    Intent intent = new Intent(getApplicationContext(), ActivateOnlineActivity.class);
                    intent.putExtra("AuthRequestObj", authRequestObj.toString());
                    startActivityForResult(intent, 4);
                } else if (errorCode == 16) {
                    // This dialog can't be cancelled or dismissed by touching outside it; only OK
                    // closes it, and OK resets the form through loginFailed.
                    MaterialDialog dialog = new MaterialDialog.Builder(SigninActivity.this)
                            .title("Warning")
                            .content("Please download and install the new version of the app before you login (download it from google play store)")
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .positiveText(R.string.action_ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog2) {
                                    super.onPositive(dialog2);
                                    loginFailed();
                                }
                            })
                            .build();
                    dialog.show();
                } else if (errorCode == 20) {
                    // Uses request code 1001. On RESULT_OK, onActivityResult retries
                    // loginWithFacebook with the current access token.
                    Intent intent = new Intent(getApplicationContext(), FacebookSignupActivity.class);
                    startActivityForResult(intent, 1001);
                } else if (errorCode == 21) {
                    // Uses request code 1002. On RESULT_OK, onActivityResult retries
                    // loginWithGoogle with the last signed-in account.
                    Intent intent = new Intent(getApplicationContext(), GoogleSignupActivity.class);
                    startActivityForResult(intent, 1002);
                } else {
                    // Both cancelling and pressing OK call loginFailed, so either way the progress
                    // dialog closes and the form is re-enabled.
                    MaterialDialog dialog = new MaterialDialog.Builder(SigninActivity.this)
                            .title("Error")
                            .content(message)
                            .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(android.content.DialogInterface dialog2) {
                                    loginFailed();
                                }
                            })
                            .canceledOnTouchOutside(false)
                            .positiveText(R.string.action_ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog2) {
                                    super.onPositive(dialog2);
                                    loginFailed();
                                }
                            })
                            .build();
                    dialog.show();

                }
            } catch (JSONException e) {
                Logger.error("SigninActivity", Utils.getStackTraceString(e));
                // A reply that is not valid JSON, or that lacks one of the arrays saveLoginData
                // requires, is handled like a network failure and shows the retry dialog.
                onFailure("400");
            }
        }

        @Override
        public void onFailure(Object response) {
            Log.e("SigninActivity", "fail - " + response.toString());
            // Offers three ways out. OK gives up via loginFailed. RETRY resends whatever username
            // and password are in the form now. TEMPORARY LOGIN enters without the server.
            MaterialDialog dialog = new MaterialDialog.Builder(SigninActivity.this)
                    .title("Error")
                    .content("Server is down/busy. Please wait a minute and 'RETRY' or use the 'TEMPORARY LOGIN'")
                    .cancelListener(new android.content.DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(android.content.DialogInterface dialog2) {
                            loginFailed();
                        }
                    })
                    .canceledOnTouchOutside(false)
                    .positiveText(R.string.action_ok)
                    .negativeText("RETRY")
                    .neutralText("TEMPORARY LOGIN")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog2, DialogAction which) {
                            loginFailed();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog2, DialogAction which) {
                            String username = usernameInput.getText().toString();
                            String password = passwordInput.getText().toString();
                            login(username, password);
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog2, DialogAction which) {
                            temporaryLogin();
                        }
                    })
                    .build();
            dialog.show();
        }

        @Override
        public void onWarning(Object response) {
            Log.e("SigninActivity", "fail - " + response.toString());
            // Only logs the reply and closes the progress dialog. No dialog is shown and no form
            // state is reset.
            Utils.dismissProgressDialog();
        }
    };

    /**
     * Hides the image for password logins (provider 0). Otherwise a current Facebook token takes
     * priority and its Graph picture URL is used. Failing that, the last Google account's photo
     * URL is used, or an empty URL when there is none. The provider's icon appears while loading,
     * on failure and for the empty URL. The image is drawn as a circle with a 2-pixel grey border.
     */
    public static void loadProfilePicture(Context context, ImageView profileImage) {
        Logger.debug("SigninActivity", "loadProfilePicture: accountProvider=" + accountProvider);
        if (accountProvider == 0) {
            profileImage.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.VISIBLE);
            int defaultAccountIcon;
            String imageURL;
            if (AccessToken.getCurrentAccessToken() != null) {
                defaultAccountIcon = R.drawable.com_facebook_button_icon_blue;
                imageURL = "https://graph.facebook.com/me/picture?access_token=" + AccessToken.getCurrentAccessToken().getToken();
            } else {
                defaultAccountIcon = R.drawable.googleg_standard_color_18;
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
                if (account != null && account.getPhotoUrl() != null)
                    imageURL = account.getPhotoUrl().toString();
                else imageURL = "";
            }
            Logger.debug("SigninActivity", "imageURL : " + imageURL);

            ImageLoader imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton that must be initialised before
            // displayImage. If nothing has set it up yet, the default configuration is used.
            if (!imageLoader.isInited()) {
                ImageLoaderConfiguration imageLoaderConfig = ImageLoaderConfiguration.createDefault(context);
                imageLoader.init(imageLoaderConfig);
            }

            DisplayImageOptions imageLoaderConfig = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultAccountIcon)
                    .showImageForEmptyUri(defaultAccountIcon)
                    .showImageOnFail(defaultAccountIcon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplayer(Color.GRAY, 2))
                    .build();

            imageLoader.displayImage(imageURL, profileImage, imageLoaderConfig, new SimpleImageLoadingListener());
        }
    }

    /**
     * Does nothing when there is no current token. With clearPermissions, it first sends a Graph
     * API DELETE of the app's permissions and logs out only when that request completes, so the
     * token is still current until then. Without clearPermissions, it logs out at once.
     */
    public static void logoutFromFacebook(final boolean clearPermissions) {
        Logger.debug("SigninActivity", "logoutFromFacebook");
        if (AccessToken.getCurrentAccessToken() == null) return;

        if (clearPermissions) {
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/permissions/",
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            LoginManager.getInstance().logOut();
                            Logger.debug("SigninActivity", "logoutFromFacebook:onCompleted=" + response.toString());
                        }
                    }
            );
            request.executeAsync();
        } else {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Signs out of the client built in setupGoogleLogin; the completion listener only logs.
     */
    public static void logoutFromGoogle() {
        Logger.debug("SigninActivity", "logoutFromGoogle");
        googleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.debug("SigninActivity", "logoutFromGoogle:onCompleted");

                    }
                });
    }

    /**
     * Copies a login reply into settings. The command and example lists are read with
     * getJSONArray, so a reply missing either one throws JSONException before anything is written.
     * All other fields use opt getters and fall back to an empty string, 0 or false.
     */
    private void saveLoginData(JSONObject json) throws JSONException {
        //----- Save configurations
        String ssoId = json.optString(JSONConstant.ssoId);
        String displayName = json.optString(JSONConstant.displayName);
        String email = json.optString(JSONConstant.email);
        String token = json.optString(JSONConstant.token);
        Integer accountType = json.optInt(JSONConstant.accountType);
        Boolean enableGoogleAds = json.optBoolean(JSONConstant.isGoogleAdsEnable);
        String listCommandEnable = json.getJSONArray(JSONConstant.listCommandEnable).toString();
        String listExampleEnable = json.getJSONArray(JSONConstant.listExampleEnable).toString();
        String feedbackSMTPHost = json.optString(JSONConstant.feedbackSmtpHost).toString();
        String feedbackSMTPPort = json.optString(JSONConstant.feedbackSmtpPort).toString();
        String feedbackSenderAddr = json.optString(JSONConstant.feedbackSenderAddress).toString();
        String feedbackSenderPwd = json.optString(JSONConstant.feedbackSenderPassword).toString();
        String feedbackReceiverAddr = json.optString(JSONConstant.feedbackReceiverAddress).toString();
        Long loginPopupDate = json.optLong(JSONConstant.loginPopupDate);
        Long runOfflinePopupDate = json.optLong(JSONConstant.runOfflinePopupDate);
        String loginPopupImg = json.optString(JSONConstant.loginPopupImg);
        String runOfflinePopupImg = json.optString(JSONConstant.runOfflinePopupImg);
        Boolean piratedDetectionEnable = json.optBoolean(JSONConstant.piratedDetectionEnable);

        AppSettings.putLogicString(this, "USERNAME", ssoId);
        AppSettings.putLogicString(this, "DISPLAYNAME", displayName);
        AppSettings.putLogicString(this, "EMAIL", email);
        AppSettings.putLogicString(this, "TOKEN", token);
        AppSettings.putLogicInt(this, "ACCOUNT_TYPE", accountType);
        // Each online login sets the offline counter to Constants.thumbnailWidth; temporaryLogin
        // sets it from the temporary-run counter instead.
        AppSettings.putEncryptedInt(this, "OFFLINE_COUNTER", Constants.thumbnailWidth);
        AppSettings.putLogicBoolean(this, "GOOGLE_ADS_ENABLE", enableGoogleAds);
        AppSettings.putEncryptedString(this, "LIST_COMMAND_ENABLE", listCommandEnable);
        AppSettings.putEncryptedString(this, "LIST_EXAMPLE_ENABLE", listExampleEnable);

        AppSettings.putLogicString(this, "FEEDBACK_SMTP_HOST", feedbackSMTPHost);
        AppSettings.putLogicString(this, "FEEDBACK_SMTP_PORT", feedbackSMTPPort);
        AppSettings.putLogicString(this, "FEEDBACK_SENDER_ADDR", feedbackSenderAddr);
        AppSettings.putEncryptedString(this, "FEEDBACK_SENDER_PWD", feedbackSenderPwd);
        AppSettings.putLogicString(this, "FEEDBACK_RECEIVER_ADDR", feedbackReceiverAddr);

        AppSettings.putEncryptedBoolean(this, "PIRATED_DETECTION_ENABLE", piratedDetectionEnable);

        // optLong returns a primitive that is boxed here, so the null check never fails. A missing
        // date becomes 0, which passes the > -1 test. Example: an absent date is stored as 0
        // together with the image, while a date of -1 keeps the previous popup settings.
        if (loginPopupDate != null && loginPopupDate > -1) {
            AppSettings.putLogicLong(this, "LOGIN_POPUP_DATE", loginPopupDate);
            AppSettings.putLogicString(this, "LOGIN_POPUP_IMG", loginPopupImg);
        }
        if (runOfflinePopupDate != null && runOfflinePopupDate > -1) {
            AppSettings.putLogicLong(this, "RUNOFFLINE_POPUP_DATE", runOfflinePopupDate);
            AppSettings.putLogicString(this, "RUNOFFLINE_POPUP_IMG", runOfflinePopupImg);
        }

        Long adsListLastDate = json.optLong(JSONConstant.listAdsDate);
        // Same rule as the popup dates: a missing ads date reads as 0 and counts as valid, so only
        // the presence of the list decides.
        if (adsListLastDate != null && adsListLastDate > -1 && json.optJSONArray(JSONConstant.listAds) != null) {
            // optJSONArray returns null when ADS_LIST is absent, so a reply with a valid ads date
            // but no list leaves the stored ads as they are.
            String adsList = json.optJSONArray(JSONConstant.listAds).toString();
            AdsSettings.putAdsString(this, "ADS_LIST", adsList);
            AdsSettings.putAdsLong(this, "ADS_LIST_DATE", adsListLastDate);
        }

        // A missing field gives null, which removes the setting, so the page's default is used.
        String tutorialURL = json.optString(JSONConstant.tutorialUrl, null);
        String galleryURL = json.optString(JSONConstant.galleryUrl, null);
        AppSettings.putLogicString(this, "TUTORIAL_PAGE", tutorialURL);
        AppSettings.putLogicString(this, "GALLERY_PAGE", galleryURL);
    }

    /**
     * Password login. It sets provider 0, disables the login button and shows progress;
     * loginFailed or loginSuccess later re-enables and closes them. The username is saved before
     * the request, so setupClickListeners can refill the form after a failure or restart.
     */
    public void login(String username, String password) {
        Logger.debug("SigninActivity", "Login");
        accountProvider = 0;
        loginButton.setEnabled(false);
        Utils.showProgress(this, Constants.messageLogin);

        AppSettings.putLogicString(this, "USERNAME", username);

        //Login Online
        authRequestObj = new JSONObject();
        try {
            authRequestObj.put(JSONConstant.username, username);
            authRequestObj.put(JSONConstant.password, password);
            authRequestObj.put(JSONConstant.appId, Config.productCode);
            authRequestObj.put(JSONConstant.macAddress, Utils.getDeviceMacAddr());
            authRequestObj.put(JSONConstant.deviceId, Utils.getAndroidId(this));
            authRequestObj.put(JSONConstant.deviceInfo, Utils.getDeviceInfo(this));
            authRequestObj.put(JSONConstant.logicAppVersion, Utils.getAppVersion(this));
            authRequestObj.put(JSONConstant.loginPopupDate, AppSettings.getLogicLong(this, "LOGIN_POPUP_DATE"));
            authRequestObj.put(JSONConstant.runOfflinePopupDate, AppSettings.getLogicLong(this, "RUNOFFLINE_POPUP_DATE"));
            authRequestObj.put(JSONConstant.listAdsDate, AdsSettings.getAdsLong(this, "ADS_LIST_DATE"));
        } catch (JSONException e) {
            Logger.error("SigninActivity", Utils.getStackTraceString(e));
        }
        RestAPI.cloudLogin(SigninActivity.this, authRequestObj.toString(), apiCallback);
    }

    /**
     * Sends the same request as login, but with the Facebook user id as username, the access token
     * as password and accountProvider 1 added. Unlike login, it does not disable the login button.
     */
    public void loginWithFacebook(AccessToken accessToken) {
        Logger.debug("SigninActivity", "loginWithFacebook");
        accountProvider = 1;

        Utils.showProgress(this, Constants.messageLogin);

        authRequestObj = new JSONObject();
        try {
            authRequestObj.put(JSONConstant.username, accessToken.getUserId());
            authRequestObj.put(JSONConstant.password, accessToken.getToken());
            authRequestObj.put(JSONConstant.appId, Config.productCode);
            authRequestObj.put(JSONConstant.macAddress, Utils.getDeviceMacAddr());
            authRequestObj.put(JSONConstant.deviceId, Utils.getAndroidId(this));
            authRequestObj.put(JSONConstant.deviceInfo, Utils.getDeviceInfo(this));
            authRequestObj.put(JSONConstant.logicAppVersion, Utils.getAppVersion(this));
            authRequestObj.put(JSONConstant.loginPopupDate, AppSettings.getLogicLong(this, "LOGIN_POPUP_DATE"));
            authRequestObj.put(JSONConstant.runOfflinePopupDate, AppSettings.getLogicLong(this, "RUNOFFLINE_POPUP_DATE"));
            authRequestObj.put(JSONConstant.listAdsDate, AdsSettings.getAdsLong(this, "ADS_LIST_DATE"));
            authRequestObj.put(JSONConstant.accountProvider, accountProvider);
        } catch (JSONException e) {
            Logger.error("SigninActivity", Utils.getStackTraceString(e));
        }
        RestAPI.cloudLogin(SigninActivity.this, authRequestObj.toString(), apiCallback);
    }

    /**
     * Uses the Google account id and ID token as username and password, with accountProvider 2
     * added. The ID token comes from the requestIdToken option set in setupGoogleLogin.
     */
    public void loginWithGoogle(GoogleSignInAccount account) {
        Logger.debug("SigninActivity", "loginWithGoogle");
        accountProvider = 2;

        Utils.showProgress(this, Constants.messageLogin);

        authRequestObj = new JSONObject();
        try {
            authRequestObj.put(JSONConstant.username, account.getId());
            authRequestObj.put(JSONConstant.password, account.getIdToken());
            authRequestObj.put(JSONConstant.appId, Config.productCode);
            authRequestObj.put(JSONConstant.macAddress, Utils.getDeviceMacAddr());
            authRequestObj.put(JSONConstant.deviceId, Utils.getAndroidId(this));
            authRequestObj.put(JSONConstant.deviceInfo, Utils.getDeviceInfo(this));
            authRequestObj.put(JSONConstant.logicAppVersion, Utils.getAppVersion(this));
            authRequestObj.put(JSONConstant.loginPopupDate, AppSettings.getLogicLong(this, "LOGIN_POPUP_DATE"));
            authRequestObj.put(JSONConstant.runOfflinePopupDate, AppSettings.getLogicLong(this, "RUNOFFLINE_POPUP_DATE"));
            authRequestObj.put(JSONConstant.listAdsDate, AdsSettings.getAdsLong(this, "ADS_LIST_DATE"));
            authRequestObj.put(JSONConstant.accountProvider, accountProvider);
        } catch (JSONException e) {
            Logger.error("SigninActivity", Utils.getStackTraceString(e));
        }
        RestAPI.cloudLogin(SigninActivity.this, authRequestObj.toString(), apiCallback);
    }

    /**
     * Resets the form after any unsuccessful attempt. It clears the password, re-enables the
     * button, and sets accountProvider back to the provider saved by the last loginSuccess. It
     * then signs out of Google and Facebook without revoking permissions.
     */
    public void loginFailed() {
        Logger.error("SigninActivity", "LoginFailed");
        Utils.dismissProgressDialog();

        passwordInput.setText("");
        loginButton.setEnabled(true);
        // Restoring the saved provider means a failed social attempt doesn't change which picture
        // loadProfilePicture shows or how onCreate judges a saved token.
        accountProvider = AppSettings.getLogicIntOrZero(this, "ACCOUNT_PROVIDER");
        logoutFromGoogle();
        logoutFromFacebook(false);
    }

    /**
     * Records the provider that succeeded and this app's product code; onCreate checks both before
     * auto-login on the next start. It then opens LogicActivity with request code 2.
     */
    public void loginSuccess() {
        Logger.info("SigninActivity", "LoginSuccess");
        Utils.dismissProgressDialog();

        passwordInput.setText("");
        loginButton.setEnabled(true);
        AppSettings.putLogicInt(this, "position", -1);
        AppSettings.putLogicString(this, "APP_ID", Config.productCode);
        AppSettings.putLogicInt(this, "ACCOUNT_PROVIDER", accountProvider);
        Intent i = new Intent(SigninActivity.this, LogicActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Prefills the username only for password logins, clears any old field errors and wires the
     * buttons. The temporary-login button is hidden when TEMPORARY_LOGIN_RUN_COUNTER is 0 or less.
     */
    public void setupClickListeners() {
        if (accountProvider == 0) {
            String username = AppSettings.getLogicString(this, "USERNAME", "");
            usernameInput.setText(username);
        }
        usernameInput.setError(null);
        passwordInput.setError(null);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input still goes through loginFailed, so the password is cleared. With
                // no active network, a warning is shown and nothing is sent.
                if (!validateInput()) {
                    loginFailed();
                } else {
                    if (Utils.hasActiveNetwork(SigninActivity.this)) {
                        String username = usernameInput.getText().toString();
                        String password = passwordInput.getText().toString();
                        login(username, password);
                    } else {
                        MaterialDialog dialog = new MaterialDialog.Builder(SigninActivity.this)
                                .title("Warning")
                                .content("Internet connection is not detected. If you are using public Wifi network (e.g. school, hospital, cafe, restaurant...) please switch it to mobile data network and try again.")
                                .positiveText(R.string.action_ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog2) {
                                        super.onPositive(dialog2);
                                        loginFailed();
                                    }
                                })
                                .build();
                        dialog.show();
                    }
                }
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SignupActivity.class);
                // Uses request code 1000. A successful signup returns the new id and password,
                // which onActivityResult uses to log in straight away.
                startActivityForResult(i, 1000);
            }
        });

        if (AppSettings.getEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", Constants.thumbnailWidth) > 0) {
            temporaryLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    temporaryLogin();
                }
            });
        } else {
            temporaryLoginButton.setVisibility(View.GONE);
        }

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ForgotpwdActivity.class);
                // Uses request code 1. On success, onActivityResult refills the username from
                // settings.
                startActivityForResult(i, 1);
            }
        });
    }

    /**
     * Initialises the SDK and creates the callback manager before the button's callback is
     * registered. The manager only receives results when onActivityResult forwards them. Only
     * onSuccess continues, by sending the new token to the server; onError and onCancel only log.
     */
    public void setupFacebookLogin() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday", "user_gender", "user_location", "user_hometown"));
        facebookLoginButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onError(FacebookException exception) {
                        Logger.debug("SigninActivity", "Login with facebook: onError");
                        exception.printStackTrace();
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.debug("SigninActivity", "User ID: "
                                + loginResult.getAccessToken().getUserId());
                        loginWithFacebook(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Logger.debug("SigninActivity", "Login with facebook: onCancel");
                    }
                });
    }

    /**
     * Builds the shared static client, which asks for an ID token for the app's client id and for
     * the email. A click starts Google's sign-in screen with request code 9001.
     */
    public void setupGoogleLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("SigninActivity", "login_with_google_btn");
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 9001);
            }
        });

        // Relabels the button by changing the first TextView child it finds, then returns. If
        // there is no such child, the default label stays.
        for (int i = 0; i < googleLoginButton.getChildCount(); i++) {
            View v = googleLoginButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText("Login with Google            ");
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return;
            }
        }
    }

    /**
     * Enters LogicActivity without contacting the server. The IS_TEMPORARY_LOGIN_RUN flag makes
     * onCreate repeat this on each start while it stays true. The offline counter is copied from
     * TEMPORARY_LOGIN_RUN_COUNTER.
     */
    public void temporaryLogin() {
        Logger.debug("SigninActivity", "temporaryLogin");

        AppSettings.putLogicInt(this, "position", -1);
        AppSettings.putLogicString(this, "USERNAME", "Temporary User");
        AppSettings.putLogicString(this, "DISPLAYNAME", "Temporary User");
        AppSettings.putEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", true);
        AppSettings.putEncryptedInt(this, "OFFLINE_COUNTER", AppSettings.getEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", Constants.thumbnailWidth));
        Intent i = new Intent(SigninActivity.this, LogicActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Checks both fields rather than stopping at the first error, so both error messages can show
     * together. Only the password's length is checked, not its characters: "abc" (3) and
     * "abcdefghijk" (11) fail, while "abcd" (4) passes.
     */
    public boolean validateInput() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean valid = true;

        if (username.isEmpty()) {
            usernameInput.setError("The username can not be blank");
            valid = false;
        } else {
            usernameInput.setError(null);
        }

        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            passwordInput.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            passwordInput.setError(null);
        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch matches a request code started from this class: 1001 and 1002 for social
        // signup, 1000 for signup, 1 for forgot password, 2 for LogicActivity, 3 for change
        // password, 4 for online activation and 9001 for Google sign-in. Code 64206 is passed to
        // the Facebook callback manager.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                loginWithFacebook(AccessToken.getCurrentAccessToken());
            } else {
                // A cancelled or failed Facebook signup signs out first, then resets the form.
                logoutFromFacebook(false);
                loginFailed();
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                loginWithGoogle(GoogleSignIn.getLastSignedInAccount(this));
            } else {
                logoutFromGoogle();
                loginFailed();
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                this.recreate();
                // The ssoId and password returned by signup are shown in the form and used for an
                // immediate password login.
                String ssoRegister = data.getStringExtra("ssoId");
                String pwdRegister = data.getStringExtra("password");
                usernameInput.setText(ssoRegister);
                passwordInput.setText(pwdRegister);
                login(ssoRegister, pwdRegister);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                this.recreate();
                String username = AppSettings.getLogicString(this, "USERNAME", "");
                usernameInput.setText(username);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                this.recreate();
                String username = AppSettings.getLogicString(this, "USERNAME", "");
                usernameInput.setText(username);
            } else if (resultCode == LogicActivity.RESULT_CHANGE_PASSWORD) {
                String username = AppSettings.getLogicString(this, "USERNAME", "");
                Intent i = new Intent(getApplicationContext(), ChangepwdActivity.class);
                i.putExtra("username", username);
                startActivityForResult(i, 3);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // After a password change, a stored token goes straight to loginSuccess; an empty
                // or missing token recreates the screen for a fresh login.
                String token = AppSettings.getLogicString(this, "TOKEN", "");
                if (token == null || token.isEmpty()) {
                    this.recreate();
                    String username = AppSettings.getLogicString(this, "USERNAME", "");
                    usernameInput.setText(username);
                } else {
                    Logger.debug("SigninActivity", "Token found");
                    loginSuccess();
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                try {
                    // The activation screen returns the full login reply, which is stored the same
                    // way as a status-0 reply. A parse error is only logged, and loginSuccess
                    // still runs.
                    String jsonStrRes = data.getStringExtra("jsonStrRes");
                    saveLoginData(new JSONObject(jsonStrRes));
                } catch (JSONException e) {
                    Logger.error("SigninActivity", Utils.getStackTraceString(e));
                }
                loginSuccess();
            }
            // Result code 0 is RESULT_CANCELED, so backing out of activation quits the app through
            // onBackPressed.
            if (resultCode == 0)
                onBackPressed();
        } else if (requestCode == 9001) {
            // getResult throws ApiException when Google sign-in fails or is cancelled, and that
            // path ends in loginFailed.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Logger.debug("SigninActivity", "signInResult:" +
                        " DisplayName=" + account.getDisplayName() +
                        "; Email=" + account.getEmail() +
                        "; ID=" + account.getId());
                loginWithGoogle(account);
            } catch (ApiException e) {
                e.printStackTrace();
                Log.w("SigninActivity", "signInResult:failed code=" + e.getStatusCode());
                loginFailed();
            }
        } else if (requestCode == 64206) {
            Logger.debug("SigninActivity", "facebook login: requestCode=" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this task's activities and then ends the process, so pressing back on the
        // sign-in screen leaves the app entirely.
        finishAffinity();
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fills the view fields; the setup calls below depend on them.
        ButterKnife.bind(this);

        //  Check login
        String token = AppSettings.getLogicString(this, "TOKEN", "");
        String appId = AppSettings.getLogicString(this, "APP_ID", "");
        // Restored before setupClickListeners, which prefills the username only when the provider
        // is 0.
        accountProvider = AppSettings.getLogicInt(this, "ACCOUNT_PROVIDER", 0);
        boolean isTemporaryLogin = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", Boolean.FALSE);

        setupClickListeners();
        setupFacebookLogin();
        setupGoogleLogin();
        Logger.debug("SigninActivity", "accountProvider=" + accountProvider + "; isTemporaryLogin=" + isTemporaryLogin);

        // Auto-login tries these in order: a temporary session, then a saved token from a password
        // login made with this product code, then a non-expired Facebook token, then any last
        // Google account. Because the checks are chained with else-if, an expired Facebook token
        // leaves the form showing and the Google check is skipped.
        if (isTemporaryLogin) {
            temporaryLogin();
        } else if (accountProvider == 0 && (token != null && !token.isEmpty()) && appId.equals(Config.productCode)) {
            Logger.debug("SigninActivity", "Token found");
            loginSuccess();
        } else if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = !accessToken.isExpired();
            if (isLoggedIn) {
                Logger.debug("SigninActivity", "Logged with facebook: " +
                        "User ID: " + accessToken.getUserId());
                loginSuccess();
            }
        } else if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
            Logger.debug("SigninActivity", "Logged with google: " +
                    "DisplayName=" + acct.getDisplayName() +
                    "; Email=" + acct.getEmail() +
                    "; ID=" + acct.getId());
            loginSuccess();
        }
    }
}
