package com.velsalor.driver.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Now in DeliveryApplication.PARAM_TIME's form, the device's local "yyyy-MM-dd HH:mm:ss". Sent
     * as the pickup, arrival, delivery and failed-delivery time of changes replayed offline.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
