/*
 * Watches for connectivity outages and logs one analytics event for each outage that lasts longer
 * than a minute. Each analiseInternet call submits one sample to a single-thread executor, so
 * samples run in order and the two outage fields are only touched on that worker thread. An outage
 * starts at the first offline sample and ends at the next online one, so detection depends on the
 * caller sampling repeatedly. shutdown stops later samples from being queued.
 */
package com.velsalor.driver.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsalor.driver.util.Function;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InternetAnalytics {

    private final FirebaseAnalytics mFirebaseAnalytics;
    private final ExecutorService executorService;
    private final Context context;
    private final String driverId;
    private final String companyId;

    /**
     * True between an offline sample and the next online one; internetGonStartTime is meaningful
     * only while this is true.
     */
    private boolean internetWasOff = false;
    private long internetGonStartTime = 0;

    public InternetAnalytics(Context context, String driverId, String companyId) {
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.driverId = driverId;
        this.companyId = companyId;
        executorService = Executors.newFixedThreadPool(1);
    }

    public void analiseInternet() {
        Runnable runnable = () -> {
            boolean isNetworkConnected = Function.isNetworkAvailable(context);
            if (!isNetworkConnected && !internetWasOff) {
                // internet is gone
                internetWasOff = true;
                internetGonStartTime = System.currentTimeMillis();
            }
            if (isNetworkConnected && internetWasOff) {
                // network appeared again
                internetWasOff = false;
                long currentTime = System.currentTimeMillis();
                // The gap is measured from the first offline sample, not from the real drop. For
                // example, offline seen at t and online at t+90000 ms logs an event, while a gap
                // of exactly 60000 ms does not because the test is strict.
                if (currentTime - internetGonStartTime > 60000L) {
                    // internet was off more than 1 min
                    userHadNoInternet(internetGonStartTime, System.currentTimeMillis());
                }

            }
        };
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(runnable);
        }
    }

    private Bundle getBundle() {
        return new Bundle();
    }

    private String getInfoString() {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getDisplayCountry();
        return driverId + " " + companyId + " " + country + " ";
    }

    private void userHadNoInternet(long fromTime, long toTime) {
        try {
            Bundle bundle = getBundle();

            String infoRes = AnalyticsUtils.getDate(fromTime) + " - " +
                    AnalyticsUtils.getDate(toTime);
            bundle.putString("network_info_android", getInfoString() + infoRes);

            mFirebaseAnalytics.logEvent("had_no_internet_android", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tasks already queued still run; later calls to analiseInternet are skipped by the isShutdown
     * check.
     */
    public void shutdown() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
