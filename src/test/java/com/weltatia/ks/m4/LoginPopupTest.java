/*
 * Checks the home screen's login popup. A Base64 PNG stored under LOGIN_POPUP_IMG makes
 * LogicActivity show a dialog that its OK button closes. With nothing stored, no dialog appears at
 * all.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Base64;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginPopupTest {

    @Test
    public void homeScreenShowsTheStoredLoginPictureUntilOk() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 ARGB bitmap compressed as PNG at quality 100 gives a small valid image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stored with Base64.DEFAULT under the logic-settings key the home screen reads.
        AppSettings.putLogicString(RuntimeEnvironment.getApplication(), "LOGIN_POPUP_IMG",
                Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));

        Robolectric.setupActivity(LogicActivity.class);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // btnOK must close the dialog, not just hide its content.
        popup.findViewById(R.id.btnOK).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void homeScreenWithoutStoredPictureShowsNoPopup() {
        Robolectric.setupActivity(LogicActivity.class);
        // No dialog has been shown in this test, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
