// Stand-in for Google Cloud Messaging: hands out registration ids while online and reads push intents' types.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * Returns a new object on every call, where the library returns one shared instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * The sender ids are ignored here, while GCM registers the app for those senders.
     */
    public String register(String... senderIds) throws IOException {
        // Registering needs the network, as the real service does.
        NetworkInfo red = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (red == null || !red.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // Every call gives a new, unique registration id.
        return "reg-" + UUID.randomUUID().toString();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
