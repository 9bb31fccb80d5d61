/*
 * Receives the sleep-timer alarm and sends MusicService a STOP action, which cancels the alarm,
 * resets the stored sleep time and stops playback.
 */
package com.mellelio.india.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("STOP ","onReceive");
        Intent stopIntent = new Intent(context,MusicService.class);
        stopIntent.setAction("STOP");
        context.startService(stopIntent);
    }
}
