/*
 * Maps between nine vehicle type strings and positions 0 to 8, in the order WALKING through TRUCK.
 * For those nine values the two methods undo each other: "CAR" gives 5, and 5 gives "CAR".
 */
package com.velsalor.driver.util;

public final class VehicleType {

    public static String WALKING = "WALKING";
    public static String BICYCLE = "BICYCLE";
    public static String SCOOTER = "SCOOTER";
    public static String E_BIKE = "E_BIKE";
    public static String MOTORCYCLE = "MOTORCYCLE";
    public static String CAR = "CAR";
    public static String VAN = "VAN";
    public static String PICKUP_TRUCK = "PICKUP_TRUCK";
    public static String TRUCK = "TRUCK";

    /**
     * Throws if called, even through reflection, so no instance can exist.
     */
    private VehicleType() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Any position outside 0 to 8, negatives included, falls back to WALKING.
     */
    public static String parseVehicleType(int position) {
        if (position == 0) {
            return WALKING;
        } else if (position == 1) {
            return BICYCLE;
        } else if (position == 2) {
            return SCOOTER;
        } else if (position == 3) {
            return E_BIKE;
        } else if (position == 4) {
            return MOTORCYCLE;
        } else if (position == 5) {
            return CAR;
        } else if (position == 6) {
            return VAN;
        } else if (position == 7) {
            return PICKUP_TRUCK;
        } else if (position == 8) {
            return TRUCK;
        } else {
            return WALKING;
        }
    }

    /**
     * Matching is exact and case-sensitive. An unknown string gives 0, the WALKING position, and
     * null throws a NullPointerException.
     */
    public static int getVehicleTypePosition(String vehicleType) {

        if (vehicleType.equals(WALKING)) {
            return 0;
        } else if (vehicleType.equals(BICYCLE)) {
            return 1;
        } else if (vehicleType.equals(SCOOTER)) {
            return 2;
        } else if (vehicleType.equals(E_BIKE)) {
            return 3;
        } else if (vehicleType.equals(MOTORCYCLE)) {
            return 4;
        } else if (vehicleType.equals(CAR)) {
            return 5;
        } else if (vehicleType.equals(VAN)) {
            return 6;
        } else if (vehicleType.equals(PICKUP_TRUCK)) {
            return 7;
        } else if (vehicleType.equals(TRUCK)) {
            return 8;
        } else {
            return 0;
        }
    }
}
