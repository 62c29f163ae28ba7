/*
 * A record of one status change for a delivery, saved while offline: the new status, where the
 * driver was, and timestamps for pickup, arrival and delivery. The constructor takes its position
 * from DataSource, falling back to FuseLocationUpdatesService, and then sets the timestamp for the
 * new status. It copies earlier timestamps from the StatusData already held in Driver's offline
 * map for the same id, so successive changes build up a full timeline. Driver saves these records
 * with Gson, so every field becomes part of the stored JSON.
 */
package com.velsalor.driver.data;

import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.util.TimeUtil;

public class StatusData {
    private final long id;
    private final Delivery.Status status;
    private String latitude = "0.0";
    private String longitude = "0.0";
    private String want_current_order_data = "0";
    private String pickupTime;
    private String arrivedTime;
    private String deliveryTime;

    public StatusData(long id, Delivery.Status status, DataSource dataSource){
        this.id = id;
        this.status = status;
        // A null DataSource, a null last location, or a zero in either coordinate counts as
        // unknown and uses the service's current values instead.
        if (dataSource != null && dataSource.getLastLocation() != null && dataSource.getLastLocation().latitude != 0.0 && dataSource.getLastLocation().longitude != 0.0) {
            this.latitude = ""+ dataSource.getLastLocation().latitude;
            this.longitude = ""+ dataSource.getLastLocation().longitude;
        } else {
            this.latitude = ""+ FuseLocationUpdatesService.currentLat;
            this.longitude = ""+ FuseLocationUpdatesService.currentLong;
        }
        this.want_current_order_data = "0";
        prepareTime();
    }

    /**
     * PICKED_UP sets only the pickup time. ARRIVED also carries over the stored pickup time, and
     * COMPLETED carries over both the pickup and arrival times. Any other status leaves all three
     * null. The lookup goes through DataSource.getInstance() whatever dataSource was passed in. It
     * finds the previous entry because Driver.addChangedDeliveriesOffline puts the new record only
     * after it has been constructed. If the earlier entry has already been removed, the carried
     * times stay null.
     */
    private void prepareTime() {
        if (status == Delivery.Status.PICKED_UP) {
            pickupTime = TimeUtil.getCurrentTime();
        } else if (status == Delivery.Status.ARRIVED) {
            StatusData statusData = DataSource.getInstance().getDriver()
                    .getOfflineChangedDeliveries().get(this.id);
            if (statusData != null) {
                this.pickupTime = statusData.getPickupTime();
            }
            arrivedTime = TimeUtil.getCurrentTime();
        } else if (status == Delivery.Status.COMPLETED) {
            StatusData statusData = DataSource.getInstance().getDriver().getOfflineChangedDeliveries().get(this.id);
            if (statusData != null) {
                this.pickupTime = statusData.getPickupTime();
                this.arrivedTime = statusData.getArrivedTime();
            }
            deliveryTime = TimeUtil.getCurrentTime();
        }
    }

    public long getId() { return id; }

    public String getLatitude() { return latitude; }

    public String getLongitude() { return longitude; }

    public String getWant_current_order_data() { return want_current_order_data; }

    public Delivery.Status getStatus() { return status; }

    public String getPickupTime() { return pickupTime; }

    public String getArrivedTime() { return arrivedTime; }

    public String getDeliveryTime() { return deliveryTime; }
}
