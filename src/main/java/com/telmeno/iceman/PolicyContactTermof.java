package com.telmeno.iceman;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a partner ad's page when started with an "ad" URL, else the page that the "path" extra
 * picks: 1 policy, 2 support, 3 rules.
 */
public class PolicyContactTermof extends AppCompatActivity {
    private static final String[] PAGES = {"policy.html", "support.html", "rules.html"};
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String ad = getIntent().getStringExtra("ad");
        if (ad != null)
            webView.loadUrl(ad);
        else
            webView.loadUrl("file:///android_asset/" + PAGES[getIntent().getIntExtra("path", 1) - 1]);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
