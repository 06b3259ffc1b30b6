package com.telmeno.iceman;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.telmeno.iceman.Classes.PartnersADS;
import com.telmeno.iceman.Classes.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartnerAdsTest extends AppTest {
    /**
     * Either offer of a list may come back, so tests accept any entry of each list.
     */
    private static final List<String> NORMAL = Arrays.asList("http://ads.example/offer/normal1", "http://ads.example/offer/normal2");
    private static final List<String> LARGE = Arrays.asList("http://ads.example/offer/large1", "http://ads.example/offer/large2");

    private static void idleUntilBannersLoaded() throws Exception {
        // A deep link being set marks that a banner reply has been read.
        idleUntil(() -> PartnersADS.getPartnersADS().getDeepLink() != null);
    }

    @Test
    public void firstRunRegistersThenSavedTokenGoesStraightToBanners() throws Exception {
        // Nothing in the test sends a request; the app's own start does.
        idleUntilBannersLoaded();

        String token = Preferences.getPreferences().getDeviceToken();
        assertTrue(adServer.tokens.contains(token));
        assertTrue(adServer.requests.contains("/play/getBanners {token=" + token + "}"));

        // A later start on the same storage keeps its token
        endProcess();
        new Preferences(app()).initialize();
        new PartnersADS(app()).initialize();
        // Only requests after this point count as the restart's own.
        int before = adServer.requests.size();
        idleUntilBannersLoaded();
        assertEquals(token, Preferences.getPreferences().getDeviceToken());
        assertTrue(adServer.requests.subList(before, adServer.requests.size()).contains("/play/getBanners {token=" + token + "}"));
        assertTrue(NORMAL.contains(PartnersADS.getPartnersADS().getNormalBanner().getString("src")));
    }

    private static int count(String request) {
        // The server thread may add to the list while it is counted, so the count holds the list's
        // lock.
        synchronized (adServer.requests) {
            return Collections.frequency(adServer.requests, request);
        }
    }

    @Test
    public void failedBannerRequestIsRetriedAfterADelay() throws Exception {
        idleUntilBannersLoaded();
        // A token that the server does not know gets an error reply
        Preferences.getPreferences().setDeviceToken("unknown");
        new PartnersADS(app()).initialize();
        String request = "/play/getBanners {token=unknown}";
        idleUntil(() -> count(request) == 1);

        // About half a second of real time and looper runs must pass with no second request, so
        // the retry is not sent at once.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, count(request));
        // The retry then comes once idleUntil lets more looper time pass.
        idleUntil(() -> count(request) == 2);
    }

    @Test
    public void bottomBannerShowsAndOpensItsPage() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ImageView banner = activity.findViewById(R.id.banner_bottom);
        // The banner image arrives over the network through Glide, so the test waits for a
        // drawable.
        idleUntil(() -> banner.getDrawable() != null);

        banner.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyContactTermof.class.getName(), page.getComponent().getClassName());
        // The page opens in PolicyContactTermof with the ad's URL in the ad extra, which that
        // activity loads in place of its own pages.
        assertTrue(NORMAL.contains(page.getStringExtra("ad")));
    }

    @Test
    public void bannerStopsReloadingWhenTheMenuIsGone() throws Exception {
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView banner = menu.get().findViewById(R.id.banner_bottom);
        idleUntil(() -> banner.getDrawable() != null);

        // Once the menu is destroyed and 20 seconds have passed, nothing is left scheduled on the
        // main looper, so no banner reload is pending.
        menu.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private MainActivity backFromGame() {
        // The fullscreen extra is what GameActivity's home button sends.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("fullscreen", true)).setup().get();
    }

    @Test
    public void fullScreenAdOpensItsPageOrCloses() throws Exception {
        idleUntilBannersLoaded();
        MainActivity activity = backFromGame();
        // The ad is a dialog fragment under the tag ad.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ad");
        ImageView ad = dialog.getView().findViewById(R.id.ad);
        idleUntil(() -> ad.getDrawable() != null);

        // A press opens one of the large offers and closes the dialog.
        ad.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertTrue(LARGE.contains(page.getStringExtra("ad")));
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ad") == null);

        MainActivity again = backFromGame();
        // Cancel closes the dialog without opening any page.
        again.getSupportFragmentManager().findFragmentByTag("ad").getView().findViewById(R.id.cancel).performClick();
        idleUntil(() -> again.getSupportFragmentManager().findFragmentByTag("ad") == null);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void fullScreenAdWithNoAdsClosesItself() throws Exception {
        // Built before any banner reply arrives, the dialog has no ad to show and removes itself.
        MainActivity activity = backFromGame();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ad") == null);
    }
}
