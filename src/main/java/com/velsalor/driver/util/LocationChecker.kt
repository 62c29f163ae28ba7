/*
 * Decides whether a driver is too far from the pickup or customer point to mark an order step. If
 * so, it shows a dialog and returns true, so the caller can hold the action. The response depends
 * on the geofencing level from SettingsManager. At the alert level, the driver may continue
 * anyway; at the prevent level, only an info dialog appears.
 */
package com.velsalor.driver.util

import android.content.Context
import android.location.Location
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.velsalor.driver.R
import com.velsalor.driver.YDelegate
import com.velsalor.driver.settings.SettingsManager

class LocationChecker {
    companion object {
        /**
         * Returns the straight-line distance in meters from Location.distanceTo, or 0.0 if either
         * point is null.
         */
        private fun calculateDistance(currentLocation: LatLng?, destinationLocation: LatLng?): Double {
            if (currentLocation!=null && destinationLocation!=null) {
                val currentLoc = Location("CurrentLocation")
                currentLoc.latitude = currentLocation.latitude
                currentLoc.longitude = currentLocation.longitude

                val destinationLoc = Location("DestinationLocation")
                destinationLoc.latitude = destinationLocation.latitude
                destinationLoc.longitude = destinationLocation.longitude
                return currentLoc.distanceTo(destinationLoc).toDouble()
            } else {
                return 0.0
            }
        }

        fun isNotWithinRadius(context: Context, settingsManager : SettingsManager, currentLocation: LatLng?, destinationLocation: LatLng?, isPickup : Boolean, onContinueClickListener: View.OnClickListener?): Boolean {
           // Every early return here gives false, so the action proceeds with no dialog.
           if (!YDelegate.IS_GEO_FENCING_ENABLE_LOCALLY) return false


            if (currentLocation == null || destinationLocation == null) return false


            // Points at (-99, -99) or (0, 0) on either side skip the check. Both coordinates must
            // match, so (0, 5) is still checked.
            if (currentLocation.latitude == -99.0 && currentLocation.longitude == -99.0) return false

            if (currentLocation.latitude == 0.0 && currentLocation.longitude == 0.0) return false

            if (destinationLocation.latitude == -99.0 && destinationLocation.longitude == -99.0) return false

            if (destinationLocation.latitude == 0.0 && destinationLocation.longitude == 0.0) return false


            val geoFencingLevel = settingsManager.getGeoFencingLevel()
            if (geoFencingLevel == SettingsManager.OFF) {
                return false
            }

                // The comparison is strict, so a distance exactly equal to GEO_FENCING_DISTANCE
                // counts as within range.
                if (calculateDistance(currentLocation, destinationLocation) > YDelegate.GEO_FENCING_DISTANCE) {

                    if (geoFencingLevel == SettingsManager.ALERT_DRIVER) {
                        var msg = context.getString(R.string.You_must_be_at_the_pickup_location_to_mark_the_order_as_picked_up)
                        if (!isPickup) {
                            msg = context.getString(R.string.You_must_be_at_the_customer_location_to_mark_the_order_as_complete)
                        }
                        // The button labelled cancel only closes the dialog. The continue-anyway
                        // button forwards to onContinueClickListener, so the caller's action runs
                        // only from that tap.
                        showCustomDialog(
                            context, context.getString(R.string.cancel), context.getString(R.string.Continue_AnyWay), msg, null,
                            { v ->
                                onContinueClickListener?.onClick(v)
                            })
                        return true
                    } else if (geoFencingLevel == SettingsManager.PREVENT_OPERATION) {
                        var msg = context.getString(R.string.You_must_be_at_the_pickup_location_to_mark_the_order_as_picked_up_Please_proceed_to_pick)
                        if (!isPickup) {
                            msg = context.getString(R.string.You_must_be_at_the_customer_location_to_mark_the_order_as_complete_up_Please_proceed_to_customer)
                        }
                        FunctionsNew.showInfoDialog(context, msg)
                        return true
                    }
                }

            // Reached when the point is within range, or when the level is neither alert nor
            // prevent.
            return false
        }
    }
}
