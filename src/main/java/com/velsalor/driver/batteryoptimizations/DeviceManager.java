/*
 * Chooses a location-update interval in milliseconds from the device's class and its current
 * battery level. createObject builds one shared instance, which classifies the device by CPU core
 * count and total RAM when it is constructed. getInstance returns null until createObject has run.
 * Each calculateBatteryHealth call re-reads the battery capacity and maps the class and percentage
 * to an interval of 10, 20, 30 or 60 seconds.
 */
package com.velsalor.driver.batteryoptimizations;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;

public class DeviceManager {

    /**
     * Starts at 100, so if the battery is never read successfully the 60%-and-above branches
     * apply.
     */
    public double batteryPercentage = 100;
    /**
     * Stays FLAGSHIP if classification throws.
     */
    DeviceType deviceType = DeviceType.FLAGSHIP;
    Context mContext;
    BatteryManager batteryManager;

    private DeviceManager(Context context) {
        this.mContext = context;
        init();
    }

    private static volatile DeviceManager deviceManager;

    /**
     * Double-checked locking over the volatile field builds the instance once. Later calls, even
     * with another context, are ignored.
     */
    public static void createObject(Context context) {
        if (deviceManager == null) {
            synchronized (DeviceManager.class) {
                if (deviceManager == null) {
                    deviceManager = new DeviceManager(context);
                }
            }
        }
    }

    public static DeviceManager getInstance() {
        return deviceManager;
    }

    /**
     * Returns the interval in milliseconds, not a health value, and refreshes batteryPercentage as
     * a side effect.
     */
    public int calculateBatteryHealth() {
        return getLocationUpdateDuration();
    }

    private void init() {
        initBatteryManager();
        analyzeDeviceType();
    }

    private void analyzeDeviceType() {
        try {
            deviceType = parse(getCores(), bytesToHuman(getRam()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getRam() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        //Return size in Bytes
        return memoryInfo.totalMem;
    }

    private int getCores() {
        //Return Cores of the device
        return Runtime.getRuntime().availableProcessors();
    }


    // Criteria :- Based on RAM and Cores
    private DeviceType parse(int cores, double ram) {

        // Both limits are strict on RAM. With 8 cores and 6 GiB the device is FLAGSHIP. With 8
        // cores and 4 GiB it is MEDIUM. With 4 cores and exactly 2.0 GiB it is LOW_COST.
        if (cores >= 8 && ram > 5)
            return DeviceType.FLAGSHIP;
        else if (cores >= 4 && ram > 2)
            return DeviceType.MEDIUM;

        return DeviceType.LOW_COST;
    }

    /**
     * If the manager is null or the read throws, the previous percentage is kept.
     */
    private void getBatteryPercentage() {
        try {
            if (batteryManager != null)
                batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception exception) {

        }
    }


    private void initBatteryManager() {
        batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
    }


    /**
     * Example: a MEDIUM device at 45% misses the >=60 branch and gets 30000. A LOW_COST device at
     * 50% gets 30000, and one at 35% gets 60000.
     */
    private int getLocationUpdateDuration() {

        getBatteryPercentage();

        /**
         * HIGH - 10 seconds
         * MEDIUM - 30 seconds
         * DEFAULT - 15 seconds
         * LOW - 1 minute
         */

        if (deviceType.toString().equalsIgnoreCase(DeviceType.FLAGSHIP.toString()) &&
                batteryPercentage >= 60)
            return 10 * 1000;
        else if (deviceType.toString().equalsIgnoreCase(DeviceType.FLAGSHIP.toString()) &&
                batteryPercentage < 60)
            return 20 * 1000;
        else if (deviceType.toString().equalsIgnoreCase(DeviceType.MEDIUM.toString()) &&
                batteryPercentage >= 60)
            return 10 * 1000;
        else if (deviceType.toString().equalsIgnoreCase(DeviceType.MEDIUM.toString()) &&
                batteryPercentage < 60)
            return 30 * 1000;
        else if (deviceType.toString().equalsIgnoreCase(DeviceType.LOW_COST.toString()) &&
                batteryPercentage >= 60)
            return 10 * 1000;
        else if (deviceType.toString().equalsIgnoreCase(DeviceType.LOW_COST.toString()) &&
                batteryPercentage >= 40)
            return 30 * 1000;
        else if (deviceType.toString().equalsIgnoreCase(DeviceType.LOW_COST.toString()) &&
                batteryPercentage < 40)
            return 60 * 1000;

        return 15 * 1000;
    }

    private double bytesToHuman(long size) {

        // 1024^3 = 1073741824 fits in an int, so nothing overflows. The value is in GiB:
        // 6442450944 bytes gives 6.0.
        long Gb = 1 * 1024 * 1024 * 1024;

        return (double) size / Gb;
    }

    enum DeviceType {
        FLAGSHIP,   //At least 8 cores and more than 5GB RAM
        MEDIUM,     //At least 4 cores and more than 2GB RAM
        LOW_COST    //Below the above standards
    }

}
