/*
 * Shows an HTML guide bundled with the app inside a WebView, under a toolbar whose back arrow
 * closes the screen.
 */
package com.weltatia.ks.m4;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.BitmapUtils;

public class CodingGuideActivity extends AppCompatActivity {
    private WebView webView;

    /**
     * Installs the layout's toolbar as the action bar, gives it a back arrow, and makes tapping
     * that arrow finish the activity.
     */
    private void setupToolbar(String title) {
        Drawable upArrow = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The toolbar must be set as the support action bar first or getSupportActionBar returns
        // null.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        this.setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupToolbar("Coding Guide");
        webView = findViewById(R.id.mWebView);
        // Scripts on the loaded page only run because this is switched on before loadUrl is
        // called.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/coding_guide.html");
    }
}
