/*
 * Keeps the device reporting its position to the delivery backend and polls for waiting orders
 * while a shift runs. onCreate builds a fused location request whose interval comes from
 * DeviceManager, registers the callback and a screen-off receiver, and goes foreground. Each fix
 * passes through onNewLocation, which sets the static currentLat/currentLong, buffers the point in
 * locationList and spills the buffer to LocationFile once it holds more than 20 points. Two Timers
 * post work to the main looper. One uploads the file contents plus the buffer every
 * LOCATION_UPDATE_INTERVAL; the other polls newDeliveryList every 15 seconds and re-derives the
 * interval on every eleventh tick. Static fields are shared with the rest of the app and are reset
 * or nulled in onDestroy.
 */
package com.velsalor.driver.delivery.fuselocation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velsalor.driver.ActivityPendingOrders;
import com.velsalor.driver.ChatHelper;
import com.velsalor.driver.DeliveryApplication;
import com.velsalor.driver.DeliveryListActivity;
import com.velsalor.driver.LoginActivity;
import com.velsalor.driver.LoginSignupActivity;
import com.velsalor.driver.R;
import com.velsalor.driver.analytics.InternetAnalytics;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.batteryoptimizations.DeviceManager;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.delivery.LocationFile;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.service.DeliveryData;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.service.UpdateLocationResponse;
import com.velsalor.driver.util.CounterBroadCastReceiver;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.widget.AlertDialogFragment;
import com.velsalor.driver.widget.AlertDialogFragmentForNewOrderOnly;
import com.velsalor.messages.utils.ChatUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bound and started service that is promoted to a foreground service when location updates have
 * been requested and all clients unbind.
 */
public class FuseLocationUpdatesService extends Service {

    /**
     * Only used as the prefix of the EXTRA_STARTED_FROM_NOTIFICATION key.
     */
    private static final String PACKAGE_NAME =
            "com.google.android.gms.location.sample.locationupdatesforegroundservice";

    private static final String TAG = FuseLocationUpdatesService.class.getSimpleName();

    /**
     * Created in onCreate. The notification from getNotification is built on the separate channel
     * my_channel_id_01 instead.
     */
    private static final String CHANNEL_ID = "channel_01";
    /**
     * Used by sendForgroundNewMessageNotification on Android O and later, when switch_sound is "1"
     * and auto-accept is not "1".
     */
    private static final String CUSTOM_SOUND_CHANNEL = "channel_02";

    /**
     * Fragment-manager tag for the single-order dialog shown from the waiting-order poll.
     */
    private static final String DIALOG_PENDING_ITEM = "dialog_pending_item";

    /**
     * The power-save state seen on the previous location tick. A change between ticks decides
     * which kind of wake lock the tick creates.
     */
    Boolean inPowerSaveMode = false;
    /**
     * Replaced only when the power-save state flips. While in power-save it is acquired and then
     * released within the same tick.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Buffer of {"lat","long"} objects from onNewLocation. It is emptied when an upload takes its
     * contents, or when updateLocation writes it to LocationFile.
     */
    JSONArray locationList = new JSONArray();

    /**
     * The identifier for the notification displayed for the foreground service.
     */
    private static final int MAIN_NOTIFICATION_ID = 12345678;
    /**
     * Set from the leading number of a type-4 notification body and broadcast to the current
     * activity.
     */
    public static int PENDING_ORDER_COUNT = 0;
    /**
     * Used to check whether the bound activity has really gone away and not unbound as part of an
     * orientation change. We create a foreground service notification only if the former takes
     * place.
     */
    private boolean mChangingConfiguration = false;

    /**
     * Static so that the static notification method can create and delete channels through it.
     * onCreate sets it and onDestroy sets it to null.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Set in onCreate and nulled in onDestroy, so code that reads it here checks for null first.
     */
    public static DataSource mDataSource;
    /**
     * The most recent fix, from either getLastLocation or onNewLocation.
     */
    private Location mLocation;

    /**
     * Handed to every binding client. It lets clients in the same process call this service
     * instance directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Registered with the fused provider in requestLocationUpdates. It is removed in
     * removeLocationUpdates and re-registered when the interval changes.
     */
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    /**
     * Static and re-read from the passed context in sendForgroundNewMessageNotification. onDestroy
     * sets it to null. getNotification and the poll read keys such as company_name and
     * auto_accept_status from it.
     */
    public static SharedPreferences sharedpreferences;
    public final String MyPREFERENCES = "MyPrefs";
    private SessionManager sessionManager;
    /**
     * onDestroy resets both flags to true.
     */
    public static Boolean internetOFFNotification = true;
    public static Boolean screenOFFNotification = true;
    /**
     * The FCM registration token sent with every location upload. An empty value makes the upload
     * tick look it up again.
     */
    public static String token = "";
    /**
     * In milliseconds. It starts at 10000 and is replaced by DeviceManager. It drives the request
     * interval, the fastest interval (this value minus 2000) and the period of the upload timer.
     */
    private long LOCATION_UPDATE_INTERVAL = 10000;
    /**
     * Runs on its own HandlerThread. onDestroy clears its queue and quits its looper.
     */
    private Handler mServiceHandler;
    /**
     * timer runs the upload task every LOCATION_UPDATE_INTERVAL, and waitingTimer runs the order
     * poll every 15000 ms. Both are created in startTimer and cancelled in stopTimeTask.
     */
    private Timer timer, waitingTimer;
    /**
     * Assigned in onCreate after requestLocationUpdates has started the timers. This works because
     * the timer tasks only post to the main looper, so they cannot run until onCreate has returned
     * on that thread.
     */
    private PowerManager powerManager;
    private TimerTask timerTask, waitingTimerTask;
    public LocationServiceCheckReceiver locationServiceCheckReceiver;
    /**
     * Set by reCalLocationInterval when the interval changes. The next upload tick clears it and
     * re-registers location updates with a rebuilt request.
     */
    private boolean needReset = false;
    /**
     * Cleared in onStartCommand. When it is true, a completed upload clears it and cancels the
     * NEW_MESSAGE notification.
     */
    public static Boolean internetOff = false;
    /**
     * -99 lies outside the valid latitude range of -90 to 90. It is set here and in
     * onStartCommand, and stays in place until a fix arrives, so an upload before the first fix
     * sends -99 for both coordinates.
     */
    public static double currentLat = -99;
    public static double currentLong = -99;
    /**
     * Counts waiting-order poll ticks. reCalLocationInterval resets it to 0 when it reaches 10.
     */
    int waitingOrderAPICount = 0;
    /**
     * Static so that the static stop() and cancelAllNotifications can silence it. The poll stops
     * and releases any existing player before it creates a new one.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Built in setupInternetAnalytics, called on each upload tick, and shut down in onDestroy.
     */
    private InternetAnalytics internetAnalytics;
    /**
     * Marks intents built by getNotification. onStartCommand treats such a start as a request to
     * stop tracking.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";

    public FuseLocationUpdatesService() {
    }

    /**
     * Order matters here. Preferences and the session must exist before requestLocationUpdates
     * builds the foreground notification and starts the timers. createLocationRequest must run
     * before requestLocationUpdates, because it sets mLocationRequest. The notification manager
     * and channel are also set up before the service goes foreground.
     */
    @Override
    public void onCreate() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sessionManager = new SessionManager(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation on a LocationResult gives the newest fix in the batch, so
                // earlier fixes in the same batch are not buffered.
                onNewLocation(locationResult.getLastLocation());
            }
        };

        mDataSource = DataSource.getInstance();
        // Calls DeviceManager.createObject and sets LOCATION_UPDATE_INTERVAL and mLocationRequest.
        // Both are read by requestLocationUpdates below.
        createLocationRequest();
        // Seeds the coordinates asynchronously from the provider's cached fix, before any update
        // arrives.
        getLastLocation();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Its queue is cleared and its thread ended in onDestroy. Location callbacks are delivered
        // on the looper passed to requestLocationUpdates, not on this thread.
        mServiceHandler = new Handler(handlerThread.getLooper());
        // Stored in the static field, so sendForgroundNewMessageNotification can use it while the
        // service is alive.
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the channel must exist before any notification is posted on
            // it. Creating it again on a later onCreate with the same id only updates it.
            CharSequence name = getString(R.string.Velsalor_Drive);
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Goes foreground, starts both timers and registers the callback on Looper.myLooper().
        // Because onCreate runs on the main thread, that looper is the main looper.
        requestLocationUpdates();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //Register  receiver
        locationServiceCheckReceiver = new LocationServiceCheckReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Only screen-off broadcasts reach this receiver. removeLocationUpdates unregisters it.
        registerReceiver(locationServiceCheckReceiver, filter);
    }

    /**
     * START_STICKY lets the system recreate the service with a null intent; the null check treats
     * that case as a normal start. Every start, including one from the notification, resets the
     * coordinates and internetOff and rebuilds the analytics.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
// Called when the service is started via startService
// Do any needed work here, but don't do a lot because this runs in the UI thread
        boolean startedFromNotification = intent != null
                && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);

        // We got here because the user decided to remove location updates from the notification.
        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        // Until a new fix arrives, uploads send the -99 markers instead of a coordinate from an
        // earlier session.
        currentLat = -99;
        currentLong = -99;
        internetOff = false;
        // Each start builds a new InternetAnalytics from the driver and company ids in the
        // session.
        setupInternetAnalytics();
        return START_STICKY;
    }

    /**
     * Any failure while reading the session ids or building the object is swallowed.
     * internetAnalytics then keeps its previous value, and the upload tick skips analysis while it
     * is null.
     */
    private void setupInternetAnalytics() {
        try {
            String driverId = sessionManager.fetchDriverId();
            String companyId = sessionManager.fetchCompanyId();

            internetAnalytics = new InternetAnalytics(this, driverId, companyId);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lets onUnbind tell an unbind caused by a configuration change apart from a client really
        // leaving.
        super.onConfigurationChanged(newConfig);
        // Called when the configuration changes
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Called when a client comes to the foreground and binds with this service. The service
        // should cease to be a foreground service when that happens.
        stopForeground(true);
        // Cleared so that the next unbind is treated as the client leaving, which puts the service
        // back in the foreground.
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when a client returns to the foreground and binds once again with this service.
        // The service should cease to be a foreground service when that happens.
        stopForeground(true);
        // Cleared for the same reason as in onBind. super.onRebind is called after the foreground
        // state has been dropped.
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called when the last client unbinds from this service. If this method is called due to
        // a configuration change, we do nothing. Otherwise, we make this service a foreground
        // service.
        if (!mChangingConfiguration) {
            // On Android Q and later the foreground type must be declared as location so that
            // tracking continues while no client is bound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(MAIN_NOTIFICATION_ID, getNotification(""),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(MAIN_NOTIFICATION_ID, getNotification(""));
            }
        }

        // Ensures onRebind() is called when a client re-binds.
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the analytics first. onStartCommand creates it only after a start, so it may still
        // be null here.
        if (internetAnalytics != null)
            internetAnalytics.shutdown();
        internetOFFNotification = true;
        screenOFFNotification = true;
        // The timers are cancelled before the location callback is removed. Runnables that earlier
        // ticks already posted to the main looper can still run afterwards.
        stopTimeTask();
        // Also unregisters the screen-off receiver and calls stopSelf again.
        removeLocationUpdates();
        if (mServiceHandler != null) {
            mServiceHandler.removeCallbacksAndMessages(null);
            // quitSafely lets messages that are already due finish before the HandlerThread exits.
            mServiceHandler.getLooper().quitSafely();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes any waiting-order or message notification, so nothing remains in the shade after
        // the service is gone.
        notificationManager.cancel(Constant.NEW_MESSAGE_NOTIFICATION_ID);
        // Static references are nulled so that static callers and timer runnables that are still
        // queued find null rather than a destroyed service's objects.
        mNotificationManager = null;
        mMediaPlayer = null;
        mDataSource = null;
        sharedpreferences = null;
    }

    /**
     * Makes a request for location updates.
     */
    public void requestLocationUpdates() {
        // The order is foreground first, then timers, then the location registration. A failure
        // outside the SecurityException path shows a toast, and whatever had already run stays in
        // effect.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(MAIN_NOTIFICATION_ID, getNotification(""),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(MAIN_NOTIFICATION_ID, getNotification(""));
            }
            startTimer();
            try {
                // Callbacks arrive on the looper of the calling thread. When this is called from
                // onCreate, that is the main looper.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                        mLocationCallback, Looper.myLooper());
            } catch (SecurityException e) {
                Log.e(TAG, "Lost location permission. Please provide the permission from settings." + e);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Something went wrong. Please restart your the application.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes location updates.
     */
    public void removeLocationUpdates() {
        // Removes the callback, unregisters the receiver and stops the service. Only
        // SecurityException is caught, so any other exception from these calls propagates to the
        // caller.
        try {
            if (mFusedLocationClient != null) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
            if (locationServiceCheckReceiver != null)
                unregisterReceiver(locationServiceCheckReceiver);
            stopSelf();
        } catch (SecurityException e) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + e);
        }
    }

    /**
     * Returns the {@link NotificationCompat} used as part of the foreground service.
     */
    private Notification getNotification(String orderMessage) {
        // The text is the shift-active string, with orderMessage on a new line when it is not
        // empty. Every current caller passes "", so only the shift line is shown.
        Intent intent = new Intent(this, FuseLocationUpdatesService.class);

        CharSequence text = getApplicationContext().getResources().getText(R.string.Shift_is_currently_active);

        if (!orderMessage.isEmpty()) {
            text = text + "\n" + orderMessage;
        }

        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        // The PendingIntent that leads to a call to onStartCommand() in this service.
        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        //builds a pending intent to open the app when the user taps on a notification
        PendingIntent appIntent;
        String currentStorageShift = Storage.getInstance().getSHIFT(getApplicationContext());
        // A non-empty stored shift sends the Go to App action to DeliveryListActivity. An empty
        // shift sends it to LoginActivity, with a "from" extra naming this service.
        if (!currentStorageShift.equals("")) {
            appIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, DeliveryListActivity.class), PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intentLogin = new Intent(this, com.velsalor.driver.LoginActivity.class);
            intentLogin.putExtra("from", "FuseLocationUpdatesService");
            appIntent = PendingIntent.getActivity(this, 0,
                    intentLogin, PendingIntent.FLAG_IMMUTABLE);
        }
        String contentTitle = getString(R.string.Velsalor_Drive);
        // A non-empty company_name preference replaces the title from the string resource.
        if (!sharedpreferences.getString("company_name", "").equals(""))
            contentTitle = sharedpreferences.getString("company_name", "");

        NotificationCompat.Action stopServiceAction = new NotificationCompat.Action.Builder(R.drawable.ic_launch, getString(R.string.Go_to_App), appIntent).build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every build. The platform treats creating an existing
            // channel id as an update, so repeated calls do not add channels.
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01", "Parcelo Courier", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Ongoing and silent, with the service category. The only way into the app from the
        // notification is the Go to App action.
        return new NotificationCompat.Builder(this, "my_channel_id_01")
                .addAction(stopServiceAction)
                .setContentText(text)// The message of the notification.
                .setContentTitle(contentTitle)// The message title.
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_app_icon)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_1))
                .setTicker(text)
                .setSound(null)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setWhen(System.currentTimeMillis())
                .build();
    }

    /**
     * The listener runs after the provider's task completes. It only acts on a successful task
     * with a non-null result. A SecurityException means no seed location, and the coordinates keep
     * their -99 values.
     */
    private void getLastLocation() {

        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLocation = task.getResult();
                            currentLat = mLocation.getLatitude();
                            currentLong = mLocation.getLongitude();
                            // Subscribers to the event bus get the seeded position as a LatLng,
                            // the same kind of event that each live fix produces.
                            if (mDataSource != null && mDataSource.eventBus != null)
                                mDataSource.eventBus.post(new LocationUpdateEvent(new LatLng(currentLat, currentLong)));
                        }
                    });
        } catch (SecurityException unlikely) {
        }
    }

    /**
     * Spills the buffer only when it holds more than 20 points and LocationFile.reading is false.
     * For example, at the 21st point while no read is in progress, one line holding a JSON array
     * of 21 objects and ending in "\n" is appended, and the buffer starts again empty. During a
     * read the buffer keeps growing until a later call finds reading false.
     */
    private void updateLocation() {
        if (locationList.length() > 20 && !LocationFile.reading) {
            LocationFile.appendFileValue(locationList.toString() + "\n", getApplicationContext());
            locationList = new JSONArray();
        }
    }

    /**
     * A null location, or a non-finite coordinate rejected by JSONObject.put, throws inside the
     * try. The point is then not buffered and the coordinates stay as they were. updateLocation
     * still runs after the catch.
     */
    private void onNewLocation(Location location) {
        mLocation = location;

        try {
            JSONObject latlong = new JSONObject();
            latlong.put("lat", location.getLatitude());
            latlong.put("long", location.getLongitude());
            locationList.put(latlong);

            currentLat = location.getLatitude();
            currentLong = location.getLongitude();

            if (mDataSource != null && mDataSource.eventBus != null)
                mDataSource.eventBus.post(new LocationUpdateEvent(new LatLng(location.getLatitude(), location.getLongitude())));

        } catch (Exception ex) {

        }
        // Called after every fix, so the 20-point threshold is checked once per delivered batch.
        updateLocation();
    }

    private void createLocationRequest() {
        // createObject must run before getInstance, both here and in setUpLocationRequest. If
        // calculateBatteryHealth fails, the interval keeps its previous value, which is 10000 on
        // first use.
        DeviceManager.createObject(getApplicationContext());
        try {
            DeviceManager deviceManager = DeviceManager.getInstance();
            LOCATION_UPDATE_INTERVAL = deviceManager.calculateBatteryHealth();
        } catch (Exception ex) {

        }
        setUpLocationRequest();
    }

    /**
     * The fastest interval is always 2000 ms below the interval; an interval of 10000 gives a
     * fastest interval of 8000. High accuracy is chosen when DeviceManager reports
     * batteryPercentage of 50 or more, and balanced power otherwise. The upload tick calls this
     * again after an interval change.
     */
    private void setUpLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(LOCATION_UPDATE_INTERVAL - 2000);
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager.batteryPercentage >= 50) {
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The {@link Context}.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        // Scans the running services reported by ActivityManager for one with this class's name
        // and the foreground flag set. It returns false when no entry matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        boolean foreground = false;
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    foreground = true;
                    break;
                }
            }
        }
        return foreground;
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the live service instance. A client holding it can call requestLocationUpdates
         * or removeLocationUpdates directly.
         */
        public FuseLocationUpdatesService getService() {
            return FuseLocationUpdatesService.this;
        }
    }

    /**
     * Acts only on a player that is currently playing. A player that has finished stays referenced
     * until the poll replaces it.
     */
    public static void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Both first runs happen immediately, with the later runs following on fixed periods. Timer
     * runs its tasks on a background thread, but both tasks only post to the main looper, so their
     * work runs on the main thread.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();
        waitingTimer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();
        initializeWaitingTimerTask();

        waitingTimer.schedule(waitingTimerTask, 0, 15000);
        timer.schedule(timerTask, 0, LOCATION_UPDATE_INTERVAL);

    }

    public void initializeWaitingTimerTask() {
        // Each tick re-checks the location interval, starts the offline data syncer, connects chat
        // when an activity is in front, and polls newDeliveryList. The response then decides
        // whether to show a dialog, a notification with sound, or only a count broadcast.
        waitingTimerTask = new TimerTask() {
            @Override
            public void run() {

                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Any exception in this runnable, including a failed cast or a null
                            // service, is swallowed, and the next tick tries again.
                            DeliveryApplication deliveryApplication = (DeliveryApplication) getApplication();

                            // Runs before the poll, so the tick counter advances even on ticks
                            // where the service is null.
                            reCalLocationInterval();

                            deliveryApplication.getmOfflineDataSyncer().start();

                            // Chat only connects while some activity is in front.
                            if (((DeliveryApplication) getApplicationContext()).getCurrentActivity() != null) {
                                ChatHelper.connect(deliveryApplication);
                            }
                            DeliveryService service = deliveryApplication.getService();
                            DataSource.getInstance().getDriver();

                            if (service == null) return;
                            // The request runs on the io scheduler and its results arrive on the
                            // main thread, where the UI calls below are made.
                            service.newDeliveryList().subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseObserver<DeliveryResponse>(deliveryApplication) {
                                        @Override
                                        public void onNext(DeliveryResponse response) {
                                            ((DeliveryApplication) getApplicationContext()).isInternetAvailable = true;
                                            if (response.isSuccessful()) {
                                                int waitingOrderCount = response.deliveries.size();

                                                // With no waiting orders the count 0 is broadcast
                                                // and nothing else happens. A sound that is still
                                                // playing is not stopped on this path.
                                                if (waitingOrderCount == 0) {
                                                    CounterBroadCastReceiver.sendBroadcastMessage(((DeliveryApplication) getApplicationContext()).getCurrentActivity(), waitingOrderCount);
                                                    return;
                                                }

                                                // The wording follows the count. With 1 the message
                                                // uses the Order and "is" strings; with 3 it uses
                                                // Order plus "s" and the "are" string.
                                                String order = deliveryApplication.getString(R.string.Order);
                                                String isOrAre = deliveryApplication.getString(R.string.is);
                                                if (waitingOrderCount > 1) {
                                                    order = deliveryApplication.getString(R.string.Order) + "s";
                                                    isOrAre = deliveryApplication.getString(R.string.are);
                                                }

                                                SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                                // Dialogs, sound and notifications all require
                                                // switch_sound to be "1". Otherwise only the count
                                                // broadcast in the else branch is sent.
                                                if (sharedPreferences.contains("switch_sound") && sharedPreferences.getString("switch_sound", "").equals("1")) {
                                                    // The single-order dialog applies only when
                                                    // auto-accept is "0". If ActivityPendingOrders is in
                                                    // front, the tick returns before any sound or
                                                    // notification.
                                                    if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").toString().equals("0")) {
                                                        Activity activity = ((DeliveryApplication) getApplicationContext()).getCurrentActivity();
                                                        if ((activity instanceof ActivityPendingOrders)) {
                                                            return;
                                                        } else if (waitingOrderCount == 1) {
                                                            DeliveryData deliveryInfo = response
                                                                    .deliveries.get(0);
                                                            // The dialog is shown only for exactly one waiting
                                                            // order, and only when its id differs from the
                                                            // orderId stored for the current activity. With two
                                                            // or more orders no dialog appears, and the code
                                                            // falls through to the notification.
                                                            if (((DeliveryApplication) getApplicationContext()).getCurrentActivity() != null && !FunctionsNew.getPrefData("orderId", ((DeliveryApplication) getApplicationContext()).getCurrentActivity()).equals(String.valueOf(deliveryInfo.id))) {
                                                                new AlertDialogFragmentForNewOrderOnly(sharedpreferences, deliveryInfo).setTitle(getString(R.string.New_Order))
                                                                        .setOnActionClickListener(new PendingDialogListener(deliveryInfo.id))
                                                                        .show((((DeliveryApplication) getApplicationContext()).getCurrentActivity()).getFragmentManager(), DIALOG_PENDING_ITEM);
                                                            }
                                                        }
                                                    }

                                                    // The previous player is released before a new one
                                                    // is created, so at most one player is held in the
                                                    // static field.
                                                    if (mMediaPlayer != null) {
                                                        mMediaPlayer.stop();
                                                        mMediaPlayer.release();
                                                        mMediaPlayer = null;
                                                    }
                                                    try {
                                                        if (getApplicationContext() != null) {
                                                            Activity activity = ((DeliveryApplication) getApplicationContext()).getCurrentActivity();
                                                            // A notification and sound go out when no activity
                                                            // is in front, or when the front activity's simple
                                                            // name is none of the four listed. The && conditions
                                                            // group together before the ||.
                                                            if (activity == null ||
                                                                    !activity.getClass().getSimpleName().equals("ActivityPendingOrders") &&
                                                                            !activity.getClass().getSimpleName().equals("SplashActivity") &&
                                                                            !activity.getClass().getSimpleName().equals("LoginActivity") &&
                                                                            !activity.getClass().getSimpleName().equals("DeliveryListActivity")) {

                                                                String notificationMessage = waitingOrderCount + " " + order + " " + isOrAre + " " + deliveryApplication.getString(R.string.waiting_for_you);

                                                                // With auto-accept "1" the orders are described as
                                                                // assigned rather than waiting.
                                                                if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1"))
                                                                    notificationMessage = waitingOrderCount + " " + order + " " + isOrAre + " " + deliveryApplication.getString(R.string.assigned_to_you);

                                                                // Type 4 makes the notification method parse the
                                                                // leading count back out of this message; for
                                                                // example "3 Orders are …" is read as 3.
                                                                sendForgroundNewMessageNotification(deliveryApplication, Constant.WAITING_ORDER_NOTIFICATION,
                                                                        deliveryApplication.getString(R.string.New_Order), notificationMessage, 4, false);
                                                                mMediaPlayer = MediaPlayer.create(deliveryApplication, R.raw.sound);
                                                                mMediaPlayer.start();
                                                            }
                                                        }
                                                    } catch (Exception ex) {

                                                    }
                                                } else {
                                                    // With sound switched off, any playing sound is
                                                    // stopped and only the count is broadcast.
                                                    if (mMediaPlayer != null) {
                                                        mMediaPlayer.stop();
                                                        mMediaPlayer.release();
                                                        mMediaPlayer = null;
                                                    }
                                                    CounterBroadCastReceiver.sendBroadcastMessage(((DeliveryApplication) getApplicationContext()).getCurrentActivity(), waitingOrderCount);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Errors go to ResponseObserver's handling. The next
                                            // tick polls again regardless.
                                            super.onError(e);
                                        }
                                    });
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        };
    }

    /**
     * Recomputes only on every eleventh call: calls 1 to 10 raise the count from 0 to 10, and call
     * 11 resets it and asks DeviceManager again. When the interval changes, the location timer is
     * rebuilt and needReset tells the next upload tick to re-register location updates.
     */
    private void reCalLocationInterval() {
        try {
            if (waitingOrderAPICount == 10) {
                waitingOrderAPICount = 0;
                DeviceManager deviceManager = DeviceManager.getInstance();
                long interval = deviceManager.calculateBatteryHealth();
                if (interval != LOCATION_UPDATE_INTERVAL) {
                    LOCATION_UPDATE_INTERVAL = interval;
                    needReset = true;
                    resetTimer();
                }
            } else
                waitingOrderAPICount++;
        } catch (Exception ex) {
        }
    }

    /**
     * Only the upload timer is rebuilt, and its first run of the new task is immediate; the
     * waiting-order timer is not touched. If stopTimeTask has already nulled timer, the call
     * throws and reCalLocationInterval's catch swallows it, with needReset left set.
     */
    private void resetTimer() {
        timer.cancel();
        timer.purge();
        timerTask.cancel();
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 0, LOCATION_UPDATE_INTERVAL);
    }

    private void initializeTimerTask() {
        // Each tick runs internet analysis, handles the power-save wake lock, applies any pending
        // interval change and, when the network is up, uploads. All of this runs on the main
        // thread.
        timerTask = new TimerTask() {
            public void run() {
                Handler handler = new Handler(getApplicationContext().getMainLooper());

                handler.post(() -> {
                    if (internetAnalytics != null)
                        internetAnalytics.analiseInternet();

                    Boolean deviceIsInPowerSaveMode = powerManager.isPowerSaveMode();

                    // Both sides are boxed through Boolean.valueOf, which returns the shared TRUE
                    // and FALSE instances, so the != comparison matches their values. Entering
                    // power-save creates a screen-dim wake lock that wakes the device. Leaving it
                    // creates a partial wake lock that this code never acquires.
                    if ((inPowerSaveMode != deviceIsInPowerSaveMode && deviceIsInPowerSaveMode)) {
                        inPowerSaveMode = true;
                        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                                "MyApp::MyWakelockTag");
                    } else if ((inPowerSaveMode != deviceIsInPowerSaveMode && !deviceIsInPowerSaveMode)) {
                        inPowerSaveMode = false;
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "MyApp::MyWakelockTag");
                    }

                    // The ten-minute timeout bounds the hold if the release at the end of the
                    // runnable is skipped.
                    if (inPowerSaveMode)
                        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

                    // The callback must be removed before the rebuilt request is registered, so
                    // that the new interval and priority replace the old ones. Because this runs
                    // on the main looper, Looper.myLooper() is that looper here too.
                    if (needReset) {
                        needReset = false;
                        if (mFusedLocationClient != null) {
                            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                        }
                        setUpLocationRequest();
                        if (mFusedLocationClient != null) {
                            try {
                                mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                        mLocationCallback, Looper.myLooper());
                            } catch (SecurityException e) {
                            }
                        }
                    }


                    // Without a network connection nothing is uploaded on this tick, and buffered
                    // points stay for a later tick.
                    if (Function.isNetworkAvailable(getApplicationContext())) {

                        DeliveryApplication deliveryApplication = (DeliveryApplication) getApplication();

                        if (deliveryApplication != null) {

                            if (token == null) {
                                // Normalises null so that the equals calls below cannot throw.
                                token = "";
                            }

                            // An empty token is looked up in storage first. If storage also holds
                            // an empty value, a new one is requested from Firebase. That result is
                            // delivered later on the main looper, so it reaches the static field
                            // for use on a later tick, and is stored when it arrives.
                            if (token.equals("")) {
                                token = Storage.getInstance().get(getApplicationContext(), "fcm_token");
                                // If storage returns null, the token stays null for this tick's
                                // upload and is reset to empty on the next tick.
                                if (token != null && token.equals("")) {
                                    FirebaseMessaging.getInstance().getToken()
                                            .addOnCompleteListener(task -> {
                                                if (!task.isSuccessful()) {
                                                    return;
                                                }
                                                // Get new FCM registration token
                                                token = task.getResult();

                                                // A token stored earlier is updated; a missing or
                                                // empty one is added instead.
                                                if (token != null && !token.equals("")) {
                                                    String storageToken = Storage.getInstance().get(getApplicationContext(), "fcm_token");
                                                    if (storageToken == null || storageToken.equals("")) {
                                                        Storage.getInstance().add(getApplicationContext(), "fcm_token", token);
                                                    } else
                                                        Storage.getInstance().update(getApplicationContext(), "fcm_token", token);
                                                }
                                            });
                                }
                            }

                            try {
                                // The payload is the LocationFile contents followed by the
                                // buffer's JSON array. For example, a file holding "[a,b]\n" with
                                // c in the buffer gives "[a,b]\n[c]". The buffer is replaced as
                                // soon as it is copied, so fixes arriving during the upload go
                                // into the next payload.
                                String locationString = "";

                                String fileLocation = LocationFile.getFileValue(getApplicationContext());
                                if (fileLocation != null) {
                                    locationString = fileLocation;
                                }
                                if (locationList != null && locationList.length() > 0) {
                                    String list = locationList.toString();
                                    if (locationString != null && !locationString.equals(""))
                                        locationString += list;
                                    else
                                        locationString = list;

                                    locationList = new JSONArray();
                                }

                                String driverID = sessionManager.fetchDriverId();
                                String companyID = sessionManager.fetchCompanyId();
                                // Keeps the exact payload for the error handler, because
                                // locationString is not effectively final.
                                final String sentLocations = locationString;
                                // The current coordinates are sent alongside the payload, so -99
                                // values go out before the first fix. The token may be empty or
                                // null.
                                deliveryApplication.getService().updateLocation(driverID, companyID, currentLat, currentLong, locationString, token)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<UpdateLocationResponse>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(UpdateLocationResponse updateLocationResponse) {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // The points left the file and the buffer for this
                                                // call; they go back to the file for the next upload.
                                                if (!sentLocations.isEmpty())
                                                    LocationFile.appendFileValue(sentLocations.endsWith("\n") ? sentLocations : sentLocations + "\n", deliveryApplication);
                                            }

                                            @Override
                                            public void onComplete() {
                                                // A completed upload shows that the connection is
                                                // back, so the NEW_MESSAGE notification is cancelled
                                                // only when internetOff had been raised.
                                                if (internetOff) {
                                                    internetOff = false;
                                                    NotificationManager notificationManager = (NotificationManager) deliveryApplication.getSystemService(NOTIFICATION_SERVICE);
                                                    notificationManager.cancel(Constant.NEW_MESSAGE_NOTIFICATION_ID);
                                                }
                                            }
                                        });


                            } catch (Exception ex) {

                            }
                        }
                    }

                    // Releases within the same tick the lock that was acquired earlier in it. The
                    // upload itself continues asynchronously after the release.
                    if (inPowerSaveMode && wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                });
            }
        };
    }

    /**
     * Safe to call repeatedly, because each timer is cancelled only while it is non-null and is
     * then nulled. startTimer must run again before timer ticks resume.
     */
    public void stopTimeTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer.purge();
            waitingTimer = null;
        }

    }

    /**
     * Builds and posts the new order notification; for type 4 the leading number of the body is
     * broadcast as the pending order count.
     */
    public static void sendForgroundNewMessageNotification(final Context context,
                                                           final int id,
                                                           final String titleText,
                                                           final String body,
                                                           final int type,
                                                           final Boolean showBigText) {
        // Every failure, including a bad cast of context or an unparsable body, is swallowed.
        // Parsing happens after notify, so a notification may already be posted when the failure
        // occurs.
        try {
            // Overwrites the shared static preferences reference with one from the caller's
            // context.
            sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            String contentTitle = context.getString(R.string.Velsalor_Drive);
            if (!sharedpreferences.getString("company_name", "").equals(""))
                contentTitle = sharedpreferences.getString("company_name", "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Clears every notification and stops any playing sound. It then deletes the
                // NEW_MESSAGE channel before one of the branches below creates a channel.
                cancelAllNotifications(context);
                if (mNotificationManager != null) {
                    List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
                    for (int i = 0; channels != null && i < channels.size(); i++) {
                        if (channels.get(i).getId().equals(Constant.NEW_MESSAGE_CHANNEL_ID)) {
                            mNotificationManager.deleteNotificationChannel(channels.get(i).getId());
                        }
                    }
                }

                // Auto-accept "1" gets a silent channel and a notification that is not
                // auto-cancelled. Its type 4 notification opens DeliveryListActivity.
                if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").toString().equals("1")) {
                    final NotificationChannel notificationChannel =
                            new NotificationChannel(Constant.NEW_MESSAGE_CHANNEL_ID,
                                    Constant.NEW_MESSAGE_CHANNEL_NAME,
                                    NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("New Order Comes ...");
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);

                    mNotificationManager.createNotificationChannel(notificationChannel);
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, Constant.NEW_MESSAGE_CHANNEL_ID)

                                    .setSmallIcon(R.drawable.ic_app_icon)
                                    .setColor(
                                            ContextCompat.getColor(context, R.color.green_1))
                                    .setContentTitle(contentTitle)
                                    .setSubText(contentTitle)
                                    .setAutoCancel(false);

                    if (showBigText) {
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                    } else {
                        builder.setContentText(body);
                    }

                    // Type 1 opens LoginActivity with a "from" extra naming this service.
                    if (type == 1) {
                        Intent launchIntent = new Intent(context, LoginActivity.class);
                        launchIntent.putExtra("from", "FuseLocationUpdatesService");
                        builder.setContentIntent(
                                PendingIntent.getActivity(context, 1, launchIntent,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }

                    // The auto-accept test is repeated here. Inside this branch it is always true,
                    // so type 4 always opens DeliveryListActivity.
                    if (type == 4) {
                        Intent launchIntent;
                        if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").toString().equals("1")) {
                            launchIntent = new Intent(context, DeliveryListActivity.class).putExtra("firsTime", false);
                        } else {
                            launchIntent = new Intent(context, ActivityPendingOrders.class);
                            launchIntent.putExtra("firsTime", false);
                        }

                        builder.setContentIntent(
                                PendingIntent.getActivity(context, 1, launchIntent,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }


                    // Type 3 adds a Stop This action that broadcasts to
                    // LocationServiceCheckReceiver, carrying the id as messageId.
                    if (type == 3) {
                        Intent intent = new Intent(context, LocationServiceCheckReceiver.class);
                        intent.putExtra("messageId", id);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1956, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_cancel, "Stop This", pendingIntent).build();
                        builder.addAction(action);
                    }

                    builder.setLocalOnly(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();

                    // Post it to the system.
                    notificationManager.notify(Constant.NEW_MESSAGE_NOTIFICATION_ID, builder.build());
                    if (type == 4) {
                        // Takes the number before the first space. For "2 Orders are …", split
                        // gives "2", which parses to 2, and that count is broadcast.
                        PENDING_ORDER_COUNT = Integer.parseInt(body.split(" ")[0]);
                        CounterBroadCastReceiver.sendBroadcastMessage(((DeliveryApplication) context).getCurrentActivity(), PENDING_ORDER_COUNT);
                    }

                } else if (sharedpreferences.contains("switch_sound") && sharedpreferences.getString("switch_sound", "").equals("1")) {

                    final NotificationChannel notificationChannel =
                            new NotificationChannel(CUSTOM_SOUND_CHANNEL,
                                    "CUSTOM_SOUND_CHANNEL",
                                    NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("New Order Comes ...");
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(false);
                    notificationChannel.setSound(null, null);

                    mNotificationManager.createNotificationChannel(notificationChannel);
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, CUSTOM_SOUND_CHANNEL)

                                    .setSmallIcon(R.drawable.ic_app_icon)
                                    .setColor(
                                            ContextCompat.getColor(context, R.color.green_1))
                                    .setContentTitle(contentTitle)
                                    .setSubText(contentTitle)
                                    .setAutoCancel(true);

                    if (showBigText) {
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                    } else {
                        builder.setContentText(body);
                    }


                    if (type == 1) {
                        Intent launchIntent = new Intent(context, LoginActivity.class);
                        launchIntent.putExtra("from", "FuseLocationUpdatesService");
                        builder.setContentIntent(
                                PendingIntent.getActivity(context, 1, launchIntent,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }

                    if (type == 4) {
                        Intent launchIntent;
                        if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").toString().equals("1")) {
                            launchIntent = new Intent(context, DeliveryListActivity.class).putExtra("firsTime", false);
                        } else {
                            launchIntent = new Intent(context, ActivityPendingOrders.class);
                            launchIntent.putExtra("firsTime", false);
                        }

                        builder.setContentIntent(
                                PendingIntent.getActivity(context, 1, launchIntent,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }

                    if (type == 3) {
                        Intent intent = new Intent(context, LocationServiceCheckReceiver.class);
                        intent.putExtra("messageId", id);
                        // This broadcast uses a different request code from the other branches, so
                        // its PendingIntent is kept separately.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1957, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_cancel, "Stop This", pendingIntent).build();
                        builder.addAction(action);
                    }

                    builder.setLocalOnly(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();

                    // Post it to the system.
                    notificationManager.notify(Constant.CUSTOM_SOUND_NOTIFICATION_ID, builder.build());
                    if (type == 4) {
                        PENDING_ORDER_COUNT = Integer.parseInt(body.split(" ")[0]);
                        CounterBroadCastReceiver.sendBroadcastMessage(((DeliveryApplication) context).getCurrentActivity(), PENDING_ORDER_COUNT);
                    }
                } else {

                    // In the remaining case, the channel carries the default notification sound
                    // with media usage. Type 4 opens ActivityPendingOrders.
                    final NotificationChannel notificationChannel =
                            new NotificationChannel(Constant.NEW_MESSAGE_CHANNEL_ID,
                                    Constant.NEW_MESSAGE_CHANNEL_NAME,
                                    NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("New Order Comes ...");
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(false);
                    // Clearing the sound is overridden by setSound below, which must run before
                    // createNotificationChannel, because a channel's sound is fixed once it is
                    // created.
                    notificationChannel.setSound(null, null);
                    // We'll use the default sound for now.
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
                    notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, Constant.NEW_MESSAGE_CHANNEL_ID)

                                    .setSmallIcon(R.drawable.ic_app_icon)
                                    .setColor(
                                            ContextCompat.getColor(context, R.color.green_1))
                                    .setContentTitle(contentTitle)
                                    .setSubText(contentTitle)
                                    .setAutoCancel(true);

                    if (showBigText) {
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                    } else {
                        builder.setContentText(body);
                    }

                    if (type == 1) {
                        Intent launchIntent = new Intent(context, LoginActivity.class);
                        launchIntent.putExtra("from", "FuseLocationUpdatesService");
                        builder.setContentIntent(
                                PendingIntent.getActivity(context, 1, launchIntent,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }

                    if (type == 4) {
                        Intent launchIntent = new Intent(context, ActivityPendingOrders.class);
                        launchIntent.putExtra("firsTime", false);
                        builder.setContentIntent(
                                PendingIntent.getActivity(context, 1, launchIntent,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }

                    if (type == 3) {
                        Intent intent = new Intent(context, LocationServiceCheckReceiver.class);
                        intent.putExtra("messageId", id);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1956, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_cancel, "Stop This", pendingIntent).build();
                        builder.addAction(action);
                    }

                    builder.setLocalOnly(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();

                    // Post it to the system.
                    notificationManager.notify(Constant.NEW_MESSAGE_NOTIFICATION_ID, builder.build());
                    if (type == 4) {
                        PENDING_ORDER_COUNT = Integer.parseInt(body.split(" ")[0]);
                        CounterBroadCastReceiver.sendBroadcastMessage(((DeliveryApplication) context).getCurrentActivity(), PENDING_ORDER_COUNT);
                    }
                }
            } else {
                // Before Android O there are no channels, so the builder has no channel id. Type 4
                // opens ActivityPendingOrders, and nothing is cancelled beforehand.
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                context.getResources();

                final NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)

                                .setSmallIcon(R.drawable.ic_app_icon)
                                .setColor(
                                        ContextCompat.getColor(context, R.color.green_1))
                                .setContentTitle(contentTitle)
                                .setSubText(contentTitle)
                                .setAutoCancel(true);

                if (showBigText) {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                } else {
                    builder.setContentText(body);
                }


                if (type == 1) {
                    Intent launchIntent = new Intent(context, LoginActivity.class);
                    launchIntent.putExtra("from", "FuseLocationUpdatesService");
                    builder.setContentIntent(
                            PendingIntent.getActivity(context, 1, launchIntent,
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                }

                if (type == 4) {
                    Intent launchIntent = new Intent(context, ActivityPendingOrders.class);
                    launchIntent.putExtra("firsTime", false);
                    builder.setContentIntent(
                            PendingIntent.getActivity(context, 1, launchIntent,
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                }

                if (type == 3) {
                    Intent intent = new Intent(context, LocationServiceCheckReceiver.class);
                    intent.putExtra("messageId", id);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1956, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_cancel, "Stop This", pendingIntent).build();
                    builder.addAction(action);
                }


                if (sharedpreferences.contains("switch_sound") && sharedpreferences.getString("switch_sound", "").equals("1"))
                    builder.setLocalOnly(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();
                else {
                    builder.setLocalOnly(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build();
                }
                // Post it to the system.
                notificationManager.notify(Constant.NEW_MESSAGE_NOTIFICATION_ID, builder.build());
                if (type == 4) {
                    PENDING_ORDER_COUNT = Integer.parseInt(body.split(" ")[0]);
                    CounterBroadCastReceiver.sendBroadcastMessage(((DeliveryApplication) context).getCurrentActivity(), PENDING_ORDER_COUNT);
                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Does nothing unless the response succeeded and the data source is still alive. It removes
     * the item, broadcasts the remaining count, clears notifications and sound when no items
     * remain, and then refreshes the count of assigned orders.
     */
    private void handlePendingItem(StandardResponse response, long deliveryId, boolean isAccept) {
        if (!response.isSuccessful()) {
            return;
        }
        if (mDataSource == null) {
            return;
        }

        mDataSource.getDriver().removePendingItem(deliveryId);

        final List<Delivery> items = mDataSource.getDriver().getPendingItems();
        // The count is read after removal; for example, 3 pending items before an accept give a
        // broadcast of 2.
        CounterBroadCastReceiver.sendBroadcastMessage(((DeliveryApplication) getApplicationContext()).getCurrentActivity(), items.size());
        if (items.size() <= 0) {
            final Object systemService = getSystemService(NOTIFICATION_SERVICE);
            if (systemService != null) {
                final NotificationManager notificationManager = (NotificationManager) systemService;
                notificationManager.cancelAll();
            }
            stop();
        }

        refreshList();
    }


    /**
     * Cancels every notification this app posted, including the foreground one, and stops any
     * playing order sound.
     */
    public static void cancelAllNotifications(Context context) {
        final Object systemService = context.getSystemService(NOTIFICATION_SERVICE);
        if (systemService != null) {
            final NotificationManager notificationManager = (NotificationManager) systemService;
            notificationManager.cancelAll();
        }
        stop();
    }

    /**
     * Fetches assigned deliveries and broadcasts their number as the current-order count. Any
     * exception thrown while setting up the request is swallowed.
     */
    public void refreshList() {
        try {
            DeliveryApplication deliveryApplication = (DeliveryApplication) getApplication();
            deliveryApplication.getService()
                    .assignedDeliveryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(FuseLocationUpdatesService.this) {
                        @Override
                        public void onNext(DeliveryResponse response) {
                            int currentOrderCount = response.deliveries.size();
                            CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder(((DeliveryApplication) getApplicationContext()).getCurrentActivity(), currentOrderCount);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } catch (Exception ex) {

        }
    }


    /**
     * Handles the single-order dialog. Viewing opens the pending-orders screen; accepting or
     * rejecting sends the decision for the stored delivery id.
     */
    private class PendingDialogListener implements AlertDialogFragment.OnActionClickListener, AlertDialogFragment.OnViewClickListener {
        /**
         * The id of the one waiting order whose dialog this listener serves.
         */
        private final long mDeliveryId;

        PendingDialogListener(long deliveryId) {
            mDeliveryId = deliveryId;
        }

        @Override
        public void onViewClick() {
            Intent intent = new Intent(getApplicationContext(), ActivityPendingOrders.class);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            // CLEAR_TASK replaces whatever task was already showing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().startActivity(intent);
            stop();
        }

        @Override
        public void onActionClick(final boolean isAccept) {
            JSONObject jsonObject = null;

            // Connectivity and the progress dialog both use the current activity. Without a
            // connection only a toast is shown and no request is sent.
            if (Function.isNetworkAvailable(((DeliveryApplication) getApplicationContext()).getCurrentActivity())) {
                final Dialog dialog = new Dialog(((DeliveryApplication) getApplicationContext()).getCurrentActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_bar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The dialog cannot be dismissed by the user, so it stays until the observer or a
                // catch block dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                final DeliveryApplication app = (DeliveryApplication) getApplication();

                ResponseObserver<StandardResponse> responseStandardResponseObserver = new ResponseObserver<StandardResponse>(((DeliveryApplication) getApplicationContext()).getCurrentActivity()) {

                    @Override
                    public void onNext(final StandardResponse response) {
                        // Stops if the dialog has no context. Otherwise the dialog is dismissed
                        // before the response is handed to handlePendingItem.
                        if (dialog.getContext() == null) {
                            return;
                        }
                        if (dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {

                            }
                        }
                        handlePendingItem(response, mDeliveryId, isAccept);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {
                                // A toast appears only when dismissing the dialog fails with a
                                // non-empty message. The request error itself is handled by
                                // ResponseObserver.
                                if (ex.getLocalizedMessage() != null && !ex.getLocalizedMessage().isEmpty()) {
                                    Toast.makeText(FuseLocationUpdatesService.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                };
                if (isAccept) {
                    // Reset before the request in both branches.
                    LoginSignupActivity.flag_popup = 0;
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("carrierId", mDataSource.getDriver().id);
                        BodyDataOrder bodyDataOrder = new BodyDataOrder();
                        // The driver id must be numeric. Otherwise parseInt throws, the catch
                        // below closes the progress dialog, and no request is sent.
                        bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        app.getService()
                                .acceptOrder(mDeliveryId, bodyDataOrder)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(responseStandardResponseObserver);
                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                } else {
                    LoginSignupActivity.flag_popup = 0;
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("carrierId", mDataSource.getDriver().id);
                        BodyDataOrder bodyDataOrder = new BodyDataOrder();
                        // Like the accept branch, this needs a numeric driver id; otherwise the
                        // catch closes the dialog and nothing is sent.
                        bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        app.getService()
                                .rejectOrder(mDeliveryId, bodyDataOrder)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(responseStandardResponseObserver);
                    } catch (Exception e) {
                        dialog.dismiss();
                    }
                }
            } else {
                ChatUtil.INSTANCE.toast(FuseLocationUpdatesService.this.getApplicationContext(), "Internet connection not available");
            }
        }
    }
}
