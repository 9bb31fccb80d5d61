/*
 * Callback for reporting that no internet connection is available.
 */
package com.mellelio.india.interfaces;

public interface InternetConnectionListener {
    void onInternetUnavailable();
}
