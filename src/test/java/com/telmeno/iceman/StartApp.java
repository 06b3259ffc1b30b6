package com.telmeno.iceman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in its host, Robolectric, as a phone would. The launcher activity
 * from the manifest, the landing page's step to http://exit through LoadActivity's own client (the
 * page is not served here), the menu that it opens, then the first tile's game and one spin.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Set before the launcher activity is built, so anything that reads the SIM country during
        // its setup sees this one.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        // The launcher activity is found through the package manager, as the manifest declares it,
        // and then loaded by class name.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity load = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        WebView landing = landingPage(load);
        System.out.println("Landing page: " + shadowOf(landing).getLastLoadedUrl());
        shadowOf(landing).getWebViewClient().onPageStarted(landing, "http://exit", null);

        // The menu is built from the intent LoadActivity started, extras and all.
        Activity menu = Robolectric.buildActivity(MainActivity.class, shadowOf(load).getNextStartedActivity()).setup().get();
        ImageView banner = menu.findViewById(R.id.banner_bottom);
        // Waits until the bottom banner has an image, so the prints below describe a loaded menu.
        idleUntil(() -> banner.getDrawable() != null);
        System.out.println("Menu balance: " + text(menu, R.id.money) + ", bonus " + (menu.findViewById(R.id.get_bonus).isEnabled() ? "on" : "off"));
        ViewPager pager = menu.findViewById(R.id.viewPager);
        SmartTabLayout tabs = menu.findViewById(R.id.smartTabLayout);
        // Prints one line per tab and marks the one the pager shows.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            System.out.println("Tab: " + ((TextView) tabs.getTabAt(i)).getText() + (i == pager.getCurrentItem() ? " (shown)" : ""));
        View page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem()).getView();
        for (int id : new int[]{R.id.tv_game1, R.id.tv_game2, R.id.tv_game3})
            System.out.println("Tile: " + ((TextView) page.findViewById(id)).getText());
        System.out.println("Bottom banner: " + adServer.requests.get(adServer.requests.size() - 1) + " shown");

        // The first tile of the shown page opens its game, which is built next from that intent.
        page.findViewById(R.id.ll_game1).performClick();
        Intent tile = shadowOf(menu).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(GameActivity.class, tile).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Game " + tile.getIntExtra("game", 0) + ": balance " + text(game, R.id.money) + ", bet " + text(game, R.id.bet));
        game.findViewById(R.id.rotate).performClick();
        System.out.println("Lever pulled: balance " + text(game, R.id.money));
        // Six seconds of looper time let the wheels stop, as in GameTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StringBuilder row = new StringBuilder("Middle row:");
        for (int id : new int[]{R.id.slot_wheel1, R.id.slot_wheel2, R.id.slot_wheel3, R.id.slot_wheel4, R.id.slot_wheel5})
            row.append(' ').append(app().getResources().getResourceEntryName(shadowOf(
                    ((ImageView) ((ViewGroup) game.findViewById(id)).getChildAt(1)).getDrawable()).getCreatedFromResId()));
        System.out.println(row);
        System.out.println("Wheels stopped: balance " + text(game, R.id.money) + ", cash " + text(game, R.id.cash));
    }
}
