// Stands in for Play services' LocationRequest (needs the Play services app): how often the app wants fixes.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000;
    private long fastestInterval = -1;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** The shortest time between two fixes handed on (the interval unless a fastest one was set). */
    long getMinUpdateInterval() {
        return fastestInterval >= 0 ? Math.min(fastestInterval, interval) : interval;
    }

    /** Every provider of the device is heard whatever the priority, as a fused provider would. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
