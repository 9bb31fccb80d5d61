/*
 * OkHttp interceptor that asks the subclass's isInternetAvailable before each request and calls
 * onInternetUnavailable when it returns false. The request is still passed on either way, so the
 * callback only notifies and does not stop the call.
 */
package com.mellelio.india.interfaces;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class NetworkConnectionInterceptor implements Interceptor {

    static String TAG = NetworkConnectionInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d(TAG, "Connection Intercept");
        Request request = chain.request();
        if (!isInternetAvailable()) {
            Log.d(TAG, "Internet not available");
            onInternetUnavailable();
        }
        return chain.proceed(request);
    }

    public abstract boolean isInternetAvailable();

    public abstract void onInternetUnavailable();
}
