package com.telmeno.iceman;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmeno.iceman.Adapters.GameAdapter;
import com.telmeno.iceman.Classes.Preferences;
import com.telmeno.iceman.Dialogs.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class GameActivity extends AppCompatActivity implements View.OnClickListener {

    private long start_balance = 0;
    private int bet_coins = 1000, finish_counter = 0;

    private TextView money, cash, bet;
    private Button rotate, max_bet, plus, minus;
    private WheelView slot_wheel1, slot_wheel2, slot_wheel3, slot_wheel4, slot_wheel5;
    private ImageView one, two, three, one_r, two_r, three_r;

    private ArrayList<Integer> imageList, imageList1, imageList2, imageList3, imageList4, imageList5;

    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slot);
        imageList = new ArrayList<>();
        start_balance = Preferences.getPreferences().getBalance();

        Typeface face = Typeface.createFromAsset(getAssets(), "Raleway.ttf");

        Button home = findViewById(R.id.home),
                settings = findViewById(R.id.settings);

        money = findViewById(R.id.money);
        cash = findViewById(R.id.cash);
        LinearLayout ll_slot = findViewById(R.id.ll_slot);

        slot_wheel1 = findViewById(R.id.slot_wheel1);
        slot_wheel2 = findViewById(R.id.slot_wheel2);
        slot_wheel3 = findViewById(R.id.slot_wheel3);
        slot_wheel4 = findViewById(R.id.slot_wheel4);
        slot_wheel5 = findViewById(R.id.slot_wheel5);

        bet = findViewById(R.id.bet);
        TextView bet_title = findViewById(R.id.bet_title),
                cash_title = findViewById(R.id.cash_title);

        minus = findViewById(R.id.minus);
        plus = findViewById(R.id.plus);

        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);

        one_r = findViewById(R.id.one_r);
        two_r = findViewById(R.id.two_r);
        three_r = findViewById(R.id.three_r);

        max_bet = findViewById(R.id.max_bet);
        rotate = findViewById(R.id.rotate);

        money.setTypeface(face);
        bet.setTypeface(face);
        bet_title.setTypeface(face);
        cash.setTypeface(face);
        cash_title.setTypeface(face);

        home.setOnClickListener(this);
        settings.setOnClickListener(this);
        minus.setOnClickListener(this);
        plus.setOnClickListener(this);
        max_bet.setOnClickListener(this);
        rotate.setOnClickListener(this);

        switch (getIntent().getIntExtra("game", 1)) {
            case 1:
                ll_slot.setBackgroundResource(R.drawable.bg1);

                imageList.add(R.drawable.ic_001);
                imageList.add(R.drawable.ic_002);
                imageList.add(R.drawable.ic_003);
                break;
            case 2:
                ll_slot.setBackgroundResource(R.drawable.bg2);

                imageList.add(R.drawable.ic_004);
                imageList.add(R.drawable.ic_005);
                imageList.add(R.drawable.ic_006);
                break;
            case 3:
                ll_slot.setBackgroundResource(R.drawable.bg3);

                imageList.add(R.drawable.ic_007);
                imageList.add(R.drawable.ic_008);
                imageList.add(R.drawable.ic_009);
                break;
            case 4:
                ll_slot.setBackgroundResource(R.drawable.bg4);

                imageList.add(R.drawable.ic_010);
                imageList.add(R.drawable.ic_011);
                imageList.add(R.drawable.ic_012);
                break;
            case 5:
                ll_slot.setBackgroundResource(R.drawable.bg5);

                imageList.add(R.drawable.ic_013);
                imageList.add(R.drawable.ic_014);
                imageList.add(R.drawable.ic_015);
                break;
            case 6:
                ll_slot.setBackgroundResource(R.drawable.bg6);

                imageList.add(R.drawable.ic_016);
                imageList.add(R.drawable.ic_017);
                imageList.add(R.drawable.ic_018);
                break;
            case 7:
                ll_slot.setBackgroundResource(R.drawable.bg7);

                imageList.add(R.drawable.ic_019);
                imageList.add(R.drawable.ic_020);
                imageList.add(R.drawable.ic_021);
                break;
            case 8:
                ll_slot.setBackgroundResource(R.drawable.bg8);

                imageList.add(R.drawable.ic_022);
                imageList.add(R.drawable.ic_023);
                imageList.add(R.drawable.ic_024);
                break;
            case 9:
                ll_slot.setBackgroundResource(R.drawable.bg9);

                imageList.add(R.drawable.ic_025);
                imageList.add(R.drawable.ic_026);
                imageList.add(R.drawable.ic_027);
        }

        Collections.shuffle(imageList);
        imageList1 = new ArrayList<>(imageList);

        Collections.shuffle(imageList);
        imageList2 = new ArrayList<>(imageList);

        Collections.shuffle(imageList);
        imageList3 = new ArrayList<>(imageList);

        Collections.shuffle(imageList);
        imageList4 = new ArrayList<>(imageList);

        Collections.shuffle(imageList);
        imageList5 = new ArrayList<>(imageList);

        slot_wheel1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    slot_wheel1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    slot_wheel1.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = slot_wheel1.getMeasuredHeight() / 3;

                wheelInitialize(slot_wheel1, imageList1, height);

                wheelInitialize(slot_wheel2, imageList2, height);

                wheelInitialize(slot_wheel3, imageList3, height);

                wheelInitialize(slot_wheel4, imageList4, height);

                wheelInitialize(slot_wheel5, imageList5, height);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((App) getApplication()).slotActivityResumed();

        money.setText(String.valueOf(Preferences.getPreferences().getBalance()));
    }

    private void wheelInitialize(WheelView wheelView, ArrayList<Integer> list, int height) {

        wheelView.setViewAdapter(new GameAdapter(this, list, height));
        wheelView.setCurrentItem((int) (Math.random() * 10));
        wheelView.setVisibleItems(3);

        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                long win = 0;
                finish_counter++;

                // Evaluate only after all five wheels have stopped
                if (finish_counter == 5) {
                    finish_counter = 0;
                    switch (bet_coins) {
                        case 1000:
                            win = checkResults(0) * bet_coins;
                            Preferences.getPreferences().setBalance(Preferences.getPreferences().getBalance() + win);
                            break;
                        case 5000:
                            win = (checkResults(-1) * bet_coins) + (checkResults(0) * bet_coins);
                            Preferences.getPreferences().setBalance(Preferences.getPreferences().getBalance() + win);
                            break;
                        case 10000:
                            win = (checkResults(-1) * bet_coins) + (checkResults(0) * bet_coins) + (checkResults(1) * bet_coins);
                            Preferences.getPreferences().setBalance(Preferences.getPreferences().getBalance() + win);
                            break;
                    }
                    if (Preferences.getPreferences().getSound())
                        if (win > 0) {
                            if (player != null) player.release();
                            player = MediaPlayer.create(GameActivity.this, R.raw.win_sound);
                            player.start();
                        }

                    cash.setText(String.valueOf(Preferences.getPreferences().getBalance() - start_balance));
                    money.setText(String.valueOf(Preferences.getPreferences().getBalance()));

                    rotate.setEnabled(true);
                    rotate.setBackgroundResource(R.drawable.lever);
                    max_bet.setEnabled(true);
                    plus.setEnabled(true);
                    minus.setEnabled(true);
                }
            }
        });

        wheelView.setCyclic(true);
        wheelView.setEnabled(false);
        wheelView.setVertical(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings:
                new Settings().show(getSupportFragmentManager(), "settings");
                break;

            case R.id.home:
                onBackPressed();
                break;
            case R.id.max_bet:
                bet_coins = 10000;
                one.setVisibility(View.VISIBLE);
                two.setVisibility(View.VISIBLE);
                three.setVisibility(View.VISIBLE);

                one_r.setVisibility(View.VISIBLE);
                two_r.setVisibility(View.VISIBLE);
                three_r.setVisibility(View.VISIBLE);

                bet.setText(String.valueOf(bet_coins));
                break;
            case R.id.plus:
                switch (bet_coins) {
                    case 1000:
                        bet_coins += 4000;
                        one.setVisibility(View.VISIBLE);
                        two.setVisibility(View.VISIBLE);
                        three.setVisibility(View.INVISIBLE);
                        one_r.setVisibility(View.VISIBLE);
                        two_r.setVisibility(View.VISIBLE);
                        three_r.setVisibility(View.INVISIBLE);
                        break;
                    case 5000:
                        bet_coins += 5000;
                        one.setVisibility(View.VISIBLE);
                        two.setVisibility(View.VISIBLE);
                        three.setVisibility(View.VISIBLE);
                        one_r.setVisibility(View.VISIBLE);
                        two_r.setVisibility(View.VISIBLE);
                        three_r.setVisibility(View.VISIBLE);
                        break;
                }
                bet.setText(String.valueOf(bet_coins));
                break;
            case R.id.minus:
                switch (bet_coins) {
                    case 5000:
                        bet_coins -= 4000;
                        one.setVisibility(View.VISIBLE);
                        two.setVisibility(View.INVISIBLE);
                        three.setVisibility(View.INVISIBLE);
                        one_r.setVisibility(View.VISIBLE);
                        two_r.setVisibility(View.INVISIBLE);
                        three_r.setVisibility(View.INVISIBLE);
                        break;
                    case 10000:
                        bet_coins -= 5000;
                        one.setVisibility(View.VISIBLE);
                        two.setVisibility(View.VISIBLE);
                        three.setVisibility(View.INVISIBLE);
                        one_r.setVisibility(View.VISIBLE);
                        two_r.setVisibility(View.VISIBLE);
                        three_r.setVisibility(View.INVISIBLE);
                        break;
                }
                bet.setText(String.valueOf(bet_coins));
                break;
            case R.id.rotate:

                long balance = Preferences.getPreferences().getBalance() - bet_coins;

                if (balance >= 0) {
                    rotate.setEnabled(false);
                    rotate.setBackgroundResource(R.drawable.lever2);
                    max_bet.setEnabled(false);
                    plus.setEnabled(false);
                    minus.setEnabled(false);

                    money.setText(String.valueOf(balance));
                    Preferences.getPreferences().setBalance(balance);

                    if (Preferences.getPreferences().getSound()) {
                        if (player != null) player.release();
                        player = MediaPlayer.create(this, R.raw.rotate_sound);
                        player.start();
                    }

                    slot_wheel1.scroll(-200 - (new Random().nextInt(imageList.size())), 5000);
                    slot_wheel2.scroll(-200 - (new Random().nextInt(imageList.size())), 5200);
                    slot_wheel3.scroll(-200 - (new Random().nextInt(imageList.size())), 5400);
                    slot_wheel4.scroll(-200 - (new Random().nextInt(imageList.size())), 5600);
                    slot_wheel5.scroll(-200 - (new Random().nextInt(imageList.size())), 5800);
                } else
                    Toast.makeText(this, "У Вас закончились монеты, попробуйте получить бонус в главном меню.", Toast.LENGTH_LONG).show();

                break;
        }
    }

    // Longest run of equal adjacent symbols on the given row offset; runs shorter than 2 score 0
    private int checkResults(int position) {
        int result = 0, run = 1;

        if (imageList1.get(correctIndex(slot_wheel1.getCurrentItem(), position)).equals(imageList2.get(correctIndex(slot_wheel2.getCurrentItem(), position))))
            run++;
        else run = 1;

        if (run > result)
            result = run;

        if (imageList2.get(correctIndex(slot_wheel2.getCurrentItem(), position)).equals(imageList3.get(correctIndex(slot_wheel3.getCurrentItem(), position))))
            run++;
        else run = 1;

        if (run > result)
            result = run;

        if (imageList3.get(correctIndex(slot_wheel3.getCurrentItem(), position)).equals(imageList4.get(correctIndex(slot_wheel4.getCurrentItem(), position))))
            run++;
        else run = 1;

        if (run > result)
            result = run;

        if (imageList4.get(correctIndex(slot_wheel4.getCurrentItem(), position)).equals(imageList5.get(correctIndex(slot_wheel5.getCurrentItem(), position))))
            run++;

        if (run > result)
            result = run;

        if (result < 2)
            result = 0;

        return result;
    }

    int correctIndex(int position, int num) {
        return (position + num >= imageList.size()) ? position + num - imageList.size() : (position + num < 0) ? position + num + imageList.size() : position + num;
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(GameActivity.this, MainActivity.class).putExtra("fullscreen", true));
        finish();
    }

    @Override
    protected void onStop() {
        ((App) getApplication()).slotActivityStopped();
        super.onStop();
    }
}
