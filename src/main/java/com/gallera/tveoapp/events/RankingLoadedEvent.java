/*
 * Carries the ranking list exactly as the producer built it. Nothing here sorts it, so the list
 * order is the ranking order.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Usuario;

import java.util.List;

/**
 * Ranking de usuarios cargado del servidor, del mejor al peor.
 */
public class RankingLoadedEvent {
    private List<Usuario> usuarios;

    public RankingLoadedEvent(List<Usuario> usuarios) {
        this.usuarios = usuarios;
    }

    public List<Usuario> getUsuarios() {
        return usuarios;
    }
}
