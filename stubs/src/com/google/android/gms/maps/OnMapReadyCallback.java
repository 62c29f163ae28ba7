// Stands in for Play services maps' OnMapReadyCallback (the maps package needs the Play services app).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
