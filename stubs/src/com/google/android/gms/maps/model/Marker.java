// Stands in for Play services maps' Marker (the maps package needs the Play services app): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final Runnable onRemove;

    /** onRemove takes the marker off its map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void remove() {
        onRemove.run();
    }

    /** Read by the plain map view that draws the marker. */
    public MarkerOptions getOptions() {
        return options;
    }
}
