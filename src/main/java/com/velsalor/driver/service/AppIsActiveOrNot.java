/*
 * Runs with no binding to notice when the user removes the app's task. onTaskRemoved stops the
 * service, and onDestroy then stores a true flag under IS_APP_KILLED in preferences.
 */
package com.velsalor.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.StrictMode;

import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.util.Function;

public class AppIsActiveOrNot extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Stopping the service leads to onDestroy, which is where the flag is written.
        stopSelf();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remember that the app was killed so it can be detected on next start
        Function.setBooleanPref(Constant.IS_APP_KILLED, true, getApplicationContext());
    }
}
