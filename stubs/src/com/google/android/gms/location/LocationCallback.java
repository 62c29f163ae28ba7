// Stands in for Play services' LocationCallback (needs the Play services app).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
