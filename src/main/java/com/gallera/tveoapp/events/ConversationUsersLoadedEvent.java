/*
 * Carries the users loaded for the conversations screen. It holds the list exactly as given, so a
 * null or empty list reaches subscribers unchanged.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Usuario;

import java.util.List;

/**
 * Usuarios con los que el usuario actual tiene conversaciones.
 */
public class ConversationUsersLoadedEvent {
    private List<Usuario> usuarios;

    public ConversationUsersLoadedEvent(List<Usuario> usuarios) {
        this.usuarios = usuarios;
    }

    public List<Usuario> getUsuarios() {
        return usuarios;
    }
}
