/*
 * Keeps the signed-in user in a static field shared across the app and loads it lazily from the
 * default shared preferences, where it is stored as JSON under GcmConnection.PROPERTY_INFO. Code
 * that reads usuarioActual directly depends on getUsuarioActual having run first.
 */
package com.gallera.tveoapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gallera.tveoapp.gcm.GcmConnection;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.LocalUserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TVeoApplication extends Application {

    public static Usuario usuarioActual = null;

    public static String gcmId = null;

    /**
     * Returns the cached user if there is one; otherwise it parses the stored JSON. If the key is
     * absent or parsing throws, it returns null and leaves the cache empty, so the next call tries
     * again.
     */
    public static Usuario getUsuarioActual(Context context) {
        if( usuarioActual != null) {
            return usuarioActual;
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            String usuarioJsonString = preferences.getString(GcmConnection.PROPERTY_INFO, null);
            if(usuarioJsonString != null) {

                try {
                    JSONObject userJson = new JSONObject(usuarioJsonString);
                    usuarioActual = LocalUserUtils.userInfoFromJson(userJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return usuarioActual;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
