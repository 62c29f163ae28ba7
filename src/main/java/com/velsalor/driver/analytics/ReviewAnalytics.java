/*
 * Logs review-prompt analytics on the calling thread. Each public method logs the event
 * review_android with one text value built from the driver id, the company id, the device locale's
 * country name and a fixed action tag. The appearance call stores that text under
 * review_info_android, and the two click calls store it under review_info. Exceptions are caught
 * and printed, not thrown to the caller.
 */
package com.velsalor.driver.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class ReviewAnalytics {

    private final FirebaseAnalytics mFirebaseAnalytics;
    private final Context context;
    private final String driverId;
    private final String companyId;

    public ReviewAnalytics(Context context, String driverId, String companyId) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.driverId = driverId;
        this.companyId = companyId;
        this.context = context;
    }

    private Bundle getBundle() {
        return new Bundle();
    }

    /**
     * Returns the parts separated by spaces with a trailing space, so the tag appends directly;
     * getDisplayCountry gives an empty name when the locale has no country.
     */
    private String getInfoString() {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getDisplayCountry();
        return driverId + " " + companyId + " " + country + " ";
    }

    public void ratingDialogAppeared() {
        try {
            Bundle bundle = getBundle();
            bundle.putString("review_info_android", getInfoString() + "rating_appeared");
            mFirebaseAnalytics.logEvent("review_android", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void feedback() {
        try {
            Bundle bundle = getBundle();
            bundle.putString("review_info", getInfoString() + "clicked_feedback");
            mFirebaseAnalytics.logEvent("review_android", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playMarket() {
        try {
            Bundle bundle = getBundle();
            bundle.putString("review_info", getInfoString() + "clicked_playmarket");
            mFirebaseAnalytics.logEvent("review_android", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
