/*
 * Shows the preference screen from R.xml.preferences and sends every change of the visibility
 * switch to UserInfoConnection.cambiarVisibilidad for the current user. The listener uses the
 * context stored in onAttach, which runs before onCreate, so the context is set before any change
 * can arrive.
 */
package com.gallera.tveoapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.UserInfoConnection;

public class AjustesFragment extends PreferenceFragment {

    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.settings);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The preference XML must define a SwitchPreference with the key "visibilidad", because
        // the listener is set on the result without a null check.
        SwitchPreference visibleSwitch = (SwitchPreference)findPreference("visibilidad");
        visibleSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Usuario usuarioActual = TVeoApplication.getUsuarioActual(mContext);
                // The switch passes its new state as a Boolean, which is unboxed here. Returning
                // true lets the preference store the new value as soon as the request has been
                // started.
                boolean visible = (boolean)newValue;
                UserInfoConnection.cambiarVisibilidad(mContext, usuarioActual, visible);
                return true;
            }
        });
    }
}
