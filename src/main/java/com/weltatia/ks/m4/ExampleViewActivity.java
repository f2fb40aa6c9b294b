/*
 * Shows the commands of one bundled example as a numbered list in a WebView. The ID arrives as the
 * ExampleID extra, titles the toolbar and names the asset read, so "A1" reads "A1.txt". Each line
 * is renamed by LogicUtils.formatCommandNames and kept only if EvaluateLogic.toCommandString does
 * not return "nil".
 */
package com.weltatia.ks.m4;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.EvaluateLogic;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.LogicUtils;
import com.weltatia.ks.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ExampleViewActivity extends AppCompatActivity {

    private WebView webView;
    private String exampleId = "";

    private void setupToolbar(String title) {
        Drawable drawable = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        //noinspection ConstantConditions
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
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

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            exampleId = bundle.getString("ExampleID", "");
            Logger.debug("ExampleViewActivity", "ExampleID=" + exampleId);
        }

        setupToolbar("Example " + exampleId);

        StringBuilder html = new StringBuilder();
        html.append("<html><body style='padding:5px;font-size:18px;font-family:sans-serif-light'>");
        // exampleId stays empty if the intent had no extras, and the page then lists nothing.
        if (!exampleId.isEmpty()) {
            html.append("<ol> ");
            try {
                BufferedReader myData = new BufferedReader(new InputStreamReader(getAssets().open(exampleId + ".txt")));
                String aDataRow = "";
                // Lines are read until end of file; a read error is logged, the list keeps the
                // items appended so far, and the closing tags are still written.
                while ((aDataRow = myData.readLine()) != null) {
                    aDataRow = LogicUtils.formatCommandNames(aDataRow);
                    String cmd = EvaluateLogic.toCommandString(aDataRow);
                    if (!"nil".equals(cmd)) {
                        // The formatted line, not the command string, is what the user sees.
                        html.append("<li style='padding-bottom:10px;'>" + aDataRow + "</li>");
                    }
                }
            } catch (Exception ex) {
                Logger.error("ExampleViewActivity", Utils.getStackTraceString(ex));
            }
            html.append("</ol> ");
        }
        html.append("</body></html>");

        webView = findViewById(R.id.mWebView);
        // A transparent background lets the layout behind show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadData(html.toString(), "text/html", "UTF-8");
    }
}
