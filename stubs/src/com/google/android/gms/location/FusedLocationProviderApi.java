// Stands in for Play services' FusedLocationProviderApi (needs the Play services app): the GoogleApiClient form
// of FusedLocationProviderClient; fixes reach the listener on the calling thread's looper.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new FusedLocationProviderClient(client.getContext())
                .register(listener, request, looper, listener::onLocationChanged);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        new FusedLocationProviderClient(client.getContext()).unregister(listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return new FusedLocationProviderClient(client.getContext()).lastKnownLocation();
    }
}
