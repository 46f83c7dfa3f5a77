/*
 * Builds and posts a simple notification through the system NotificationManager.
 */
package com.gallera.tveoapp.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.gallera.chat.R;

public class NotificationUtils {

    /**
     * Publica una notificación que se cierra al pulsarla; una nueva con el mismo id sustituye a la
     * anterior
     */
    public static void enviarNotificacion(Context context, String titulo, String texto, int id,
                                          PendingIntent contentIntent) {
        // A small icon is required for a notification to show, and the launcher icon fills that
        // role. contentIntent runs on tap, and auto-cancel then removes the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }
}
