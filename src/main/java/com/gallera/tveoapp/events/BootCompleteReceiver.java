/*
 * Starts LoadUserDataService for any broadcast delivered here; the intent's action is never
 * checked, so every broadcast this receiver gets has the same effect.
 */
package com.gallera.tveoapp.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallera.tveoapp.services.LoadUserDataService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, LoadUserDataService.class));
    }
}
