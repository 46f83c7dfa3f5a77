/*
 * Carries a pushed message's sender id, text and date, all fixed at construction. Of these, only
 * the sender id has a getter.
 */
package com.gallera.tveoapp.events;

import java.util.Date;

/**
 * Mensaje recibido por push; idUsuario es el emisor.
 */
public class NewMessageEvent {
    private int idUsuario;
    private String mensaje;
    private Date fecha;

    public NewMessageEvent(int idUsuario, String mensaje, Date fecha) {
        this.idUsuario = idUsuario;
        this.mensaje = mensaje;
        this.fecha = fecha;
    }

    public int getIdUsuario() {
        return idUsuario;
    }
}
