/*
 * Hosts a full-screen WebView that subclasses point at a page by setting title and url and then
 * calling loadPage, after onCreate has built the view. onCreate creates the progress dialog before
 * installing ErrorWebViewClient, because that client's constructor shows the dialog at once; each
 * finished page load dismisses it. When the main page fails to load, the client blanks the view
 * and offers a dialog that either relaunches this activity with its original intent or closes it.
 * Back presses walk the WebView history first and ask for confirmation only once it is empty.
 */
package com.weltatia.ks.m4.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.custom.FullscreenableChromeClient;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class WebViewBaseActivity extends AppCompatActivity {
    /**
     * Read by loadPage for the toolbar and by onBackPressed for the exit prompt, so a subclass
     * sets it before either runs.
     */
    protected String title = "WebView";
    /**
     * Page to load; onReceivedHttpError also compares request URLs against it as exact strings, so
     * a URL differing only by a trailing slash or redirect is not treated as the main page.
     */
    protected String url = "";
    protected WebView webView;
    protected ProgressDialog progressDialog;

    private class ErrorWebViewClient extends WebViewClient {
        public ErrorWebViewClient() {
            // Assumes progressDialog already exists; onCreate builds it before constructing this
            // client.
            progressDialog.show();
        }

        private void showError(WebView view, final int errorCode, final String description, Uri uri) {
            Logger.debug("WebViewBaseActivity", "errorCode=" + errorCode + ";description=" + description + ";uri=" + uri);
            try {
                // stopLoading failures are ignored so the error dialog is still shown.
                view.stopLoading();
            }catch (Exception e){
            }
            if (view.canGoBack()) {
                view.goBack();
            }
            // Replaces whatever the failed load left on screen, even after stepping back in
            // history.
            view.loadUrl("about:blank"); // blank your webview

            String message = Utils.isNetworkConnected(WebViewBaseActivity.this) ? "Server is down." : "Internet connection is not detected. If you are using public Wifi network (e.g. school, hospital, cafe, restaurant...) please switch it to mobile data network and try again..";
            new MaterialDialog.Builder(WebViewBaseActivity.this).title("Error").content(message)
                    .positiveText(R.string.action_try_again)
                    .negativeText(R.string.close)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            // finish followed by startActivity with the same intent starts a fresh
                            // instance that reloads the page from scratch.
                            finish();
                            startActivity(getIntent());
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            finish();
                        }
                    })
                    .build()
                    .show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Fires for every finished load, including the blank page loaded by showError.
            progressDialog.dismiss();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Sub-resource failures such as images or scripts are ignored; only a failing main
            // document triggers the error dialog.
            if (request.isForMainFrame()) {
                Uri uri = request.getUrl();
                showError(view, error.getErrorCode(), error.getDescription().toString(), uri);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse resp) {
            super.onReceivedHttpError(view, request, resp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Logger.debug("WebViewBaseActivity", "errorCode=" + resp.getStatusCode() + ";uri=" + request.getUrl() + ";link=" + url);
                // The unqualified url here is the activity field, not a parameter, so only an HTTP
                // error on the exact configured address shows the dialog.
                if (request.getUrl().toString().equals(url)) {
                    showError(view, resp.getStatusCode(), "", request.getUrl());
                }
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Unlike the request-based overload, this path has no main-frame filter and reports
            // every failure it receives.
            showError(view, errorCode, description, Uri.parse(failingUrl));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url2) {
            // Returning true after loadUrl keeps every link inside this WebView instead of handing
            // it to another app.
            view.loadUrl(url2);
            return true;
        }

    }

    private void setupToolbar(String title) {
        Drawable drawable = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle(title);

        // Click on ActionBar back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
    }

    public void loadPage() {
        setupToolbar(title);
        // Needs onCreate to have run first, since webView is assigned there.
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // Only the positive button has a callback; cancel just closes the dialog and leaves
            // the page open.
            builder.title(getString(R.string.exit_webview) + " " + title).content(R.string.are_you_sure).positiveText(R.string.action_exit).negativeText(R.string.action_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            }).build().show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        webView = findViewById(R.id.mWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network and skips the cache, so an offline device reaches the
        // error path rather than showing stale content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //true, if the user interacting is not needed.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new FullscreenableChromeClient(this));
        webView.setWebViewClient(new ErrorWebViewClient());

        // Lets the screen follow the sensor while the page is visible; onStop locks it back to
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


    }

    @Override
    protected void onStop() {
        super.onStop();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
