package com.gallera.tveoapp.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.gcm.GcmConnection;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.UserInfoConnection;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.squareup.otto.Subscribe;

public class OnUserInfoReloadReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Keeps the context for the bus callback, which arrives later, once the requested user info is
     * posted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        OttoBus.getInstance().register(this);
        UserInfoConnection.getUserInfo(TVeoApplication.getUsuarioActual(context).getIdUsuario(), context);
    }

    /**
     * Saves only data for the current user's id while it is still saved (a ban removes it), but
     * unregisters after any reply, so each broadcast handles one event.
     */
    @Subscribe
    public void onUserInfoLoaded(UserInfoLoadedEvent event) {
        Usuario usuarioActual = TVeoApplication.getUsuarioActual(context);
        if(context != null && event.getUsuario() != null && event.getUsuario().getIdUsuario() == usuarioActual.getIdUsuario()
                && PreferenceManager.getDefaultSharedPreferences(context).contains(GcmConnection.PROPERTY_INFO))
            LocalUserUtils.saveUserInfoInSharedPrefs(event.getUsuario(), context);
        OttoBus.getInstance().unregister(this);
    }
}
