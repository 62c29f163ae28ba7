// Stands in for Play services' FusedLocationProviderClient (needs the Play services app): hands on to Android's
// LocationManager, listening to each of its providers, so a fix that the device reports reaches the app's callback.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class FusedLocationProviderClient {

    /** The LocationManager listener registered for each app callback or listener. */
    private static final Map<Object, android.location.LocationListener> REGISTERED = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnownLocation());
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // A null looper falls back to the main thread's looper in this stub, unlike Play services,
        // where null means callbacks come on the calling thread. This method returns nothing here,
        // where the real one returns a Task<Void>.
        register(callback, request, looper != null ? looper : Looper.getMainLooper(),
                location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location))));
    }

    public void removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
    }

    /** The newest fix any provider has. */
    Location lastKnownLocation() {
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    void register(Object key, LocationRequest request, Looper looper, Consumer<Location> receiver) {
        unregister(key);
        android.location.LocationListener listener = receiver::accept;
        for (String provider : locationManager.getAllProviders()) {
            if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(provider, request.getMinUpdateInterval(), 0f, listener, looper);
            }
        }
        synchronized (REGISTERED) {
            REGISTERED.put(key, listener);
        }
    }

    void unregister(Object key) {
        android.location.LocationListener listener;
        synchronized (REGISTERED) {
            listener = REGISTERED.remove(key);
        }
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
