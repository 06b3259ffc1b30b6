/*
 * Main screen: shows the coin balance, a bonus button with a countdown, a three-tab pager of game
 * lists and a rotating bottom ad banner. onCreate builds the views, starts the banner loop and
 * reads launch extras and link data, which may open a game screen directly or the settings dialog.
 * onResume refreshes the balance and bonus state from Preferences. A bonus click adds coins,
 * stores a 12-hour deadline and starts the countdown. Back sends the task to the background
 * instead of closing the screen.
 */
package com.telmeno.iceman;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telmeno.iceman.Classes.PartnersADS;
import com.telmeno.iceman.Classes.Preferences;
import com.telmeno.iceman.Dialogs.FullAD;
import com.telmeno.iceman.Dialogs.Settings;
import com.telmeno.iceman.Fragments.Games1;
import com.telmeno.iceman.Fragments.Games2;
import com.telmeno.iceman.Fragments.Games3;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView money, tv_timer;
    private Button get_bonus;
    private ImageView banner_bottom;
    private JSONObject banner_bottom_ad;
    /**
     * One handler carries the whole banner loop, so onDestroy can cancel all of it in one call.
     */
    private final Handler handler = new Handler();
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Typeface font = Typeface.createFromAsset(getAssets(), "Raleway.ttf");

        Button settings = findViewById(R.id.settings);
        banner_bottom = findViewById(R.id.banner_bottom);
        money = findViewById(R.id.money);
        get_bonus = findViewById(R.id.get_bonus);
        tv_timer = findViewById(R.id.tv_timer);

        money.setTypeface(font);
        get_bonus.setTypeface(font);

        settings.setOnClickListener(this);
        get_bonus.setOnClickListener(this);

        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add("first", Games1.class)
                        .add("second", Games2.class)
                        .add("third", Games3.class)
                        .create());

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        SmartTabLayout smartTabLayout = findViewById(R.id.smartTabLayout);
        smartTabLayout.setViewPager(viewPager);

        // Starts the banner loop, which keeps polling until ad data has arrived.
        loadBanner();

        // The fullscreen extra shows the large-ad dialog over this screen as soon as it opens.
        if(getIntent().getBooleanExtra("fullscreen", false)) {
            new FullAD().show(getSupportFragmentManager(), "ad");
        }

        // On a normal launch getData returns null and the next call throws; the catch swallows it,
        // so this block is simply skipped.
        try {
            Uri data = getIntent().getData();

            if(data.getQueryParameter("game") != null)  {
                // A non-numeric value throws NumberFormatException, which is also swallowed;
                // numbers outside 1 to 9 match no case and leave this screen open.
                int game = Integer.parseInt(data.getQueryParameter("game"));

                switch (game) {
                    case 1:
                        // Each case opens GameActivity with the same number and finishes this
                        // screen, so it is no longer on the back stack behind the game.
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 1));
                        finish();
                        break;

                    case 2:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 2));
                        finish();
                        break;

                    case 3:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 3));
                        finish();
                        break;

                    case 4:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 4));
                        finish();
                        break;

                    case 5:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 5));
                        finish();
                        break;

                    case 6:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 6));
                        finish();
                        break;

                    case 7:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 7));
                        finish();
                        break;

                    case 8:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 8));
                        finish();
                        break;

                    case 9:
                        startActivity(new Intent(MainActivity.this, GameActivity.class).putExtra("game", 9));
                        finish();
                        break;
                }
            } else if(data.getHost() != null && data.getHost().equals("settings")) {
                new Settings().show(getSupportFragmentManager(), "settings");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((App) getApplication()).mainActivityResumed();

        // The balance is reread on each resume so changes made on other screens show here.
        money.setText(String.valueOf(Preferences.getPreferences().getBalance()));

        // A deadline of 0 or one already passed enables the button and stores 0; otherwise the
        // button stays off and the remaining time is counted down.
        if (System.currentTimeMillis() >= Preferences.getPreferences().getTimer()) {
            get_bonus.setEnabled(true);
            Preferences.getPreferences().setTimer(0);
        } else {
            get_bonus.setEnabled(false);
            startTimer();
        }
    }

    private void startTimer() {
        // Cancelling an earlier countdown keeps a resume and a bonus click from running two timers
        // on the same text.
        if (timer != null) timer.cancel();
        // The duration is the stored deadline minus now, so the countdown stays correct across
        // restarts of the screen.
        timer = new CountDownTimer(Preferences.getPreferences().getTimer() - System.currentTimeMillis(), 1000) {
            // xx:xx:xx

            public void onTick(long millisUntilFinished) {
                // Example: 45,296,000 ms gives hour 12, then 2,096,000 ms left gives minute 34,
                // then 56,000 ms gives second 56, shown as 12:34:56.
                int hour = (int) (millisUntilFinished / 3600000);
                int minute = (int) ((millisUntilFinished - (hour * 3600000)) / 60000);
                int second = (int) ((millisUntilFinished - (hour * 3600000) - (minute * 60000))/1000);

                // Values below 10 get a leading zero so each field is two digits wide.
                String sH = String.valueOf((hour < 10) ? "0" + hour : hour);
                String sM= String.valueOf((minute < 10) ? "0" + minute : minute);
                String sS = String.valueOf((second < 10) ? "0" + second : second);

                tv_timer.setText(sH + ":" + sM + ":" + sS);
            }

            public void onFinish() {
                get_bonus.setEnabled(true);
                tv_timer.setVisibility(View.INVISIBLE);
                // Clearing the stored deadline lets the next onResume treat the bonus as
                // available.
                Preferences.getPreferences().setTimer(0);
            }
        }.start();

        // Shown while the countdown runs; onFinish hides it again.
        tv_timer.setVisibility(View.VISIBLE);
    }

    private void loadBanner() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the shared PartnersADS instance is missing or has no banners yet, this
                    // throws, and the catch tries again one second later.
                    banner_bottom_ad = PartnersADS.getPartnersADS().getNormalBanner();

                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false);

                    // With this disk caching, each banner image can be reused from cache when the
                    // rotation shows it again.
                    Glide.with(MainActivity.this)
                            .load(banner_bottom_ad.getString("img"))
                            .apply(options)
                            .into(banner_bottom);

                    // The listener is attached only once a banner has loaded, so taps before then
                    // do nothing.
                    banner_bottom.setOnClickListener(MainActivity.this);

                    // After a success the next banner is picked about 16 seconds later: 15 seconds
                    // here plus loadBanner's own one-second delay.
                    loadNewBanner();
                } catch (Exception e) {
                    loadBanner();
                }
            }
        }, 1000);
    }

    private void loadNewBanner() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        }, 15000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings:
                new Settings().show(getSupportFragmentManager(), "settings");
                break;

            case R.id.get_bonus:
                // 43,200,000 ms is 12 hours; the deadline is saved before startTimer runs because
                // startTimer reads it back from Preferences.
                Preferences.getPreferences().setTimer(System.currentTimeMillis() + 43200000);
                Preferences.getPreferences().setBalance(Preferences.getPreferences().getBalance() + 25000);
                money.setText(String.valueOf(Preferences.getPreferences().getBalance()));
                startTimer();
                get_bonus.setEnabled(false);
                break;

            case R.id.banner_bottom:
                try {
                    // The banner's src link is passed to PolicyContactTermof; a banner without src
                    // is only logged.
                    startActivity(new Intent(MainActivity.this, PolicyContactTermof.class).putExtra("ad", banner_bottom_ad.getString("src")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        ((App) getApplication()).mainActivityStopped();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the banner loop, which would otherwise keep
        // posting itself after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity is kept alive in the background instead of finishing, so its countdown and
        // banner loop carry on.
        moveTaskToBack(true);
    }
}
