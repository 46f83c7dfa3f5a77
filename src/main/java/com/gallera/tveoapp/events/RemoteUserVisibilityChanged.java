/*
 * Pairs a user id with a new visibility flag. AmigosFragment looks for this id on either side of
 * each accepted friendship, sets the flag on the first match only and redraws the list.
 */
package com.gallera.tveoapp.events;

/**
 * Evento para indicar que un usuario ha cambiado su visibilidad
 */
public class RemoteUserVisibilityChanged {
    private int idUsuario;
    private boolean visible;

    public RemoteUserVisibilityChanged(int idUsuario, boolean visible) {
        this.idUsuario = idUsuario;
        this.visible = visible;
    }

    public int getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(int idUsuario) {
        this.idUsuario = idUsuario;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
