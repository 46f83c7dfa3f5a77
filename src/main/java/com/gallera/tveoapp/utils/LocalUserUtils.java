/*
 * Converts the current user between JSON and Usuario with one Gson instance. It stores the JSON in
 * preferences under GcmConnection.PROPERTY_INFO and keeps TVeoApplication.usuarioActual matching
 * what is saved.
 */
package com.gallera.tveoapp.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.gcm.GcmConnection;
import com.gallera.tveoapp.models.Usuario;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Guarda y lee el usuario actual, como JSON, en "infoPersonal" de las preferencias por defecto.
 */
public class LocalUserUtils {

    // El mismo formato para escribir y leer, así las fechas se recuperan tal cual
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    public static Usuario userInfoFromJson(JSONObject json) {
        // Goes through the JSON text so the same Gson date format applies when reading as when
        // saving.
        return gson.fromJson(json.toString(), Usuario.class);
    }

    /**
     * commit writes synchronously, so the stored copy exists when this method returns.
     */
    public static void saveUserInfoInSharedPrefs(Usuario usuario, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(GcmConnection.PROPERTY_INFO, gson.toJson(usuario))
                .commit();
    }

    public static void updateCurrentUser(Usuario usuario, Context context) {
        // The in-memory user is set before the preferences copy, and both hold the same object's
        // data afterwards.
        TVeoApplication.usuarioActual = usuario;
        saveUserInfoInSharedPrefs(usuario, context);
    }
}
