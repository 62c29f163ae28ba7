/*
 * Handles Firebase Cloud Messaging pushes for the driver app: it shows a notification, refreshes
 * pending deliveries and keeps the device token stored and registered. onMessageReceived first
 * lets the chat module take chat pushes. It then picks a tap target: the chat screen, the delivery
 * list when a shift is stored, or login. It posts the notification and calls
 * refreshCurrentOrderList, which starts an async delivery fetch and alerts the static
 * onFCMMessageArrived listener. Data messages are only acted on while a shift is stored, and only
 * the "refresh" event triggers a refresh. onNewToken saves the token under "fcm_token" in the
 * Storage singleton, then sends it through sendRegistrationToServer.
 */
package com.velsalor.driver.fcm;

import android.accounts.Account;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velsalor.driver.DeliveryApplication;
import com.velsalor.driver.DeliveryListActivity;
import com.velsalor.driver.LoginActivity;
import com.velsalor.driver.R;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Driver;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.messages.data.ChatDelegate;
import com.velsalor.messages.utils.ChatUtil;
import com.velsalor.messages.views.activities.MessageMainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";
    /**
     * Name of the default-importance channel created on Android O and later; the notifications
     * below are posted on the separately created "my_channel_id_02" channel.
     */
    private String CHANNEL_ID = "channelID"; //any string
    private String CHANNEL_NAME = "channelName"; //any string
    /**
     * Static so any screen can register for push events; it stays null when none is registered,
     * and refreshCurrentOrderList then skips the callback.
     */
    public static OnFCMMessageArrived onFCMMessageArrived;

    public final String MyPREFERENCES = "MyPrefs";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        DeliveryApplication application;
        try {
            // If the application is not a DeliveryApplication, the cast throws and the message is
            // dropped without any handling.
            application = (DeliveryApplication) getApplication();
        }
        catch (Exception ex) {
            return;

        }


        Intent intentToLoad= null;

        // Chat handling needs both the chat feature flag and a non-empty data map; a true result
        // from checkIfPushFromChat means the chat code took the push, so no notification or
        // refresh happens here.
        if (ChatDelegate.Companion.getCHAT_ENABLED() && !remoteMessage.getData().isEmpty()) {
            if(ChatUtil.INSTANCE.checkIfPushFromChat(remoteMessage.getData(),getApplication()))return;
            try {
                Account user=application.getAccount();
                // A missing "payload" or "room_id" throws into the empty catch, which leaves
                // intentToLoad null so the shift-based target below is used.
                JSONObject jsonObject=new JSONObject(remoteMessage.getData().get("payload"));
                String roomId=jsonObject.getString("room_id");
                // open the chat screen when the push belongs to a chat room and an account exists
                if(!roomId.isEmpty()&&user!=null){
                    intentToLoad = new Intent(this, MessageMainActivity.class);


                }
            }catch (Exception e){
            }
        }

        // Only messages carrying a notification block produce a visible notification and the
        // refresh that follows it.
        if(remoteMessage.getNotification()!=null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                chan.setLightColor(Color.GREEN);

                chan.enableLights(true);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);
            }
            // Create an explicit intent for an Activity in your app
            Intent intent;

            if (intentToLoad != null)
            {
                intent = intentToLoad;
            }
            else
            {
                // An empty stored shift is read as "no active shift", so the tap opens login
                // instead of the delivery list.
                if (!Storage.getInstance().getSHIFT(getApplicationContext()).equals(""))
                {
                    intent = new Intent(this, DeliveryListActivity.class);
                } else
                    intent = new Intent(this, LoginActivity.class);
            }

            // CLEAR_TOP brings an existing instance of the target activity forward and drops the
            // activities above it, rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the tap intent fire only once, and FLAG_IMMUTABLE states the
            // mutability flag that newer Android versions require.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // High-importance channel with lights and vibration off; creating it again on each
                // push is allowed by the platform and does not duplicate it.
                String channelId = "my_channel_id_02";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "Velsalor Driver",
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
                NotificationCompat.Builder notificationBuilderT = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_app_icon)
                        .setColorized(true)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.theme))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);


                // The fixed id 1 makes each new push replace the previous notification instead of
                // adding another one.
                notificationManager.notify(1, notificationBuilderT.build());
            } else {
                // Below Android O, NotificationCompat ignores the channel id, so the same builder
                // setup works without a channel.
                NotificationCompat.Builder notificationBuilderT = new NotificationCompat.Builder(this, "my_channel_id_02")
                        .setSmallIcon(R.drawable.ic_app_icon)
                        .setColorized(true)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.theme))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);


                notificationManager.notify(1, notificationBuilderT.build());

            }

            // Refreshes after every shown notification; a data message that also has event
            // "refresh" leads to a second refresh below for the same push.
            refreshCurrentOrderList(application, "refresh");
        }

        // Data payload handling is skipped entirely when no shift is stored.
        if (Storage.getInstance().getSHIFT(getApplicationContext()).equals("")) {
            return;
        }

        if (remoteMessage.getData().size() > 0) {
            // One-element array so the completion lambda can assign the fetched token, since
            // captured locals must be effectively final.
            String[] token = {Storage.getInstance().get(this, "fcm_token")};
            if (token[0].equals(""))
            {
                // Runs asynchronously, and the event check below does not wait for it; the fetched
                // token is only stored here, not sent to the server.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new Instance ID token
                    token[0] = task.getResult();

                    // store the token once it has actually been delivered
                    if (token[0] != null && !token[0].equals(""))
                    {
                        String prevToken = Storage.getInstance().get(getApplicationContext(), "fcm_token");
                        // Storage separates inserting a new key from updating an existing one, so
                        // the stored value decides which call is made.
                        if (prevToken == null || prevToken.equals("")) {
                            Storage.getInstance().add(getApplicationContext(), "fcm_token", token[0]);
                        }
                        else {
                            Storage.getInstance().update(getApplicationContext(), "fcm_token", token[0]);
                        }
                    }
                });

            }
            String eventStr = remoteMessage.getData().get("event");
            // Every event other than "refresh", and a missing "event" key, ends handling here.
            if (eventStr == null || !eventStr.equals("refresh"))
            {
                return;
            }

            refreshCurrentOrderList(application, eventStr);


        }
    }

    /**
     * Starts the delivery fetch and then calls the listener right away, before the fetch finishes;
     * any exception from either step is swallowed.
     */
    private void refreshCurrentOrderList(DeliveryApplication application, String eventStr) {
        try {
            handleAssingedEvent(application);

            if (onFCMMessageArrived!= null)
            {
                onFCMMessageArrived.onEventArrived(eventStr);
            }
        }
        catch (Exception err) {
        }
    }


    @Override
    public void onNewToken(String token) {
        String prevToken;
        {
            final Storage storage = Storage.getInstance();

            // The old token is read before it is overwritten so it can be passed along with the
            // new one.
            prevToken = storage.get(MessagingService.this, "fcm_token");
            if (prevToken == null || prevToken.equals(""))
            {
                storage.add(this, "fcm_token", token);

            }
            else {
                storage.update(this, "fcm_token", token);

            }

        }
        sendRegistrationToServer((DeliveryApplication)getApplication(), token, prevToken);

    }

    public static void sendRegistrationToServer(DeliveryApplication application, String token, String prevToken) {

        // Null or empty tokens are never sent.
        if ( token == null || token.equals(""))
        {
            return;
        }

        try {

            JSONObject carrier = new JSONObject();

            Driver driver = DataSource.getInstance().getDriver();

            // Without a loaded driver id there is nothing to register the token against, so the
            // call is skipped.
            if (driver == null || driver.id == null)
            {
                return;
            }

            carrier.put("carrierId", driver.id);
            carrier.put("token", token);
            // The carrier JSON is only built for this debug log; the request passes the driver id
            // and token directly.
            Log.d(TAG, carrier.toString());
            // The request runs on the io scheduler and results are delivered on the main thread; a
            // successful response is ignored, and errors go to the ResponseObserver base handling.
            application.getService().updateFCMRegistrationToken(driver.id, token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<StandardResponse>(application.getApplicationContext()) {


                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                        }

                        @Override
                        public void onNext(StandardResponse standardResponse) {


                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }



    /**
     * Fetches the new delivery list and hands a non-empty result to the driver's
     * updatePendingItems; a null application, service or driver, or a failed response, changes
     * nothing.
     */
    public static void handleAssingedEvent(DeliveryApplication application) {
        if (application == null)
        {
            return;
        }


        try {
            DeliveryService service = application.getService();

            if (service == null)
            {
                return;
            }

            service.newDeliveryList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(application) {


                        @Override
                        public void onNext(DeliveryResponse response) {


                            if (response.isSuccessful()) {
                                // An empty list leaves the driver's pending items as they are
                                // rather than clearing them.
                                if (response.deliveries.size() == 0) {
                                    // nothing pending
                                } else {

                                    final Driver driver = DataSource.getInstance().getDriver();


                                    if (driver == null)
                                    {
                                       return;
                                    }


                                    driver.updatePendingItems(response.deliveries,application, application.getService(), driver);





                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                        }
                    });
        }
        catch ( Exception err) {
        }
    }


    /**
     * Callback that screens implement to hear the event name, for example "refresh", when a push
     * starts a delivery refresh.
     */
    public interface OnFCMMessageArrived
    {
        void onEventArrived(String event);
    }


}
