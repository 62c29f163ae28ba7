// Stands in for Play services maps' Polyline (the maps package needs the Play services app): a line on the map.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions options;
    private final Runnable onRemove;

    /** onRemove takes the line off its map. */
    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        onRemove.run();
    }
}
