package com.telmeno.iceman;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmeno.iceman.Classes.PartnersADS;
import com.telmeno.iceman.Classes.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import example.ads.AdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test runs the app as its manifest joins it, with the ad server stand-in behind the proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static AdServer adServer;

    @BeforeClass
    public static void startAdServer() throws Exception {
        adServer = AdServer.start();
    }

    // The device's part: media info for the app's sounds, as a phone's player would read it
    @Before
    public void mediaInfo() {
        for (int sound : new int[]{R.raw.win_sound, R.raw.rotate_sound, R.raw.music})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.telmeno.iceman/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    // The app's statics live as long as its process; each test is a new process with a new App
    @After
    public void endProcess() throws Exception {
        clear(Preferences.class, "preferences", null);
        clear(PartnersADS.class, "partnersADS", null);
        clear(App.class, "mainActivityVisible", false);
        clear(App.class, "slotActivityVisible", false);
        Glide.tearDown();
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The landing page's web view, which LoadActivity makes a second after it starts. */
    protected static WebView landingPage(Activity load) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Field field = LoadActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(load);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, a little time at a time, until the condition holds (network, Glide). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
