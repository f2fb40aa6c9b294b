/*
 * Sets a "Gallery" title and a page address taken from the GALLERY_PAGE setting, or a built-in
 * default, then calls the base class's loadPage after its onCreate has run.
 */
package com.weltatia.ks.m4.webview;

import android.os.Bundle;

import com.weltatia.ks.utils.AppSettings;

/**
 * Shows the gallery web page.
 */
public class GalleryActivity extends WebViewBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        title = "Gallery";
		url = AppSettings.getLogicString(this,
                "GALLERY_PAGE",
                "https://classroom.vendor.example/wp/?page_id=278");
            super.loadPage();
	}

}
