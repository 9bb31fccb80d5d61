/*
 * Opens two separate private preference stores once, at application start, and hands them out
 * through static getters, so both getters return null until onCreate has run. provideOkHttpClient
 * builds a new client on each call, with an interceptor that reads the active network from
 * ConnectivityManager. When that check fails, the interceptor calls back into
 * onInternetUnavailable, which shows the message on the main thread.
 */
package com.mellelio.india;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mellelio.india.equalizerUtils.Extras;
import com.mellelio.india.interfaces.InternetConnectionListener;
import com.mellelio.india.interfaces.NetworkConnectionInterceptor;

import okhttp3.OkHttpClient;

/**
 * Holds the app and equalizer preferences and builds the OkHttp client of the catalogue
 * downloads; tells the user when a download starts without an internet connection.
 */
public class ApplicationClass extends Application implements InternetConnectionListener {

    /**
     * Static so code without a Context can reach the stores; onCreate is the only place that sets
     * them.
     */
    private static SharedPreferences mPreferences;
    private static SharedPreferences eqPref;

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        eqPref = getSharedPreferences("eq_preferences", Context.MODE_PRIVATE);
        Extras.init();
    }

    public static SharedPreferences getPreferences() {
        return mPreferences;
    }

    public static SharedPreferences getEqPref() {
        return eqPref;
    }

    /**
     * Each call returns a new client with its own connection pool, so a caller that wants the pool
     * reused must keep the result.
     */
    public OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new NetworkConnectionInterceptor() {
                    @Override
                    public boolean isInternetAvailable() {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        // getActiveNetworkInfo returns null when no network is active, and the
                        // null check turns that into false.
                        return networkInfo != null && networkInfo.isConnected();
                    }

                    @Override
                    public void onInternetUnavailable() {
                        // The qualified call is needed: a plain onInternetUnavailable() here would
                        // call this anonymous method itself and recurse without end.
                        ApplicationClass.this.onInternetUnavailable();
                    }
                })
                .build();
    }

    /**
     * Called on OkHttp's thread, so the message is posted to the main thread.
     */
    @Override
    public void onInternetUnavailable() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application as the Context, so the toast shows with or without an
                // activity on screen.
                Toast.makeText(ApplicationClass.this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }
}
