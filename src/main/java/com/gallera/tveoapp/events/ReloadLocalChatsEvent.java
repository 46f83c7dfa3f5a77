package com.gallera.tveoapp.events;

/**
 * Evento usado para recargar la lista de conversaciones locales
 */
public class ReloadLocalChatsEvent {
}
