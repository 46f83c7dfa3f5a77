/*
 * Carries search results together with the distance index, which is set apart from the list.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Usuario;

import java.util.List;

/**
 * Resultado de una búsqueda; la distancia es el índice que usó el servidor, que puede ser mayor
 * que el pedido.
 */
public class SearchCompleteEvent {
    private List<Usuario> usuarios;
    /**
     * The constructor does not set this, so it reads 0 until setDistancia is called on the event.
     */
    private int distancia;

    public SearchCompleteEvent(List<Usuario> usuarios) {
        this.usuarios = usuarios;
    }

    public List<Usuario> getUsuarios() {
        return usuarios;
    }

    public int getDistancia() {
        return distancia;
    }

    public void setDistancia(int distancia) {
        this.distancia = distancia;
    }
}
