/*
 * Checks the news screen end to end. Two ad entries are stored in AdsSettings, and the home
 * screen's news menu item must start AdsActivity. Built from that intent, the activity must show
 * one page per entry and open the first entry's link as a view intent. Next must then page
 * forward, and Done must finish it.
 */
package com.weltatia.ks.m4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.AdsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs on the JVM under Robolectric, which supplies the Android framework and the shadows used to
 * click menu items and read started intents.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    /**
     * Depth-first search that returns the first view of the given type, or null. When text is
     * given it must match the button label exactly, so text is only passed with Button.class.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || ((Button) view).getText().toString().equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void newsShowsStoredSlidesWithTheirLinksUntilDone() {
        // The first entry has a link and title and the second has none; both have an empty image.
        AdsSettings.putAdsString(RuntimeEnvironment.getApplication(), "ADS_LIST",
                "[{\"id\":1,\"popupIMG\":\"\",\"linkURL\":\"https://shop.example/kit\",\"linkTitle\":\"Open shop\"},"
                        + "{\"id\":2,\"popupIMG\":\"\",\"linkURL\":\"\",\"linkTitle\":\"\"}]");
        LogicActivity home = Robolectric.setupActivity(LogicActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_news);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), started.getComponent().getClassName());

        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, started).setup().get();
        View root = ads.getWindow().getDecorView();
        ViewPager pager = (ViewPager) find(root, ViewPager.class, null);
        assertEquals(2, pager.getAdapter().getCount());

        Button link = ads.findViewById(R.id.slide_link);
        assertEquals("Open shop", link.getText().toString());
        link.performClick();
        Intent browse = shadowOf(ads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://shop.example/kit", browse.getDataString());

        find(root, Button.class, "Next").performClick();
        // Next moves from page 0 to page 1, the last of the two.
        assertEquals(1, pager.getCurrentItem());
        find(root, Button.class, "Done").performClick();
        assertTrue(ads.isFinishing());
    }
}
