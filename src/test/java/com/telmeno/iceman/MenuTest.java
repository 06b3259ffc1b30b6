/*
 * Covers MainActivity: the game tiles on each pager page, the bonus button with its countdown, and
 * whether Preferences values survive a restart. The bonus timer is kept in Preferences as an end
 * time in milliseconds, so tests set it directly and move the main looper's clock to reach it.
 */
package com.telmeno.iceman;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.telmeno.iceman.Classes.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    @Test
    public void tileOnEachPageOpensItsGame() {
        int[] tiles = {R.id.ll_game1, R.id.ll_game2, R.id.ll_game3};
        for (int page = 0; page < 3; page++) {
            // A new menu is built each round, since a tile press finishes the one before.
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // A fresh run starts with 50000 coins.
            assertEquals("50000", text(activity, R.id.money));
            ViewPager pager = activity.findViewById(R.id.viewPager);
            pager.setCurrentItem(page);
            // Idling lets the pager build the chosen page's fragment and its views.
            shadowOf(Looper.getMainLooper()).idle();

            ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(page).getView().findViewById(tiles[page]).performClick();

            Intent game = shadowOf(activity).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
            // Each page holds three games, so tile t on page p opens game 3p + t + 1; here t
            // equals p, giving games 1, 5 and 9.
            assertEquals(page * 3 + page + 1, game.getIntExtra("game", 0));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void bonusAddsCoinsThenCountsDown() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View bonus = activity.findViewById(R.id.get_bonus);
        TextView timer = activity.findViewById(R.id.tv_timer);
        assertEquals(View.INVISIBLE, timer.getVisibility());

        bonus.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The bonus adds 25000 coins, and the button then stays off while the timer runs.
        assertEquals(75000, Preferences.getPreferences().getBalance());
        assertEquals("75000", text(activity, R.id.money));
        assertFalse(bonus.isEnabled());
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Two seconds into the countdown, the timer reads 11:59:5 followed by one digit.
        assertTrue(timer.getText().toString().matches("11:59:5\\d"));
    }

    @Test
    public void bonusIsOnAgainWhenTheTimeIsUp() {
        // An end time a minute ahead starts the menu with the bonus off.
        Preferences.getPreferences().setTimer(System.currentTimeMillis() + 60000);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View bonus = activity.findViewById(R.id.get_bonus);
        assertFalse(bonus.isEnabled());

        // 61 seconds of looper time pass the end time, turning the bonus back on and hiding the
        // timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(bonus.isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_timer).getVisibility());

        // After a restart with the time gone by
        Preferences.getPreferences().setTimer(System.currentTimeMillis() - 1);
        assertTrue(Robolectric.setupActivity(MainActivity.class).findViewById(R.id.get_bonus).isEnabled());
        assertEquals(0, Preferences.getPreferences().getTimer());
    }

    @Test
    public void savedStateIsReadBackAfterARestart() throws Exception {
        Preferences.getPreferences().setBalance(1234);
        Preferences.getPreferences().setTimer(5678);
        Preferences.getPreferences().setSound(false);
        Preferences.getPreferences().setMusic(false);
        Preferences.getPreferences().setDeviceToken("token");

        // A second Preferences, read from storage rather than taken from the shared instance,
        // shows that each setter wrote through.
        Preferences restarted = new Preferences(app());
        restarted.initialize();
        assertEquals(1234, restarted.getBalance());
        assertEquals(5678, restarted.getTimer());
        assertFalse(restarted.getSound());
        assertFalse(restarted.getMusic());
        assertEquals("token", restarted.getDeviceToken());
    }
}
