/*
 * Carries only the id of the deleted message, so subscribers must find the message in their own
 * list by that id.
 */
package com.gallera.tveoapp.events;

/**
 * Mensaje eliminado del servidor, para quitarlo de la conversación.
 */
public class DeletedMessageEvent {
    private int idMensaje;

    public DeletedMessageEvent(int idMensaje) {
        this.idMensaje = idMensaje;
    }

    public int getIdMensaje() {
        return idMensaje;
    }
}
