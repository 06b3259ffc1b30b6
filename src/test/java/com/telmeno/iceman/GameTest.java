/*
 * Drives GameActivity under Robolectric to check a game's background and symbols, bet stepping,
 * the coins taken and paid on a spin, the refusal to spin without enough coins, and the home
 * button. Each test puts a balance in the shared Preferences before the activity is built, then
 * presses views and runs the main looper for as long as the wheels need. A spin is checked against
 * a payout the test works out itself from the symbols left on screen, read as the drawable
 * resource IDs of each wheel's row images.
 */
package com.telmeno.iceman;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeno.iceman.Classes.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest {
    /**
     * row() reads the wheels in this order and run() compares neighbours by index, so a run means
     * adjacent entries of this array.
     */
    private static final int[] WHEELS = {R.id.slot_wheel1, R.id.slot_wheel2, R.id.slot_wheel3, R.id.slot_wheel4, R.id.slot_wheel5};

    /**
     * The balance goes in before the build so the activity's setup reads it; the idle then runs
     * the main-looper work that setup posted, before any view is checked.
     */
    private GameActivity game(int number, long balance) {
        Preferences.getPreferences().setBalance(balance);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class,
                new Intent(app(), GameActivity.class).putExtra("game", number)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Robolectric records the resource a drawable was made from, so row symbols can be compared
     * with R.drawable IDs.
     */
    private static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    // The symbol each wheel shows on a row: 0 top, 1 middle, 2 bottom
    private static int[] row(GameActivity activity, int row) {
        int[] symbols = new int[WHEELS.length];
        for (int i = 0; i < WHEELS.length; i++) {
            ViewGroup wheel = activity.findViewById(WHEELS[i]);
            // A wheel's child at index row is the image shown on that row.
            symbols[i] = resource(((ImageView) wheel.getChildAt(row)).getDrawable());
        }
        return symbols;
    }

    @Test
    public void gameShowsItsBackgroundAndSymbols() {
        GameActivity activity = game(4, 50000);

        // Game 4 uses bg4 and only the symbols ic_010 to ic_012 on all three rows.
        assertEquals(R.drawable.bg4, resource(activity.findViewById(R.id.ll_slot).getBackground()));
        for (int row = 0; row < 3; row++)
            for (int symbol : row(activity, row))
                assertTrue(symbol == R.drawable.ic_010 || symbol == R.drawable.ic_011 || symbol == R.drawable.ic_012);
    }

    // Longest run of equal neighbours, if 2 or more: the multiple of the bet that a played row pays
    private static int run(int[] symbols) {
        // For {a, a, b, b, b}, run goes 1, 2, 1, 2, 3, so 3 is returned; for {a, b, a, b, a}, the
        // longest stays 1 and the row pays 0.
        int longest = 1, run = 1;
        for (int i = 1; i < symbols.length; i++) {
            run = symbols[i] == symbols[i - 1] ? run + 1 : 1;
            longest = Math.max(longest, run);
        }
        return longest >= 2 ? longest : 0;
    }

    private static long spin(GameActivity activity) {
        long before = Preferences.getPreferences().getBalance();
        int bet = Integer.parseInt(text(activity, R.id.bet));
        View rotate = activity.findViewById(R.id.rotate);
        rotate.performClick();
        // The bet leaves the balance as soon as the lever is pressed, and the lever stays disabled
        // while the wheels turn.
        assertEquals(before - bet, Preferences.getPreferences().getBalance());
        assertFalse(rotate.isEnabled());

        // Six seconds of looper time let the wheels stop and turn the lever back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(rotate.isEnabled());
        long payout = 0;
        // The bet picks the played rows: 1000 plays only the middle row, 5000 the top and middle
        // rows, and 10000 all three; for example, a 5000 bet with a top run of 3 and no middle run
        // pays 15000.
        for (int row = bet == 1000 ? 1 : 0; row < (bet == 10000 ? 3 : 2); row++)
            payout += (long) bet * run(row(activity, row));
        long balance = Preferences.getPreferences().getBalance();
        // The balance must end at the start, less the bet, plus exactly the computed payout, and
        // the money view must show the same number.
        assertEquals(before - bet + payout, balance);
        assertEquals(String.valueOf(balance), text(activity, R.id.money));
        return payout;
    }

    @Test
    public void spinsTakeTheBetAndPayThePlayedRows() {
        // A million coins cover 60 spins even at the top bet of 10000 each.
        GameActivity activity = game(1, 1000000);
        boolean won = false, lost = false;
        // Symbols vary from spin to spin, so it keeps spinning, up to 60 times, until it has seen
        // both a paying and a non-paying spin.
        for (int i = 0; i < 60 && !(won && lost); i++) {
            if (spin(activity) > 0)
                won = true;
            else
                lost = true;
        }
        assertTrue(won && lost);

        // Each plus press raises the bet, so the two spins that follow are checked at higher bets
        // and their row sets.
        activity.findViewById(R.id.plus).performClick();
        spin(activity);
        activity.findViewById(R.id.plus).performClick();
        spin(activity);
        // The cash view shows the net gain since the test began, which may be negative.
        assertEquals(String.valueOf(Preferences.getPreferences().getBalance() - 1000000), text(activity, R.id.cash));
    }

    /**
     * Three flags are given; the left and right markers of each level (ids i and i + 3) must both
     * match markers[i % 3].
     */
    private static void assertBet(GameActivity activity, String bet, boolean... markers) {
        assertEquals(bet, text(activity, R.id.bet));
        int[] ids = {R.id.one, R.id.two, R.id.three, R.id.one_r, R.id.two_r, R.id.three_r};
        for (int i = 0; i < ids.length; i++)
            assertEquals(markers[i % 3], activity.findViewById(ids[i]).getVisibility() == View.VISIBLE);
    }

    @Test
    public void betButtonsStepAndClamp() {
        GameActivity activity = game(2, 50000);
        View minus = activity.findViewById(R.id.minus), plus = activity.findViewById(R.id.plus);

        // One minus lands on 1000, and the further minus presses below show the bet goes no lower.
        minus.performClick();
        assertBet(activity, "1000", true, false, false);
        plus.performClick();
        assertBet(activity, "5000", true, true, false);
        plus.performClick();
        // The second plus leaves 10000, so that is the cap.
        plus.performClick();
        assertBet(activity, "10000", true, true, true);
        minus.performClick();
        assertBet(activity, "5000", true, true, false);
        minus.performClick();
        minus.performClick();
        assertBet(activity, "1000", true, false, false);
        // Max bet jumps straight from 1000 to 10000.
        activity.findViewById(R.id.max_bet).performClick();
        assertBet(activity, "10000", true, true, true);
    }

    @Test
    public void spinWithoutEnoughCoinsKeepsBalance() {
        // 500 coins is less than any bet the buttons reach in betButtonsStepAndClamp, so the lever
        // press must be refused.
        GameActivity activity = game(3, 500);
        final boolean[] spun = {false};
        ((WheelView) activity.findViewById(R.id.slot_wheel1)).addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                spun[0] = true;
            }

            public void onScrollingFinished(WheelView wheel) {
            }
        });

        activity.findViewById(R.id.rotate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(500, Preferences.getPreferences().getBalance());
        assertEquals("500", text(activity, R.id.money));
        assertFalse(spun[0]);
        // A toast tells the player, and every control stays usable.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        for (int control : new int[]{R.id.rotate, R.id.max_bet, R.id.plus, R.id.minus})
            assertTrue(activity.findViewById(control).isEnabled());
    }

    @Test
    public void homeOpensMenuWithFullScreenAd() {
        GameActivity activity = game(5, 50000);
        activity.findViewById(R.id.home).performClick();

        // The menu is asked to show its full-screen ad, and the game closes behind it.
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("fullscreen", false));
        assertTrue(activity.isFinishing());
    }
}
