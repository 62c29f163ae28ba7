package com.velsalor.driver.analytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AnalyticsUtils {

    public static String getDate(long timeStamp) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. HH is the
        // 24-hour clock, so afternoon times are told from morning ones.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return sdf.format(calendar.getTime());
    }

}
