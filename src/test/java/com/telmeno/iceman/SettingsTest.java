/*
 * Covers the settings dialog that MainActivity and GameActivity open, the pages its buttons start,
 * and MusicService. The dialog's rows and check boxes flip the sound and music flags in
 * Preferences, and switching music starts or stops the service; tests read those starts and stops
 * from Robolectric's record of service intents. Music runs while a menu or game is on screen and
 * follows the music flag, and the service keeps one looping player until it is destroyed. iceman
 * links open the settings or a numbered game.
 */
package com.telmeno.iceman;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.telmeno.iceman.Classes.Preferences;
import com.telmeno.iceman.Services.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private static View settings(AppCompatActivity activity) {
        activity.findViewById(R.id.settings).performClick();
        // The idle commits the fragment transaction so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    // Whether MusicService is among the services that the app started (or stopped) since last asked
    private static boolean music(boolean started) {
        ShadowApplication app = shadowOf(app());
        boolean found = false;
        // Each call drains the whole queue, so the next call sees only starts or stops made after
        // this one; the loop must not stop at the first match.
        for (Intent intent; (intent = started ? app.getNextStartedService() : app.getNextStoppedService()) != null; )
            found |= intent.getComponent() != null && intent.getComponent().getClassName().equals(MusicService.class.getName());
        return found;
    }

    @Test
    public void rowsAndBoxesFlipAndPersistAndMusicFollows() {
        View dialog = settings(Robolectric.setupActivity(GameActivity.class));
        // Clears the service starts made while the activity was set up.
        music(true);
        CheckBox sound = dialog.findViewById(R.id.cb_sound), music = dialog.findViewById(R.id.cb_music);
        assertTrue(sound.isChecked() && music.isChecked());

        // Pressing the row flips the box and saves the flag; pressing the box itself flips it
        // back.
        dialog.findViewById(R.id.sound).performClick();
        assertFalse(sound.isChecked());
        assertFalse(Preferences.getPreferences().getSound());
        sound.performClick();
        assertTrue(Preferences.getPreferences().getSound());

        dialog.findViewById(R.id.music).performClick();
        assertFalse(Preferences.getPreferences().getMusic());
        // Turning music off stops MusicService, and turning it on starts it again.
        assertTrue(music(false));
        music.performClick();
        assertTrue(Preferences.getPreferences().getMusic());
        assertTrue(music(true));

        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel dismisses the dialog and takes its view off the window.
        assertFalse(dialog.isAttachedToWindow());
    }

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        int[] buttons = {R.id.policy, R.id.support, R.id.rules};
        String[] pages = {"policy.html", "support.html", "rules.html"};
        for (int i = 0; i < 3; i++) {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            settings(activity).findViewById(buttons[i]).performClick();

            Intent page = shadowOf(activity).getNextStartedActivity();
            // The path extra is 1, 2 or 3 for policy, support and rules; PolicyContactTermof loads
            // the asset at PAGES[path - 1].
            assertEquals(i + 1, page.getIntExtra("path", 0));
            PolicyContactTermof shown = Robolectric.buildActivity(PolicyContactTermof.class, page).setup().get();
            assertEquals("file:///android_asset/" + pages[i], loadedUrl(shown));
            // The named file must also exist among the app's assets.
            assertNotNull(shown.getAssets().open(pages[i]));
        }

        // An ad extra takes the place of the path, and its URL is loaded as given.
        PolicyContactTermof ad = Robolectric.buildActivity(PolicyContactTermof.class,
                new Intent(app(), PolicyContactTermof.class).putExtra("ad", "http://ads.example/offer/x")).setup().get();
        assertEquals("http://ads.example/offer/x", loadedUrl(ad));
    }

    private static String loadedUrl(Activity activity) {
        // PolicyContactTermof sets its WebView as the whole content view, so it is the first child
        // of the content frame.
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void musicPlaysWhileMenuOrGameIsOnScreen() {
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the menu starts the music.
        assertTrue(music(true));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Stopping the menu while a game is still started sends no stop, since the game keeps the
        // music going.
        menu.pause().stop();
        assertFalse(music(false));
        game.pause().stop();
        // Once the game stops too, nothing is on screen and the service is stopped.
        assertTrue(music(false));

        // With music off in Preferences, a game coming on screen must not start the service.
        Preferences.getPreferences().setMusic(false);
        music(true); // what came before
        Robolectric.buildActivity(GameActivity.class).setup();
        assertFalse(music(true));
    }

    private static MediaPlayer player(MusicService service) throws Exception {
        Field field = MusicService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    @Test
    public void musicServiceLoopsOnePlayerUntilStopped() throws Exception {
        // MediaPlayer.create can prepare the music here only because AppTest registered media info
        // for its resource.
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        MediaPlayer player = player(controller.get());
        assertTrue(player.isPlaying() && player.isLooping());
        // A second start command must keep the same player rather than make a new one.
        controller.startCommand(0, 2);
        assertSame(player, player(controller.get()));

        // Destroying the service stops and releases the player, which Robolectric shows as the END
        // state, and clears the field.
        controller.destroy();
        assertNull(player(controller.get()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void linksOpenAGameOrSettings() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("iceman://settings")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(),
                app().getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        MainActivity settings = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("settings"));

        MainActivity menu = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("iceman://open?game=7"))).setup().get();
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(7, game.getIntExtra("game", 0));
        assertTrue(menu.isFinishing());
    }
}
