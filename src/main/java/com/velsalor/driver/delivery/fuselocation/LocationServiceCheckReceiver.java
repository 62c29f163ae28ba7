/*
 * Handles broadcasts tied to location tracking: it dismisses a warning when one is acknowledged,
 * reacts to the screen turning off, and restarts tracking after boot. The shift marker from
 * Storage decides whether tracking resumes. For a dismissed warning the receiver clears the
 * matching flag on FuseLocationUpdatesService, and makeScreenOn sends the screen warning only
 * while its flag is true. A static wake lock, kept across receiver instances, toggles between held
 * and released on successive screen-off events while battery saver is on.
 */
package com.velsalor.driver.delivery.fuselocation;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.velsalor.driver.delivery.Storage;

public class LocationServiceCheckReceiver extends BroadcastReceiver {
    private static final String TAG_BOOT_BROADCAST_RECEIVER = "BOOT_BROADCAST_RECEIVER";
    /**
     * One lock for every broadcast (each one gets a new receiver), so the next screen-off releases
     * the lock that an earlier one acquired.
     */
    private static PowerManager.WakeLock wake_lock;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            action = "";

        Log.d(TAG_BOOT_BROADCAST_RECEIVER, action);

        Bundle extras = intent.getExtras();
        Integer messageId = null;

        if (extras != null) {
            // getInt returns 0 for a missing key, so messageId is non-null whenever extras exist,
            // and 0 matches neither warning ID.
            messageId = extras.getInt("messageId");
        }

        // Both sides are Integer objects, so == compares references; it matches because
        // Integer.valueOf caches values from -128 to 127, which covers 1 and 2.
        if (messageId != null && messageId == Constant.INTERNET_OFF_NOTIFICATION_ID) {
            FuseLocationUpdatesService.internetOFFNotification = false;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Constant.NEW_MESSAGE_NOTIFICATION_ID);
        } else if (messageId != null && messageId == Constant.SCREEN_OFF_NOTIFICATION_ID) {
            FuseLocationUpdatesService.screenOFFNotification = false;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Constant.NEW_MESSAGE_NOTIFICATION_ID);
        }

        // Uses contains, not equals, so any action string that includes the screen-off action also
        // lands here.
        if (action.contains(Intent.ACTION_SCREEN_OFF)) {
            makeScreenOn(context);
        }


        // Restart location tracking after reboot if a shift is still open.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (!Storage.getInstance().getSHIFT(context).equals("")) {
                try {

                    // From Android 8.0 a service started from the background must use
                    // startForegroundService, and that service must then call startForeground
                    // promptly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, FuseLocationUpdatesService.class));
                    } else {
                        context.startService(new Intent(context, FuseLocationUpdatesService.class));
                    }
                    makeScreenOn(context);
                } catch (Exception e) {
                    Log.d(TAG_BOOT_BROADCAST_RECEIVER, e.getMessage());
                }
            }
        }
    }

    private void makeScreenOn(Context context) {

        PowerManager pm =
                (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Created once per process and reused, so isHeld sees acquires made by earlier broadcasts.
        // ACQUIRE_CAUSES_WAKEUP lights the screen at acquire time, and ON_AFTER_RELEASE keeps it
        // lit briefly after release.
        if (wake_lock == null) wake_lock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "MyApp::MyWakelockTag");

        Boolean isPowerSaveMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isPowerSaveMode = pm.isPowerSaveMode();
        } else {
            // Battery saver cannot be queried below API 21, so there it counts as off and the lock
            // is left alone.
            isPowerSaveMode = false;
        }

        // With battery saver on, keep the screen awake and warn the driver.
        if (isPowerSaveMode) {
            if (!wake_lock.isHeld()) {
                // Acquired with no timeout, so it stays held until a later screen-off with battery
                // saver on releases it: the first screen-off acquires and wakes the screen, the
                // second releases, the third acquires again.
                wake_lock.acquire();
                if (FuseLocationUpdatesService.screenOFFNotification)
                    FuseLocationUpdatesService.sendForgroundNewMessageNotification(context, Constant.SCREEN_OFF_NOTIFICATION_ID, "Screen ON?", "You can not turn off the screen when your battery saver is ON. Please turn OFF the battery saver first", 3, true);
            } else {
                wake_lock.release();
            }
        }
    }
}
