package com.gallera.tveoapp.events;

/**
 * Evento para indicar que no hay más perfiles que mostrar
 */
public class NoMoreProfilesEvent {}
