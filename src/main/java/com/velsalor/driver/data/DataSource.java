/*
 * Holds process-wide state, created eagerly: the signed-in driver, the last known location, and a
 * shared Otto event bus named "Delivery". setDriverDetails replaces the driver, and releaseDriver
 * clears it and blanks the saved company id, driver id and driver name. getLastLocation falls back
 * to the fused location service's current coordinates when no location has been stored.
 */
package com.velsalor.driver.data;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.squareup.otto.Bus;

public class DataSource {
    private final static DataSource mInstance = new DataSource();
    public Bus eventBus;


    private Driver mDriver;
    private LatLng mLastLocation;


    public static DataSource getInstance() {
        return mInstance;
    }


    private DataSource() {
        eventBus = new Bus("Delivery");

    }

    public Driver setDriverDetails(String companyId, String driverId, String driverName) {
        mDriver = new Driver(companyId, driverId, driverName);

        return mDriver;
    }

    public void releaseDriver(Context context) {

        mDriver = null;
        // The in-memory driver is already null at this point, so a failure while blanking the
        // session is swallowed and leaves only stale saved values.
        try {
            SessionManager session = new SessionManager(context);
            session.saveCompanyId("");
            session.saveDriverId("");
            session.saveDriverName("");
        } catch (Exception e) {

        }
    }

    public Driver getDriver() {
        return mDriver;
    }


    public void updateLocation(LatLng latLng) {
        this.mLastLocation = latLng;
    }

    public LatLng getLastLocation() {


        // The fallback is cached in mLastLocation. Later changes to the service's static
        // coordinates are not seen until updateLocation replaces it.
        if (mLastLocation == null)
            mLastLocation = new LatLng(FuseLocationUpdatesService.currentLat, FuseLocationUpdatesService.currentLong);

        return mLastLocation;
    }
}
