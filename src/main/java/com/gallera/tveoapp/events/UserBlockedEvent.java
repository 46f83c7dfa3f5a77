/*
 * Wraps the Usuario that was blocked; AmigosFragment compares only its id against each friendship
 * and reloads the whole list from the server on a match.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Usuario;

public class UserBlockedEvent {
    private Usuario usuarioBloqueado;

    public UserBlockedEvent(Usuario usuarioBloqueado) {
        this.usuarioBloqueado = usuarioBloqueado;
    }

    public Usuario getUsuarioBloqueado() {
        return usuarioBloqueado;
    }

    public void setUsuarioBloqueado(Usuario usuarioBloqueado) {
        this.usuarioBloqueado = usuarioBloqueado;
    }
}
