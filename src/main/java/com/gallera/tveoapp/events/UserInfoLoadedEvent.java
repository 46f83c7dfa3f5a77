/*
 * Wraps one loaded user. A failed request is posted with null, so subscribers must check
 * getUsuario before use.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Usuario;

/**
 * Información de un usuario cargada del servidor; el usuario es null si la petición falló.
 */
public class UserInfoLoadedEvent {
    private Usuario usuario;

    public UserInfoLoadedEvent(Usuario usuario) {
        this.usuario = usuario;
    }

    public Usuario getUsuario() {
        return usuario;
    }
}
