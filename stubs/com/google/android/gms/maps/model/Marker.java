package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Marker: a marker on the map, which remove() takes off again.
 */
public final class Marker {
    private final Runnable remover;

    /** Made by GoogleMap.addMarker; remover takes the marker off that map. */
    public Marker(Runnable remover) {
        this.remover = remover;
    }

    public void remove() {
        remover.run();
    }
}
