package com.velsalor.driver.util;

import com.velsalor.driver.DeliveryApplication;

import java.util.Date;

public class TimeUtil {

    /**
     * Now as DeliveryApplication.PARAM_TIME writes it, the device's local "yyyy-MM-dd HH:mm:ss". Sent
     * as the pickup, arrival, delivery and failed-delivery time of changes replayed offline.
     */
    public static String getCurrentTime() {
        return DeliveryApplication.PARAM_TIME.format(new Date());
    }
}
