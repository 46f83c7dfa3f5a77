/*
 * Wraps one Amistad for the bus; AmigosFragment appends it to the adapter's friends unless it is
 * null or no list has loaded yet.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Amistad;

public class RelationshipAcceptedEvent {
    private Amistad amistad;

    public RelationshipAcceptedEvent(Amistad amistad) {
        this.amistad = amistad;
    }

    public Amistad getAmistad() {
        return amistad;
    }

    public void setAmistad(Amistad amistad) {
        this.amistad = amistad;
    }
}
