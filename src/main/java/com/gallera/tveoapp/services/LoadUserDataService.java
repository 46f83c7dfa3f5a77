/*
 * Schedules a repeating alarm that wakes the device and broadcasts to OnUserInfoReloadReceiver,
 * but only when a current user is known. The service is started rather than bound, and it does
 * nothing beyond scheduling that alarm.
 */
package com.gallera.tveoapp.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OnUserInfoReloadReceiver;
import com.gallera.tveoapp.models.Usuario;

public class LoadUserDataService extends Service {

    public final static int RELOAD_USER_CODE = 90234;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Usuario usuario = TVeoApplication.getUsuarioActual(this);
        if (usuario != null) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent(this, OnUserInfoReloadReceiver.class);
            // The request code and target are fixed, so each start matches the same PendingIntent.
            // Setting the alarm again replaces the earlier one rather than adding a second, and
            // its first run is due at once.
            PendingIntent pi = PendingIntent.getBroadcast(this, RELOAD_USER_CODE, i, 0);
            // Reload the user info every hour
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pi);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
