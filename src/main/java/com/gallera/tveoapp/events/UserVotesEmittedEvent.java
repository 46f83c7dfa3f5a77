/*
 * Carries the user that was just voted on or winked at, so a listener can find that same user and
 * drop it.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Usuario;

/**
 * Se ha votado (o guiñado) a un usuario; ListaPerfilesFragment lo quita del pager.
 */
public class UserVotesEmittedEvent {
    private Usuario usuario;

    public UserVotesEmittedEvent(Usuario usuario) {
        this.usuario = usuario;
    }

    public Usuario getUsuario() {
        return usuario;
    }
}
