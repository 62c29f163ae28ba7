// Stands in for Play services maps' CameraUpdateFactory (the maps package needs the Play services app). Bounds
// are fitted in Web Mercator with 256 dp tiles, as the real map does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((width, height, density) -> cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
            }
            int innerWidth = width - 2 * padding, innerHeight = height - 2 * padding;
            if (innerWidth <= 0 || innerHeight <= 0) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double dx = GoogleMap.x(bounds.northeast.longitude) - GoogleMap.x(bounds.southwest.longitude);
            double dy = GoogleMap.y(bounds.southwest.latitude) - GoogleMap.y(bounds.northeast.latitude);
            double tile = 256 * density;
            double zoom = GoogleMap.MAX_ZOOM;
            // Bounds that cross the antimeridian give a dx of zero or less in this stub, so only
            // the height sets the zoom, unlike the real map, which fits the wrapped width too.
            if (dx > 0) zoom = Math.min(zoom, Math.log(innerWidth / (dx * tile)) / Math.log(2));
            if (dy > 0) zoom = Math.min(zoom, Math.log(innerHeight / (dy * tile)) / Math.log(2));
            double centerY = (GoogleMap.y(bounds.southwest.latitude) + GoogleMap.y(bounds.northeast.latitude)) / 2;
            LatLng center = new LatLng(GoogleMap.latitude(centerY), bounds.getCenter().longitude);
            return new CameraPosition.Builder().target(center).zoom((float) Math.max(GoogleMap.MIN_ZOOM, zoom)).build();
        });
    }
}
