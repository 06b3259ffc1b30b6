/*
 * Settings dialog that shows the stored sound and music flags in two checkboxes and opens three
 * info screens. Tapping a sound or music row flips its checkbox. onCheckedChanged then saves the
 * flag, and for music it also starts or stops MusicService. The support, rules and policy buttons
 * each open PolicyContactTermof with a different int "path" extra and close the dialog. All five
 * clickable views and both checkboxes share this one listener object.
 */
package com.telmeno.iceman.Dialogs;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmeno.iceman.Classes.Preferences;
import com.telmeno.iceman.PolicyContactTermof;
import com.telmeno.iceman.R;
import com.telmeno.iceman.Services.MusicService;

public class Settings extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Kept as fields because onClick flips them long after onCreateView has returned.
     */
    CheckBox cb_music, cb_sound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "Raleway.ttf");

        TextView settings_title = v.findViewById(R.id.settings_title);

        ImageView cancel = v.findViewById(R.id.cancel);

        LinearLayout sound = v.findViewById(R.id.sound);
        LinearLayout music = v.findViewById(R.id.music);

        cb_sound = v.findViewById(R.id.cb_sound);
        cb_music = v.findViewById(R.id.cb_music);

        // Saved values are applied before the change listeners are attached below. Opening the
        // dialog therefore fires no onCheckedChanged and does not start or stop the music service.
        cb_sound.setChecked(Preferences.getPreferences().getSound());
        cb_music.setChecked(Preferences.getPreferences().getMusic());

        Button support = v.findViewById(R.id.support);
        Button rules = v.findViewById(R.id.rules);
        Button policy = v.findViewById(R.id.policy);

        settings_title.setTypeface(face);
        support.setTypeface(face);
        rules.setTypeface(face);
        policy.setTypeface(face);

        cancel.setOnClickListener(this);

        sound.setOnClickListener(this);
        music.setOnClickListener(this);

        support.setOnClickListener(this);
        rules.setOnClickListener(this);
        policy.setOnClickListener(this);

        cb_sound.setOnCheckedChangeListener(this);
        cb_music.setOnCheckedChangeListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sound:
                // setChecked here also fires onCheckedChanged, which saves the sound flag too. The
                // setSound call below writes that same value.
                if (cb_sound.isChecked()) {
                    cb_sound.setChecked(false);
                    Preferences.getPreferences().setSound(false);
                } else {
                    cb_sound.setChecked(true);
                    Preferences.getPreferences().setSound(true);
                }
                break;
            case R.id.music:
                // This branch only flips the checkbox. Saving the flag and starting or stopping
                // MusicService both happen in onCheckedChanged.
                if (cb_music.isChecked()) {
                    cb_music.setChecked(false);
                } else {
                    cb_music.setChecked(true);
                }
                break;
            case R.id.support:
                // The three buttons differ only in the "path" value: 2 here, 3 for rules, 1 for
                // policy.
                startActivity(new Intent(getActivity(), PolicyContactTermof.class).putExtra("path", 2));
                dismiss();
                break;
            case R.id.rules:
                startActivity(new Intent(getActivity(), PolicyContactTermof.class).putExtra("path", 3));
                dismiss();
                break;
            case R.id.policy:
                startActivity(new Intent(getActivity(), PolicyContactTermof.class).putExtra("path", 1));
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_sound:
                Preferences.getPreferences().setSound(isChecked);
                break;
            case R.id.cb_music:
                Preferences.getPreferences().setMusic(isChecked);
                // A fresh Intent is built on each change. Calling startService on a service that
                // is already running does not create a second instance.
                if (isChecked) {
                    getActivity().startService(new Intent(getActivity(), MusicService.class));
                } else {
                    getActivity().stopService(new Intent(getActivity(), MusicService.class));
                }
                break;
        }
    }
}
