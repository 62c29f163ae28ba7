/*
 * A Service that returns no binder and adds nothing on creation. Its real use is its two static
 * helpers. Both send a broadcast on one shared action, carrying a "pending" int and a "type" extra
 * of "pending" or "current", so receivers can tell the two apart.
 */
package com.velsalor.driver.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class CounterBroadCastReceiver extends Service {
    /**
     * The action is the class name with "LocationBroadcast" appended directly, with no separator.
     */
    public static final String ACTION_LOCATION_BROADCAST = CounterBroadCastReceiver.class.getName()
            + "LocationBroadcast";

    public CounterBroadCastReceiver() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public static void sendBroadcastMessage(Context context, int pending) {
        try {
            // A null context skips the send here and nothing is broadcast.
            if (context != null) {
                Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
                intent.putExtra("pending", pending);
                intent.putExtra("type", "pending");
                context.sendBroadcast(intent);
            }
        }catch (NullPointerException ignored){}



    }
    /**
     * Same broadcast tagged "current". Here a null context makes sendBroadcast throw inside the
     * try, and that exception is swallowed.
     */
    public static void sendBroadcastMessageCurrentOrder(Context context, int pending) {
        try {
            Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
            intent.putExtra("pending", pending);
            intent.putExtra("type", "current");
            context.sendBroadcast(intent);
        }catch (NullPointerException ignored){}

    }
}
