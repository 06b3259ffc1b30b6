/*
 * Fetches partner ad data from a remote server and keeps it in memory for screens to pick from. If
 * no token is stored, initialize first registers the device: createDeviceId posts the country,
 * language and device name, saves the returned token in Preferences, then starts getBanners.
 * getBanners posts that token and stores the deep link and the normal and large ad arrays. Parse
 * failures retry with a growing delay. The first instance constructed becomes the shared one, and
 * Preferences must be initialized before initialize runs.
 */
package com.telmeno.iceman.Classes;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnersADS extends ContextWrapper {
    private static PartnersADS partnersADS = null;
    private Context context;
    private JSONArray normalBanners;
    private JSONArray largeAds;
    private String deepLink;
    private long retryDelay = 1000;

    public PartnersADS(Context base) {
        super(base);
        context = base;

        // Only the first instance is kept as the shared one; later constructions do not replace
        // it.
        if(partnersADS == null) partnersADS = this;
    }

    public void initialize() {
        // With a stored token registration is skipped; otherwise the registration task starts the
        // banner fetch itself once it gets a token.
        if(Preferences.getPreferences().getDeviceToken() == null) new createDeviceId().execute();
        else new getBanners().execute();
    }

    public static PartnersADS getPartnersADS() {
        return partnersADS;
    }

    private class getBanners extends AsyncTask<Void, Void, String> {
        /**
         * Stays null when the request throws, and parsing null in onPostExecute then throws, which
         * turns into a retry.
         */
        String resp;

        @Override
        protected String doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();

            RequestBody formBody = new FormBody.Builder()
                    .add("token", Preferences.getPreferences().getDeviceToken())
                    .build();

            Request request = new Request.Builder()
                    .url("http://ads.example/play/getBanners")
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // doInBackground runs off the main thread, so the blocking execute is allowed
                // here; onPostExecute then runs on the main thread.
                resp = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A malformed body or a missing key leaves the fields as they were and schedules a new
            // task, because an AsyncTask instance can run only once.
            try {
                JSONObject res = new JSONObject(response);

                deepLink = res.getString("deep_link");
                normalBanners = res.getJSONArray("normal");
                largeAds = res.getJSONArray("large");
            } catch (Exception e) {
                e.printStackTrace();
                retry(new getBanners());
            }
        }
    }

    private class createDeviceId extends AsyncTask<Void, Void, String> {
        String resp;

        @Override
        protected String doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();

            RequestBody formBody = new FormBody.Builder()
                    .add("country", getCountry(context))
                    .add("language", Locale.getDefault().getLanguage())
                    .add("device", getDevice())
                    .build();

            Request request = new Request.Builder()
                    .url("http://ads.example/play/newRegister")
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                resp = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                JSONObject res = new JSONObject(response);

                // A reply without data is dropped: no token is saved, no banners are fetched and
                // no retry is scheduled.
                if(res.has("data")) {
                    String token = res.getString("data");
                    Preferences.getPreferences().setDeviceToken(token);

                    new getBanners().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A fresh task is built for the same reason as in getBanners: the failed instance
                // cannot be executed again.
                retry(new createDeviceId());
            }
        }
    }

    // Runs a failed request again after a delay that doubles with each failure, up to a minute
    private void retry(final AsyncTask<Void, Void, String> task) {
        // new Handler() binds to the calling thread's looper; retry is reached from onPostExecute,
        // so the task is started from the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, retryDelay);
        // The delays run 1, 2, 4, 8, 16 and 32 seconds, then stay at 60; both task types share
        // this one field.
        retryDelay = Math.min(retryDelay * 2, 60000);
    }

    public static String getDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker's name: manufacturer "maker" with model "maker z1" gives
        // "Maker z1", and with model "Z1" gives "Maker Z1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character is changed: "abc" becomes "Abc", and null or empty input gives
        // an empty string.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getLocale() {
        return Locale.getDefault().getCountry().toUpperCase();
    }

    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso().toUpperCase();

        // An empty SIM country, as on a device without a SIM, falls back to the network country,
        // which may also be empty.
        if("".equals(countryCodeValue)) {
            countryCodeValue = tm.getNetworkCountryIso().toUpperCase();
        }

        return countryCodeValue;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public JSONObject getLargeAd() {
        JSONObject ad;

        try {
            // An index error yields an empty object, but a null array before the fetch succeeds,
            // or an empty array, throws to the caller instead.
            ad = largeAds.getJSONObject(new Random().nextInt(largeAds.length()));
        } catch (JSONException e) {
            e.printStackTrace();
            ad = new JSONObject();
        }

        return ad;
    }

    public JSONObject getNormalBanner() {
        JSONObject banner;

        try {
            // MainActivity's banner loader catches anything thrown here and tries again a second
            // later.
            banner = normalBanners.getJSONObject(new Random().nextInt(normalBanners.length()));
        } catch (JSONException e) {
            e.printStackTrace();
            banner = new JSONObject();
        }

        return banner;
    }
}
