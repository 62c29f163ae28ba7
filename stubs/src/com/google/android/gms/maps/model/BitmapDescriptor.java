// Stands in for Play services maps' BitmapDescriptor (the maps package needs the Play services app): a marker's image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Read by the plain map view that draws the marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
