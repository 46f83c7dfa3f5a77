/*
 * Carries the user object that the server returned after a vote, holding the server's updated vote
 * counts.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Usuario;

/**
 * Usuario votado con los votos actualizados que devuelve el servidor.
 */
public class UserVotesLoadedEvent {
    private Usuario usuario;

    public UserVotesLoadedEvent(Usuario usuario) {
        this.usuario = usuario;
    }

    public Usuario getUsuario() {
        return usuario;
    }
}
