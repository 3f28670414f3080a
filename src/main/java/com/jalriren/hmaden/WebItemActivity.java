/*
 * Opens a web page inside the app, with the title and url taken from the intent extras. JavaScript
 * is on, and the WebViewClient keeps every followed link in the same WebView. It also shows the
 * progress view from the start to the end of each page load.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the title and loads the url of the intent in a WebView; links stay inside it, and the
 * progress view shows while a page loads.
 */
public class WebItemActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_item);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        final View progress = findViewById(R.id.progress);
        WebView web = (WebView) findViewById(R.id.webView);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps the navigation in this WebView
                // instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        // The page loads only after the client is set, so the first load also drives the progress
        // view.
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
