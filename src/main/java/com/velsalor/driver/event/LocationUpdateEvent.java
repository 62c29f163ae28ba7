/*
 * Wraps a location for an event, optionally swapping it for points from a demo route. Demo mode,
 * the route, its index and the current point are static, so every instance shares them and the
 * route advances once for each event constructed.
 */
package com.velsalor.driver.event;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LocationUpdateEvent {

    private static List<LatLng> sDemoRoute = null;
    private static int sCurrentIndex = 0;
    private static LatLng sCurrentLocation = null;
    private static boolean sDemoModeEnabled = false;

    public static void setEnableDemoMode(boolean enable) {
        sDemoModeEnabled = enable;
    }

    public static boolean getEnableDemoMode() {
        return sDemoModeEnabled;
    }

    public static void startDemoRoute(List<LatLng> routeToDemo) {
        sDemoRoute = routeToDemo;
        sCurrentIndex = 0;
    }

    public static LatLng getCurrentLatlong() {
        return sCurrentLocation;
    }

    public final LatLng latLng;

    // In demo mode the location steps through the demo route, then stays at its last point.
    public LocationUpdateEvent(LatLng actualLocation) {
        // With a 3-point route, events 1 to 3 carry points 0 to 2 and later events keep point 2;
        // with no route and no current point the actual location is used. Outside demo mode this
        // constructor leaves sCurrentLocation unchanged.
        LatLng newLatLng = actualLocation;

        if (sDemoModeEnabled) {
            if (sDemoRoute != null
                    && sCurrentIndex < sDemoRoute.size()) {

                newLatLng = sDemoRoute.get(sCurrentIndex);
                sCurrentLocation = newLatLng;
                sCurrentIndex = sCurrentIndex + 1;
            } else if (sCurrentLocation != null) {
                newLatLng = sCurrentLocation;
            }
        }

        latLng = newLatLng;
    }

    public static void setCurrentLatlong(LatLng latlng) {
        sCurrentLocation = latlng;
    }
}
