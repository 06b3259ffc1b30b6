/*
 * Keeps the app's settings and game state (balance, bonus deadline, device token, sound and music
 * switches, first-launch flag) in one JSON object. That object is stored as a single string in the
 * default SharedPreferences. initialize must run before any getter or setter; it loads the string
 * or builds defaults in memory. Each setter updates the object and rewrites the whole string, and
 * each getter falls back to a default when its key is missing. The first instance constructed
 * becomes the shared one.
 */
package com.telmeno.iceman.Classes;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences extends ContextWrapper {
    private static Preferences preferences = null;
    private JSONObject json = null;
    private Context context = null;
    private SharedPreferences sPref;

    public Preferences(Context base) {
        super(base);
        context = base;

        if(preferences == null) preferences = this;
    }

    public void initialize() throws JSONException {
        sPref = PreferenceManager.getDefaultSharedPreferences(context);

        // A null result means nothing was saved yet, for example on first install.
        String pref = sPref.getString("Preferences", null);

        if(pref != null) {
            json = new JSONObject(pref);
        } else {
            // These defaults stay only in memory until the first setter calls save.
            json = new JSONObject();

            json.put("Balance", 50000);
            json.put("Timer", 0);
            // Putting null removes the key, so getDeviceToken finds nothing and returns null,
            // which makes PartnersADS register the device.
            json.put("Device", null);
            json.put("Sound", true);
            json.put("Music", true);
            json.put("FirstLaunch", true);
        }
    }

    private void save() {
        SharedPreferences.Editor editor = sPref.edit();

        editor.putString("Preferences", json.toString());
        // apply writes in the background and reports no failure; the in-memory object is already
        // updated either way.
        editor.apply();
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    public long getBalance() {
        long balance;

        try {
            balance = json.getLong("Balance");
        } catch (JSONException e) {
            e.printStackTrace();
            // Matches the starting balance used when nothing has been saved.
            balance = 50000;
        }

        return balance;
    }

    public void setBalance(long value) {
        try {
            json.put("Balance", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        save();
    }

    public long getTimer() {
        long timer;

        try {
            // Holds the absolute wall-clock time in milliseconds at which the bonus becomes
            // available again; 0 means it is available now.
            timer = json.getLong("Timer");
        } catch (JSONException e) {
            e.printStackTrace();
            timer = 0;
        }

        return timer;
    }

    public void setTimer(long value) {
        try {
            json.put("Timer", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        save();
    }

    public String getDeviceToken() {
        String device;

        try {
            // getString throws when the key is absent, and the catch turns that into null.
            device = json.getString("Device");
        } catch (JSONException e) {
            e.printStackTrace();
            device = null;
        }

        return device;
    }

    public void setDeviceToken(String value) {
        try {
            json.put("Device", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        save();
    }

    public boolean getSound() {
        boolean sound;

        try {
            sound = json.getBoolean("Sound");
        } catch (JSONException e) {
            e.printStackTrace();
            sound = true;
        }

        return sound;
    }

    public void setSound(boolean value) {
        try {
            json.put("Sound", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        save();
    }

    public boolean getMusic() {
        boolean music;

        try {
            music = json.getBoolean("Music");
        } catch (JSONException e) {
            e.printStackTrace();
            music = true;
        }

        return music;
    }

    public void setMusic(boolean value) {
        try {
            json.put("Music", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        save();
    }

    public boolean getIsFirstLaunchInSession() {
        boolean isFirstLaunchInSession;

        try {
            // The flag is saved with the rest, so it survives restarts until set to false.
            isFirstLaunchInSession = json.getBoolean("FirstLaunch");
        } catch (JSONException e) {
            e.printStackTrace();
            isFirstLaunchInSession = true;
        }

        return isFirstLaunchInSession;
    }

    public void setIsFirstLaunchInSession(boolean value) {
        try {
            json.put("FirstLaunch", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        save();
    }
}
