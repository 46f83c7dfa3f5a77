/*
 * Receives a conversation's messages; ChatsConnection.loadMessages calls it once per load, with an
 * empty list on failure.
 */
package com.gallera.tveoapp.interfaces;

import com.gallera.tveoapp.models.Mensaje;

import java.util.List;

public interface MessagesListCallback {
    /**
     * Llamado al cargar los mensajes de la conversación
     * @param mensajes
     */
    public void onMessagesLoaded(List<Mensaje> mensajes);
}
