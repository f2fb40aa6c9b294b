/*
 * Sets a "Classroom" title and a page address from the TUTORIAL_PAGE setting, or a built-in
 * default, then calls loadPage after the base onCreate has run.
 */
package com.weltatia.ks.m4.webview;

import android.os.Bundle;

import com.weltatia.ks.utils.AppSettings;

/**
 * Shows the classroom tutorial web page.
 */
public class TutorialActivity extends WebViewBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = "Classroom";
		url = AppSettings.getLogicString(this, "TUTORIAL_PAGE", "https://classroom.vendor.example/wp/?page_id=101");
         super.loadPage();

	}
}
