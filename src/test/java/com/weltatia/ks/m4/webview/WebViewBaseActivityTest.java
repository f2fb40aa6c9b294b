/*
 * Exercises web-page activity behaviour through TutorialActivity and GalleryActivity. It checks
 * which page each activity loads, how a load error blanks the page and offers retry or close, and
 * how Back walks the page history before asking to leave. It also checks which error callbacks
 * raise the error dialog. Each test sets up an activity, reaches its WebViewClient through the
 * Robolectric shadow and calls the callbacks directly, so no page is fetched. The two helper
 * factories at the end build the request and error objects the newer callback takes.
 */
package com.weltatia.ks.m4.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weltatia.ks.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewBaseActivityTest {
    /**
     * The page the tutorial loads with nothing stored; the error tests also pass it as the failing
     * URL.
     */
    private static final String TUTORIAL_DEFAULT = "https://classroom.vendor.example/wp/?page_id=101";

    @Test
    public void tutorialLoadsDefaultPageAndGalleryTheStoredOne() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        assertEquals(TUTORIAL_DEFAULT, shadowOf(tutorial.webView).getLastLoadedUrl());
        assertEquals("Classroom", tutorial.getTitle().toString());

        // The stored page is written before the gallery activity is set up, since setupActivity
        // runs its whole start-up in one call.
        AppSettings.putLogicString(RuntimeEnvironment.getApplication(), "GALLERY_PAGE", "https://pages.example/gallery");
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        assertEquals("https://pages.example/gallery", shadowOf(gallery.webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorOffersTryAgainAndClose() {
        TutorialActivity first = Robolectric.setupActivity(TutorialActivity.class);
        // Calls the older four-argument error callback with code -2, and the activity is expected
        // to load a blank page and show a MaterialDialog.
        shadowOf(first.webView).getWebViewClient()
                .onReceivedError(first.webView, -2, "host not found", TUTORIAL_DEFAULT);
        assertEquals("about:blank", shadowOf(first.webView).getLastLoadedUrl());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button both finishes this activity and starts a new TutorialActivity, so
        // retrying means a new activity rather than a reload of this one.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(first.isFinishing());
        Intent again = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), again.getComponent().getClassName());

        TutorialActivity second = Robolectric.setupActivity(TutorialActivity.class);
        shadowOf(second.webView).getWebViewClient()
                .onReceivedError(second.webView, -2, "host not found", TUTORIAL_DEFAULT);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(second.isFinishing());
        // The negative button clicked above only finishes: no activity is started.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void backWalksHistoryThenAsksBeforeLeaving() {
        TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        // Two pages visited: the tutorial, then a link on it.
        shadowOf(activity.webView).pushEntryToHistory(TUTORIAL_DEFAULT);
        shadowOf(activity.webView).pushEntryToHistory("https://classroom.vendor.example/wp/?page_id=102");
        // With a page behind the current one, Back calls goBack exactly once and keeps the
        // activity open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second press asks for confirmation instead of leaving at once, and only the dialog's
        // positive button finishes the activity.
        activity.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyAFailedMainPageShowsTheErrorAndOnce() {
        TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // An error for a sub-resource, with isForMainFrame false, must leave the page loaded and
        // show no error dialog.
        client.onReceivedError(activity.webView, request("https://classroom.vendor.example/logo.png", false), hostNotFound());
        assertEquals(TUTORIAL_DEFAULT, shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // The same error reported for the main frame blanks the page.
        client.onReceivedError(activity.webView, request(TUTORIAL_DEFAULT, true), hostNotFound());
        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
        int errorDialogs = 0;
        // Counts every MaterialDialog shown during this test, so a second dialog raised for the
        // same failure would make the count 2.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog) errorDialogs++;
        }
        assertEquals(1, errorDialogs);
    }

    /**
     * Builds a GET request that is never a redirect and carries no gesture or headers; only the
     * URL and the main-frame flag vary between calls.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The error code is WebViewClient.ERROR_HOST_LOOKUP, with the same host-not-found description
     * the older callback is given above.
     */
    private static WebResourceError hostNotFound() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host not found"; }
        };
    }
}
