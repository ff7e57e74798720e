package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Polyline: a line on the map, which remove() takes off again.
 */
public final class Polyline {
    private final Runnable remover;

    /** Made by GoogleMap.addPolyline; remover takes the line off that map. */
    public Polyline(Runnable remover) {
        this.remover = remover;
    }

    public void remove() {
        remover.run();
    }
}
