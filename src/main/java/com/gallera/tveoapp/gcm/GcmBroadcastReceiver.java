/*
 * Forwards every incoming GCM broadcast to GcmIntentService under a wake lock.
 */
package com.gallera.tveoapp.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Recibe los mensajes de GCM y los pasa a GcmIntentService manteniendo el dispositivo despierto
 * hasta que el servicio llama a completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retargets the received intent itself, extras included, so the service gets the same
        // payload the broadcast brought.
        intent.setComponent(new ComponentName(context, GcmIntentService.class));
        startWakefulService(context, intent);
        // Reports the ordered broadcast as handled successfully.
        setResultCode(Activity.RESULT_OK);
    }
}
