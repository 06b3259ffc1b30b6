package com.telmeno.iceman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

public class LoadActivity extends AppCompatActivity {
    private WebView webView;
    private final String path = "https://landing-page.example/index.php";
    private String country;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        country = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
        if (country.isEmpty())
            country = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        if (country.isEmpty())
            country = getResources().getConfiguration().locale.getCountry().toUpperCase();

        preferences = getSharedPreferences("IceMan", Context.MODE_PRIVATE);

        ImageView gif = findViewById(R.id.gif);

        Glide.with(this).load(R.drawable.gif).into(gif);

        start();
    }

    private void start() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView = new WebView(LoadActivity.this);
                        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        webView.getSettings().setUseWideViewPort(true);
                        CookieManager.getInstance().setAcceptCookie(true);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        webView.setWebChromeClient(new WebChromeClient());
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                // The first page other than the start page or the exit marker shows the web view
                                if (!url.contains("http://exit") && !url.contains(path) && webView.getParent() == null) {
                                    logConversionEvent(false);
                                    writeLaunch();
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                                    setContentView(webView);
                                } else if (url.contains("http://exit")) {
                                    logConversionEvent(true);
                                    writeLaunch();
                                    startActivity(new Intent(LoadActivity.this, MainActivity.class));
                                }
                            }
                        });
                        webView.loadUrl(path + "?country=" + country + "&application=com.telmeno.iceman");
                    }
                });
            }
        }, 1000);
    }

    public void logConversionEvent(boolean game) {
        Bundle bundle = new Bundle();
        if (preferences.getBoolean("FirstLaunch", true))
            bundle.putString("FirstLaunch", "Yes");
        else
            bundle.putString("FirstLaunch", "No");
        bundle.putString("Country", country);
        if (game)
            App.getAppEventsLogger().logEvent("Game", bundle);
        else
            App.getAppEventsLogger().logEvent("Site", bundle);
    }

    private void writeLaunch() {
        if (preferences.getBoolean("FirstLaunch", true)) {
            editor = preferences.edit();
            editor.putBoolean("FirstLaunch", false);
            editor.apply();
            editor.commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
