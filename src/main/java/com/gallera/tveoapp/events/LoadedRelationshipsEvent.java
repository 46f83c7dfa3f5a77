/*
 * Carries a friends list and a pending list of Amistad to bus subscribers, storing both references
 * as given. AmigosFragment ignores the event unless both lists are non-null, and it builds its
 * adapter from copies of them.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Amistad;

import java.util.List;

public class LoadedRelationshipsEvent {
    private List<Amistad> amistades;
    private List<Amistad> pendientes;

    public LoadedRelationshipsEvent(List<Amistad> amistades, List<Amistad> pendientes) {
        this.amistades = amistades;
        this.pendientes = pendientes;
    }

    public List<Amistad> getAmistades() {
        return amistades;
    }

    public void setAmistades(List<Amistad> amistades) {
        this.amistades = amistades;
    }

    public List<Amistad> getPendientes() {
        return pendientes;
    }

    public void setPendientes(List<Amistad> pendientes) {
        this.pendientes = pendientes;
    }
}
