/*
 * Feeds login replies straight into the sign-in screen's result handler, as the activation screen
 * would, and checks what each reply changes. A reply that names only a gallery URL updates the
 * gallery page. The tutorial page then falls back to the built-in default instead of keeping the
 * address stored earlier. A reply without the ads field still signs in.
 */
package com.weltatia.ks.m4.authenticate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.weltatia.ks.m4.LogicActivity;
import com.weltatia.ks.m4.webview.GalleryActivity;
import com.weltatia.ks.m4.webview.TutorialActivity;
import com.weltatia.ks.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginReplyPagesTest {

    @Test
    public void replyWithoutTutorialUrlLeavesTheDefaultPage() {
        // This stored page must be replaced by the default, not kept, once a reply without a
        // tutorial URL arrives.
        AppSettings.putLogicString(RuntimeEnvironment.getApplication(), "TUTORIAL_PAGE", "https://pages.example/old");
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        // The activation screen hands back a login reply that names only the gallery page.
        signin.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("jsonStrRes",
                "{\"listCommandEnable\":[],\"listExampleEnable\":[],\"listAdsDate\":-1,"
                        + "\"galleryURL\":\"https://pages.example/gallery\"}"));

        // Each web screen reads its page when it is created, so it is built only after the reply
        // has been handled.
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        assertEquals("https://classroom.vendor.example/wp/?page_id=101",
                shadowOf((WebView) tutorial.findViewById(com.weltatia.ks.customizabletasks.R.id.mWebView)).getLastLoadedUrl());
        GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
        assertEquals("https://pages.example/gallery",
                shadowOf((WebView) gallery.findViewById(com.weltatia.ks.customizabletasks.R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void replyWithoutAdsStillSignsIn() {
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        // Request code 4 routes the intent to the activation-reply branch, and this reply has no
        // listAdsDate field at all.
        signin.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("jsonStrRes",
                "{\"ssoId\":\"ann\",\"listCommandEnable\":[],\"listExampleEnable\":[]}"));
        // Request code 2 is the one used to start the home screen.
        assertEquals(2, AuthTestSupport.waitForStart(signin, LogicActivity.class).requestCode);
    }
}
