/*
 * Checks the location update interval, in milliseconds, that DeviceManager.calculateBatteryHealth
 * derives from a device class and a battery level. intervalAt sets the capacity on the shadow
 * BatteryManager, recreates the singleton with createObject, then overwrites its batteryManager
 * and deviceType fields, so the result depends only on the two inputs. The assertions sit on
 * either side of each threshold.
 */
package com.velsalor.driver.batteryoptimizations;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The location interval that FuseLocationUpdatesService takes from the device class and the battery. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private int intervalAt(DeviceManager.DeviceType type, int battery) {
        Context context = RuntimeEnvironment.getApplication();
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        Shadows.shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, battery);
        DeviceManager.createObject(context);
        DeviceManager manager = DeviceManager.getInstance();
        // Overwriting both fields after createObject replaces whatever the singleton set up for
        // itself on the test device.
        manager.batteryManager = batteryManager;
        manager.deviceType = type;
        return manager.calculateBatteryHealth();
    }

    @Test
    public void intervalFollowsDeviceClassAndBattery() {
        // Flagship gives 10 s at 60% and 20 s at 59%, and medium gives 30 s at 59%. Low-cost gives
        // 10 s at 60%, 30 s at 40% and 60 s at 39%, so an off-by-one in either comparison fails
        // here.
        assertEquals(10_000, intervalAt(DeviceManager.DeviceType.FLAGSHIP, 60));
        assertEquals(20_000, intervalAt(DeviceManager.DeviceType.FLAGSHIP, 59));
        assertEquals(30_000, intervalAt(DeviceManager.DeviceType.MEDIUM, 59));
        assertEquals(10_000, intervalAt(DeviceManager.DeviceType.LOW_COST, 60));
        assertEquals(30_000, intervalAt(DeviceManager.DeviceType.LOW_COST, 40));
        assertEquals(60_000, intervalAt(DeviceManager.DeviceType.LOW_COST, 39));
    }
}
