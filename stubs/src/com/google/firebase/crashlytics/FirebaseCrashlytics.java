// Stands in for Firebase Crashlytics (needs Google's servers): the user id and custom keys that would label
// crash reports are written to the device log under the tag "FirebaseCrashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setCustomKey(String key, String value) {
        Log.i("FirebaseCrashlytics", key + "=" + value);
    }

    public void setUserId(String identifier) {
        Log.i("FirebaseCrashlytics", "userId=" + identifier);
    }
}
