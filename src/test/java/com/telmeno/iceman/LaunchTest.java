package com.telmeno.iceman;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private WebView landing(LoadActivity activity) throws Exception {
        WebView webView = landingPage(activity);
        // With no SIM country set by the test, the URL carries US and the app's package name.
        assertEquals("https://landing-page.example/index.php?country=US&application=com.telmeno.iceman",
                shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void exitPageOpensMenuAndSavesLaunch() throws Exception {
        LoadActivity activity = Robolectric.setupActivity(LoadActivity.class);
        WebView webView = landing(activity);

        // The client is called directly, as a navigation would call it, since no landing page is
        // served here.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://exit", null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.getSharedPreferences("IceMan", Context.MODE_PRIVATE).getBoolean("FirstLaunch", true));
    }

    @Test
    public void otherPageIsShownFullScreen() throws Exception {
        LoadActivity activity = Robolectric.setupActivity(LoadActivity.class);
        WebView webView = landing(activity);

        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://landing-page.example/offer", null);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(webView, content.getChildAt(0));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
