/*
 * Carries the URL of the current user's newly uploaded avatar, as a plain string given at
 * construction.
 */
package com.gallera.tveoapp.events;

/**
 * El avatar del usuario actual se ha subido; imagen es su nueva URL.
 */
public class UserImageChangedEvent {
    private String imagen;

    public UserImageChangedEvent(String imagen) {
        this.imagen = imagen;
    }

    public String getImagen() {
        return imagen;
    }
}
