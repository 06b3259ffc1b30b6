package com.telmeno.iceman;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.telmeno.iceman.Classes.PartnersADS;
import com.telmeno.iceman.Classes.Preferences;
import com.telmeno.iceman.Services.MusicService;

public class App extends Application {
    private static AppEventsLogger logger;
    private static boolean mainActivityVisible, slotActivityVisible;

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        logger = AppEventsLogger.newLogger(this);


        Preferences preferences = new Preferences(App.this);
        try {
            preferences.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Preferences.getPreferences().setIsFirstLaunchInSession(true);

        new PartnersADS(App.this).initialize();
    }

    public void mainActivityResumed() {
        mainActivityVisible = true;
        playBackgroundMusic();
    }

    public void mainActivityStopped() {
        mainActivityVisible = false;
        stopBackgroundMusic();
    }

    public void slotActivityResumed() {
        slotActivityVisible = true;
        playBackgroundMusic();
    }

    public void slotActivityStopped() {
        slotActivityVisible = false;
        stopBackgroundMusic();
    }

    private void playBackgroundMusic() {
        if (!isMyServiceRunning(MusicService.class))
            if (mainActivityVisible || slotActivityVisible)
                if (Preferences.getPreferences().getMusic())
                    startService(new Intent(this, MusicService.class));
    }

    private void stopBackgroundMusic() {
        // Music stops only when neither activity is visible
        if (!mainActivityVisible && !slotActivityVisible)
            stopService(new Intent(this, MusicService.class));
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static AppEventsLogger getAppEventsLogger() {
        return logger;
    }
}
