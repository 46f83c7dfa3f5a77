/*
 * Wraps one Amistad for the bus; AmigosFragment adds it to the adapter's pending entries once an
 * adapter exists and the value is non-null.
 */
package com.gallera.tveoapp.events;

import com.gallera.tveoapp.models.Amistad;

public class NewRelationshipEvent {
    private Amistad amistad;

    public NewRelationshipEvent(Amistad amistad) {
        this.amistad = amistad;
    }

    public Amistad getAmistad() {
        return amistad;
    }

    public void setAmistad(Amistad amistad) {
        this.amistad = amistad;
    }
}
