/*
 * Application-wide setup for the driver app. On start it applies the UI mode from shared
 * preferences, builds Retrofit services for delivery, routing, chat and settings, and restores any
 * stored offline work. When an account is already stored, it also connects a Google location
 * client. Location fixes are posted as LocationUpdateEvent on the DataSource event bus, and this
 * object, registered on that bus, passes each one to DataSource.updateLocation. Account details
 * and the shift flag live in AccountManager user data and are mirrored into the DataSource driver,
 * while services and preferences sit in static fields set during onCreate.
 */
package com.velsalor.driver;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velsalor.driver.authentication.HttpInterceptor;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.authentication.TokenAuthenticator;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Driver;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.offline.OfflineDataSyncer;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.RouteService;
import com.velsalor.driver.service.SettingService;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.GPSTracker;
import com.velsalor.messages.data.network.BackendUrl;
import com.velsalor.messages.data.network.ChatMessageNetwork;
import com.velsalor.messages.data.network.services.ImageUploadService;
import com.velsalor.messages.data.network.services.RoomHistoryContainerService;
import com.velsalor.messages.data.network.services.UserService;
import com.squareup.otto.Subscribe;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own GoogleApiClient callback, so onConnected can start a location request that was
 * queued while the client was still connecting.
 */
public class DeliveryApplication extends Application implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final long NEW_DELIVERY_CHECK_PERIOD = 30 * 1000; // 30 secs

    /**
     * Built only once an account exists, in onCreate or addAccount; null until then.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Cached account: getAccount fills it from AccountManager on first use and logOutAccount
     * clears it.
     */
    private Account mAccount;

    private DataSource mDataSource;

    /**
     * Holds one pending request/listener pair kept by addLocationChangeListener while the client
     * connects; onConnected starts the pair and then clears both fields.
     */
    private LocationRequest mLocationRequest;
    private LocationListener mLocationListener;

    private long mLastCheckTime;

    /**
     * These are static, written by the create methods during onCreate and handed out by the
     * instance getters.
     */
    private static DeliveryService mService;
    private static SettingService settingService;
    private static RouteService routeService;
    private OfflineDataSyncer mOfflineDataSyncer;

    public CameraPosition orderTrackingMapCamera;

    public static final String MyPREFERENCES = "MyPrefs";
    public static final SimpleDateFormat PARAM_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Assigned in onCreate; the static isShiftOnMoreThanEightHours reads it, so that method
     * depends on onCreate having run.
     */
    public static SharedPreferences sharedpreferences;
    ArrayList<Long> deliveryIds = new ArrayList<>();
    public int count = 0;
    private Activity mCurrentActivity = null;
    public boolean isInternetAvailable = true;

    /**
     * Built by createDeliveryService and passed to the route and setting services as well;
     * cancelAllOnGoingRequests cancels through it.
     */
    private OkHttpClient okHttpClient;
    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are loaded first because prepareUiMode on the next line reads them.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        AppearanceSettingsActivity.prepareUiMode(this, sharedpreferences);
        mDataSource = DataSource.getInstance();
        // Registering here lets locationUpdate receive the events that fetchUpdateCurrentLocation
        // posts once the location client connects.
        mDataSource.eventBus.register(this);

        deliveryIds = new ArrayList<>();

        // createDeliveryService must run before createRouteService and createSettingService,
        // because it builds okHttpClient, which those two hand to Retrofit.
        createDeliveryService();
        createRouteService();
        createChatService();
        createSettingService();

        // getAccount also restores driver details and the shift flag into DataSource; the location
        // client is prepared only when an account is stored.
        if (getAccount() != null) {
            prepareGoogleApiClient();
        }

        // A builder with nothing enabled yields a VM policy with no checks and no penalties,
        // replacing any earlier one.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();

        StrictMode.setVmPolicy(vmPolicy);

        // Runs after the services exist and after getAccount has filled in the driver details.
        checkForOldData();

        InternetAvailabilityChecker.init(this);
        mOfflineDataSyncer = new OfflineDataSyncer(this);
    }

    /**
     * Guards logoutApiCall against overlapping logout requests; it is cleared on response, on
     * error, or three seconds after a call that gets past the guard.
     */
    boolean isLogoutAlreadyCalled = false;

    private void createSettingService(){
        // Lenient Gson accepts loosely formed JSON, such as unquoted names, instead of failing the
        // conversion.
        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.backendUrl("https://api.courier.example/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // prepare call in Retrofit 2.0
        settingService = retrofit.create(SettingService.class);
    }

    private void createDeliveryService() {

        Gson gson = new GsonBuilder().setLenient().create();

        // OkHttp consults the authenticator when a response asks for authentication, and the
        // interceptor runs on every request made through this client.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .authenticator(new TokenAuthenticator(this))
                .addInterceptor(new HttpInterceptor(this))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.backendUrl("https://dispatch.courier.example/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // prepare call in Retrofit 2.0
        mService = retrofit.create(DeliveryService.class);
    }

    private void createRouteService() {

        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.backendUrl("https://routing.courier.example/"))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // prepare call in Retrofit 2.0
        routeService = retrofit.create(RouteService.class);
    }

    private void createChatService() {

        Gson gson = new GsonBuilder().setLenient().create();

        // Chat gets its own client with the same timeouts and auth handlers, so
        // cancelAllOnGoingRequests leaves chat calls running.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .authenticator(new TokenAuthenticator(this))
                .addInterceptor(new HttpInterceptor(this))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BackendUrl.backendUrl("https://realtime.courier.example/"))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // The chat services are stored in ChatMessageNetwork's static fields rather than in this
        // class.
        ChatMessageNetwork.roomHistoryContainerService = retrofit.create(RoomHistoryContainerService.class);
        ChatMessageNetwork.userService = retrofit.create(UserService.class);
        ChatMessageNetwork.imageUploadService = retrofit.create(ImageUploadService.class);
    }

    /**
     * Acts only when DataSource holds a driver; each call restores one kind of stored offline data
     * for that driver.
     */
    public void checkForOldData(){
        if (mDataSource.getDriver() != null) {
            mDataSource.getDriver().restoreChangedDeliveriesOffline(getApplicationContext());

            mDataSource.getDriver().restoreUnSyncedPods(getApplicationContext());

            mDataSource.getDriver().restoreOfflineCashTips(getApplicationContext());

            mDataSource.getDriver().restoreOfflineFailedDelivery(getApplicationContext());

            mDataSource.getDriver().restoreDeliveriesOffline(new SessionManager(this));
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    public void onTerminate() {
        mDataSource.eventBus.unregister(this);
        super.onTerminate();
    }

    public DeliveryService getService() {
        return mService;
    }

    public SettingService getSettingService(){
        return settingService;
    }

    public RouteService getRouteService() {
        return routeService;
    }

    private void prepareGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Stores the account in memory and in AccountManager, with company, driver id and name as user
     * data that getAccount later reads back. No password is stored, and the location client is
     * started if none exists yet.
     */
    public Account addAccount(String mainEmail, String companyId, String driverId, String driverName) {

        // getAccount returns this mAccount until logOutAccount clears it.
        LoginSignupActivity.main_email = mainEmail;
        mAccount = new Account(mainEmail, getString(R.string.account_type));

        mDataSource.setDriverDetails(companyId, driverId, driverName);

        Bundle userData = new Bundle();
        userData.putString("DRIVER_ID", driverId);
        userData.putString("DRIVER_NAME", driverName);
        userData.putString("COMPANY_ID", companyId);
        // The DRIVER_SHIFT_RUNNING key is not written here, so a new account reads as no running
        // shift until updateShiftStatus stores it.
        AccountManager.get(this).addAccountExplicitly(mAccount, null, userData);

        prepareGoogleApiClient();

        return mAccount;
    }

    /**
     * Lazily loads the first stored account of this app's type and copies its user data into
     * DataSource; returns null while AccountManager holds no such account.
     */
    public Account getAccount() {
        if (mAccount == null) {
            AccountManager am = AccountManager.get(this);

            Account[] accounts = am.getAccountsByType(getString(R.string.account_type));

            if (accounts.length > 0) {
                mAccount = accounts[0];

                mDataSource.setDriverDetails(am.getUserData(mAccount, "COMPANY_ID"), am.getUserData(mAccount, "DRIVER_ID"),
                        am.getUserData(mAccount, "DRIVER_NAME"));

                String isShiftRunning = am.getUserData(mAccount, "DRIVER_SHIFT_RUNNING");
                boolean hasShiftRunning;

                // Only the exact string "true" means a running shift; null (key never written) or
                // any other text gives false.
                if ("true".equals(isShiftRunning)) {
                    hasShiftRunning = true;
                } else {
                    hasShiftRunning = false;
                }

                mDataSource.getDriver().isShiftRunning = hasShiftRunning;
            }
        }

        return mAccount;
    }

    /**
     * Removes the stored account before the server call, so getAccount returns null from here on;
     * the logout request runs asynchronously while the driver is released at once.
     */
    public void logOutAccount() {
        AccountManager am = AccountManager.get(this);

        if (mAccount != null) {
            am.removeAccount(mAccount, null, null);
        }
        mAccount = null;

        logoutApiCall();

        mDataSource.releaseDriver(this);
    }

    /**
     * Sends the refresh token to the logout endpoint, returning at once while the flag is set.
     * Example: calls at 0 s and 1 s send one request, but a call at 4 s sends another even if the
     * first is still pending, because the delayed reset cleared the flag at 3 s.
     */
    private void logoutApiCall() {
        try {
            if(isLogoutAlreadyCalled)
                return;

            isLogoutAlreadyCalled = true;

            SessionManager sessionManager = new SessionManager(getApplicationContext());

            String refreshToken = sessionManager.fetchRefreshToken();
            // Without a stored refresh token no request is made, yet the flag stays set until the
            // delayed reset.
            if (refreshToken != null) {
                mService.logout(refreshToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseObserver<StandardResponse>(this) {
                            @Override
                            public void onNext(StandardResponse standardResponse) {
                                isLogoutAlreadyCalled = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                isLogoutAlreadyCalled = false;
                            }
                        });
            }
        } catch (Exception e) {
            // Exceptions thrown while building or subscribing to the request are shown to the user
            // as a short toast.
            Toast.makeText(DeliveryApplication.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        // Runs on the main looper after 3000 ms whether or not a response arrived, so a lost
        // response cannot block later logouts.
        new Handler(Looper.getMainLooper()).postDelayed(() -> isLogoutAlreadyCalled = false, 3_000);
    }

    /**
     * Sets the in-memory flag first, then stores it as "true" or "false" for getAccount to
     * restore. Any failure is ignored, leaving whatever was already set before it.
     */
    public void updateShiftStatus(boolean hasShiftRunning) {
        try {
            mDataSource.getDriver().isShiftRunning = hasShiftRunning;

            AccountManager am = AccountManager.get(this);
            am.setUserData(mAccount, "DRIVER_SHIFT_RUNNING", hasShiftRunning ? "true" : "false");
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            fetchUpdateCurrentLocation();
        }
        catch (NetworkOnMainThreadException e){
            e.printStackTrace();
        }

        if (mLocationRequest != null) {
            startLocationUpdates(mLocationRequest, mLocationListener);
            mLocationRequest = null;
            mLocationListener = null;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Registers for fused updates only when fine location permission is granted; otherwise it
     * returns without registering and without telling the caller.
     */
    public void startLocationUpdates(LocationRequest locationRequest, LocationListener locationListener) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, locationListener);
        }
    }

    /**
     * With a connected client the updates start now; otherwise the pair waits for onConnected, and
     * a second call before connecting replaces the first pair. Any exception, including one from a
     * client that was never built, is discarded.
     */
    public void addLocationChangeListener(LocationRequest locationRequest, LocationListener locationListener) {
        try {
            if (mGoogleApiClient.isConnected()) {
                startLocationUpdates(locationRequest, locationListener);
            } else {
                mLocationRequest = locationRequest;
                mLocationListener = locationListener;
            }
        } catch (Exception e) {
        }
    }

    public void removeLocationChangeListener(LocationListener locationListener) {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
        }
    }

    /**
     * Posts a LocationUpdateEvent in every case except when neither fine nor coarse permission is
     * granted. It tries the fused last location, then GPSTracker, then falls back to (0.0, 0.0).
     */
    public void fetchUpdateCurrentLocation() {
        if (mGoogleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                LocationUpdateEvent locationUpdateEvent = new LocationUpdateEvent(latLng);
                mDataSource.eventBus.post(locationUpdateEvent);
            } else {
                GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
                Location location = gpsTracker.getLocation();

                LatLng latLng;

                // A fix at exactly latitude 0 and longitude 0 is treated like no fix; a point with
                // only one zero coordinate, such as (0.0, 36.8), is kept.
                if (location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                } else {
                    latLng = new LatLng(0.0, 0.0);
                }

                LocationUpdateEvent locationUpdateEvent = new LocationUpdateEvent(latLng);
                mDataSource.eventBus.post(locationUpdateEvent);
            }

        } else {
            // A disconnected client yields the same (0.0, 0.0) value as a missing fix.
            LatLng latLng = new LatLng(0.0, 0.0);
            LocationUpdateEvent locationUpdateEvent = new LocationUpdateEvent(latLng);
            mDataSource.eventBus.post(locationUpdateEvent);
        }
    }

    @Subscribe
    public void locationUpdate(LocationUpdateEvent locationUpdateEvent) {
        // there is a location update, so update driver object.
        mDataSource.updateLocation(locationUpdateEvent.latLng);
    }

    /**
     * Stamps mLastCheckTime before the request, then fetches the new delivery list on the io
     * scheduler. On the main thread, it passes the list to the driver captured at call time, but
     * only when the response reports success. Exceptions during setup are dropped and those during
     * the update are printed.
     */
    public void checkPendingDeliveries() {
        try {
            final Driver driver = mDataSource.getDriver();

            mLastCheckTime = System.currentTimeMillis();

            mService.newDeliveryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(this) {
                        @Override
                        public void onNext(DeliveryResponse deliveryResponse) {
                            try {
                                if (deliveryResponse.isSuccessful())
                                    driver.updatePendingItems(deliveryResponse.deliveries, DeliveryApplication.this, mService, driver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Parses the stored shift start with pattern "dd-MMM-yyyy hh:mm a" in the default locale and
     * returns true only past 8 hours (28,800 s). For example, a start at 08:00 AM with now 04:30
     * PM the same day gives 30,600 s and true, while exactly 04:00 PM gives 28,800 s and false. A
     * missing key, the value "0" or unparseable text all give false.
     */
    public static boolean isShiftOnMoreThanEightHours(Date currentDate) {
        if (sharedpreferences.contains("shift_start_date_time") && !sharedpreferences.getString("shift_start_date_time", "").equals("0")) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            try {
                Date date = format.parse(sharedpreferences.getString("shift_start_date_time", ""));
                long diff = currentDate.getTime() - date.getTime();
                long diffInSeconds = diff / 1000;
                // A start time in the future gives a negative count and false.
                if(diffInSeconds > 8 * 60 * 60 ){
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * From KitKat on, reads LOCATION_MODE: any mode other than off counts as enabled, and a
     * missing setting counts as disabled. Before KitKat, a non-empty allowed-providers list counts
     * as enabled, while null or empty means disabled.
     */
    public static boolean isLocationEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            int locationMode = 0;

            try {

                locationMode = Settings.Secure.getInt(context.getContentResolver(),

                        Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {

                e.printStackTrace();

                return false;

            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {

            String locationProviders = Settings.Secure.getString(context.getContentResolver(),

                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            return !TextUtils.isEmpty(locationProviders);

        }
    }

    /**
     * Cancels queued and running calls on the shared client, which carries delivery, route and
     * setting requests; each cancelled call fails with an IOException at its caller.
     */
    public void cancelAllOnGoingRequests(){
        if(okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * Returns the syncer made in onCreate, creating a new one if the field is still null.
     */
    public OfflineDataSyncer getmOfflineDataSyncer() {
        if (mOfflineDataSyncer == null) {
            mOfflineDataSyncer = new OfflineDataSyncer(this);
        }
        return mOfflineDataSyncer;
    }
}
