/*
 * Drives the app's background work end to end against AppHost's backend, with a recorder put in
 * front of that backend. listen adds every request to sent, and can hold it on the hold latch,
 * before the backend answers. The tests then poll sent through sent(method, path) and field to see
 * what the app uploaded. freshProcess and stopServices reset the statics that a test changes. run
 * starts a service as the system would and keeps its controller for stopServices. JUnit runs
 * AppHost's setup steps before the ones here, and this class's @After before AppHost's
 * closeScreens.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.velsalor.backend.BackendServer;
import com.velsalor.driver.delivery.LocationFile;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.delivery.fuselocation.LocationServiceCheckReceiver;
import com.velsalor.driver.fcm.MessagingService;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.offline.OfflineDataSyncer;
import com.velsalor.driver.util.FunctionsNew;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Jobs 28 and 30-34: location tracking and upload, pushes and the FCM token, restart after boot and the
 * battery-saver screen guard, the update prompt, the review prompt and its events, connectivity loss;
 * with the rules of the update prompt and of the review count.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends AppHost {

    /** What the app sent to the backend, oldest first. */
    static final List<RecordedRequest> sent = new CopyOnWriteArrayList<>();
    /** While set, the backend holds each request until it opens (a slow network). */
    static volatile CountDownLatch hold;

    /**
     * These are the controllers of the services started through run, destroyed in stopServices. A
     * test that destroys one itself removes it from here first.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** Puts a recorder in front of the backend: each request is kept, then answered by the backend. */
    @BeforeClass
    public static void listen() throws Exception {
        // The backend keeps its MockWebServer private, so the field is reached by reflection to
        // swap its dispatcher. AppHost.startBackend, the superclass's @BeforeClass, has already
        // set AppHost.backend by now.
        Field server = BackendServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((MockWebServer) server.get(AppHost.backend)).setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The request is recorded before the hold, so a test can see it arrive while its
                // answer is still held back.
                sent.add(request);
                CountDownLatch latch = hold;
                // The latch is read once per request. After 20 s without countDown, the request is
                // answered anyway.
                if (latch != null) latch.await(20, TimeUnit.SECONDS);
                // Delegates to the backend's own dispatch, so recording changes no answer.
                return AppHost.backend.dispatch(request);
            }
        });
    }

    /** The statics that a new process of the app starts without. */
    @Before
    public void freshProcess() throws Exception {
        // The checker is a singleton bound to an earlier test's application. Clearing the field
        // and calling init again binds it to this test's app.
        Field checker = InternetAvailabilityChecker.class.getDeclaredField("instance");
        checker.setAccessible(true);
        checker.set(null, null);
        InternetAvailabilityChecker.init(AppHost.app());
        OfflineDataSyncer.Companion.setDataSyncerRunning(false);
        Constant.IS_REVIEW_DIALOG_OPENED = false;
        // sent is static and outlives a test, so it is cleared here and each test sees only its
        // own requests.
        sent.clear();
        AppHost.allowAll();
    }

    /** Stops what the test started and leaves the shared statics as a new process has them. */
    @After
    public void stopServices() {
        // Cleared first, so requests made while services and screens shut down are not held for up
        // to 20 s.
        hold = null;
        for (ServiceController<?> service : services) service.destroy();
        // The update config that the update tests set is replaced with an empty value.
        FirebaseRemoteConfig.getInstance().setServerValue("android", "");
        AppHost.idle();
        FuseLocationUpdatesService.currentLat = -99;
        FuseLocationUpdatesService.currentLong = -99;
        Constant.IS_REVIEW_DIALOG_OPENED = false;
    }

    /** Creates and starts the service of the intent, as the system does with a started service. */
    <T extends Service> T run(Class<T> type, Intent intent) {
        // Checks that the intent the app started is really for this service, so reading the wrong
        // started service fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // create, then onStartCommand with flags 0 and start id 1, as for a first start.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(controller);
        AppHost.idle();
        return controller.get();
    }

    /**
     * Matches the path by prefix, so query strings still count. For example, sent("GET",
     * "/mobile/carrier/order/assigned") counts each list load.
     */
    static List<RecordedRequest> sent(String method, String pathStart) {
        return sent.stream().filter(r -> r.getMethod().equals(method) && r.getPath().startsWith(pathStart))
                .collect(Collectors.toList());
    }

    /** A field of a form-encoded request. */
    static String field(RecordedRequest request, String name) {
        // The body is read from a clone, so the recorded request keeps its bytes and a later call
        // can read them again.
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            // Limit 2 keeps any '=' inside a value in the value. The first matching name wins, and
            // a missing name gives null.
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    static List<Dialog> dialogsOf(android.app.Activity activity) {
        // A dialog's context wraps the activity, so its base context names the owner. isShowing
        // drops the dialogs already closed.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == activity && d.isShowing())
                .collect(Collectors.toList());
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Fix i lies i thousandths of a degree north of 52.5 and i*10 s ahead in both clocks. For
     * example, fix(1) is at 52.501 and fix(22) at 52.522, 220 s later.
     */
    static Location fix(int i) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5 + i / 1000.0);
        location.setLongitude(13.4);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() + i * 10_000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 10_000_000_000L);
        return location;
    }

    @Test
    public void job28_locationsOfTheShiftAreUploadedWithTheBufferedOnesUntilTheShiftEnds() {
        // Full battery sets the upload pace that the comment below relies on.
        shadowOf(app().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        // The shift start asked for the location service, and run creates it from that very
        // intent.
        run(FuseLocationUpdatesService.class, shadowOf(AppHost.app()).getNextStartedService());
        // The first upload comes with the service's start, before any simulated fix.
        AppHost.waitFor(() -> !sent("POST", "/mobile/carrier/update-location").isEmpty());

        LocationManager locationManager = app().getSystemService(LocationManager.class);
        for (int i = 1; i <= 22; i++) shadowOf(locationManager).simulateLocation(fix(i));
        AppHost.idle();
        // The 21st fix moved the first 21 into the buffer file; the next upload (10 s at full battery) takes both.
        AppHost.waitFor(() -> sent("POST", "/mobile/carrier/update-location").size() > 1);
        RecordedRequest upload = sent("POST", "/mobile/carrier/update-location").get(1);
        String points = field(upload, "gap_time_location");
        // Counts the occurrences of "lat": 22 fixes split the text into 23 pieces, so the buffered
        // 21 and the 22nd all went up.
        assertEquals(22, points.split("\"lat\"").length - 1);
        // There is one line per part that the upload takes.
        assertEquals(2, points.split("\n").length);
        // The latitude field carries the newest fix, fix(22), at 52.522.
        assertEquals(52.522, Double.parseDouble(field(upload, "latitude")), 1e-9);
        // The buffer file is emptied once its points are sent.
        assertEquals("", LocationFile.getFileValue(app()));

        // Going offline from the list stops the location service. The started activity shows that
        // the tap has been handled.
        list.offlineDialog(list);
        dialogsOf(list).get(0).findViewById(R.id.btn_get_offline).performClick();
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        assertEquals(FuseLocationUpdatesService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        // Removed from services so that stopServices does not destroy it twice. Destroying it must
        // drop its location listeners.
        services.remove(0).destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void job30_pushesRefreshTheListShowTheirNotificationAndANewTokenIsSent() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        RecyclerView orders = list.findViewById(R.id.order_list);
        // The list starts with two orders for this driver.
        AppHost.waitFor(() -> orders.getAdapter().getItemCount() == 2);
        // The dispatcher assigns the waiting order HS-1003 on the server, then pushes event=refresh.
        BodyDataOrder body = new BodyDataOrder();
        body.setCarrierId(11);
        // Called through the app's own REST service on this thread. blockingFirst waits for the
        // answer, so the order is assigned before the push arrives.
        assertTrue(AppHost.app().getService().acceptOrder(1003, body).blockingFirst().isSuccessful());
        // A push is fed to the messaging service as the intent that carries it. event=refresh
        // makes the list load again, now with three orders.
        run(MessagingService.class, new Intent(app(), MessagingService.class)
                .setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("event", "refresh"));
        AppHost.waitFor(() -> orders.getAdapter().getItemCount() == 3);

        run(MessagingService.class, new Intent(app(), MessagingService.class)
                .setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "Dispatch").putExtra("gcm.notification.body", "Route changed"));
        // Notification id 1 holds the push's title and body.
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Dispatch", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Route changed", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        run(MessagingService.class, new Intent(app(), MessagingService.class)
                .setAction(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2"));
        // A new token is stored first, then sent as a form field of PUT /mobile/fcm/editToken.
        assertEquals("token-2", Storage.getInstance().get(app(), "fcm_token"));
        AppHost.waitFor(() -> sent("PUT", "/mobile/fcm/editToken").stream().anyMatch(r -> "token-2".equals(field(r, "token"))));
    }

    @Test
    public void job31_afterBootTheShiftsServiceStartsAgainAndBatterySaverGuardsTheScreen() {
        AppHost.startShift(ALEX, ALEX_PW);
        // getNextStartedService pops each entry, so the loop empties the queue. The next entry can
        // then only come from the boot broadcast.
        while (shadowOf(AppHost.app()).getNextStartedService() != null) {
            // the services started before the reboot
        }
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        run(FuseLocationUpdatesService.class, shadowOf(AppHost.app()).getNextStartedService());

        // With battery saver on, a screen-off makes the guard post a notification whose big text
        // warns of it.
        shadowOf(app().getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT))
                        .contains("battery saver is ON")));
    }

    static String update(int version, boolean skip, boolean force) {
        // For example, update(1411, false, true) gives
        // {"velsalor_drive":{"version":1411,"skip_update":false,"force_update":true}}.
        return "{\"velsalor_drive\":{\"version\":" + version + ",\"skip_update\":" + skip + ",\"force_update\":" + force + "}}";
    }

    @Test
    public void job32_aNewerVersionShowsTheForcedUpdateDialog() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        // Setting the server value is enough for the app to react once the looper runs.
        FirebaseRemoteConfig.getInstance().setServerValue("android", update(1411, false, true));
        AppHost.idle();
        // The newest dialog of the list is taken as the update prompt.
        Dialog dialog = dialogsOf(list).get(dialogsOf(list).size() - 1);
        assertEquals(list.getString(R.string.A_new_version_available_Please_update_to_latest_version), message(dialog));
        // A forced update hides tv_no, leaving only the way to the store.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_no).getVisibility());
        // The queue is drained as the services are in job31, so the next started activity is the
        // one that the click opens.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // the screens opened before
        }
        dialog.findViewById(R.id.tv_yes).performClick();
        assertEquals("market://details?id=com.velsalor.driver",
                shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateRule_onlyAboveTheAppsVersionAndASkippableOneOncePerWeek() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // 1410 brings no dialog even when forced, since it is not above the app's version.
        config.setServerValue("android", update(1410, false, true));
        AppHost.idle();
        assertEquals(0, dialogsOf(list).size());

        // A skippable update shows Later in tv_no, and clicking it skips the prompt.
        config.setServerValue("android", update(1411, true, false));
        AppHost.idle();
        assertEquals(1, dialogsOf(list).size());
        assertEquals(list.getString(R.string.Later), ((TextView) dialogsOf(list).get(0).findViewById(R.id.tv_no)).getText().toString());
        dialogsOf(list).get(0).findViewById(R.id.tv_no).performClick();

        // A second skippable update soon after stays hidden, even with a higher version, while a
        // forced one still shows.
        config.setServerValue("android", update(1412, true, false));
        AppHost.idle();
        assertEquals(0, dialogsOf(list).size());
        config.setServerValue("android", update(1412, true, true));
        AppHost.idle();
        assertEquals(1, dialogsOf(list).size());
    }

    static List<String> reviewEvents() {
        // Analytics events reach the log under the FirebaseAnalytics tag. Only those of the review
        // prompt are kept, oldest first.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("review_android")).collect(Collectors.toList());
    }

    @Test
    public void job33_theFiftiethCompletedOrderBringsTheReviewPromptAndItsEvents() {
        // The count stored before the shift starts decides the prompt, and the shift start raises
        // it to 51.
        FunctionsNew.setPrefIntData(Constant.COMPLETED_ORDER_COUNT, 50, app());
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(() -> dialogsOf(list).size() == 1);
        assertEquals(list.getString(R.string.Enjoying_this_app), message(dialogsOf(list).get(0)));
        assertEquals(51, (int) FunctionsNew.getPrefIntData(Constant.COMPLETED_ORDER_COUNT, app()));
        assertTrue(reviewEvents().get(0).startsWith("review_android review_info_android=11 7 "));
        assertTrue(reviewEvents().get(0).endsWith(" rating_appeared"));

        // The first yes swaps the message for the store question in the same dialog. The second
        // yes closes it, marks the rating as given and logs the store click as the third event.
        dialogsOf(list).get(0).findViewById(R.id.btn_ok_sure).performClick();
        assertEquals(list.getString(R.string.How_about_a_rating_in_the_app_store_then), message(dialogsOf(list).get(0)));
        dialogsOf(list).get(0).findViewById(R.id.btn_ok_sure).performClick();
        assertEquals(0, dialogsOf(list).size());
        assertTrue(FunctionsNew.getBooleanPrefData(Constant.ONCE_GIVEN_RATING, app()));
        assertEquals(3, reviewEvents().size());
        assertTrue(reviewEvents().get(2).endsWith(" clicked_playmarket"));
    }

    @Test
    public void reviewRule_decliningTheStoreRatingStartsTheCountAgain() {
        // A count of 100 also brings the prompt. Declining the store rating puts the count back to
        // 0 and clears both flags.
        FunctionsNew.setPrefIntData(Constant.COMPLETED_ORDER_COUNT, 100, app());
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(() -> dialogsOf(list).size() == 1);
        dialogsOf(list).get(0).findViewById(R.id.btn_ok_sure).performClick();
        dialogsOf(list).get(0).findViewById(R.id.btn_no_thanks).performClick();
        assertEquals(0, (int) FunctionsNew.getPrefIntData(Constant.COMPLETED_ORDER_COUNT, app()));
        assertFalse(FunctionsNew.getBooleanPrefData(Constant.ONCE_GIVEN_RATING, app()));
        assertFalse(Constant.IS_REVIEW_DIALOG_OPENED);
    }

    @Test
    public void job34_losingTheNetworkStopsRequestsAndShowsTheStoredListRegainingReloads() throws Exception {
        AccountActivityProfile account = (AccountActivityProfile) AppHost.signIn(ALEX, ALEX_PW);
        account.processStartButton(null);
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        // Started through AppHost.start rather than next, so that the test keeps the controller
        // for pause and resume.
        ActivityController<DeliveryListActivity> controller = AppHost.start(DeliveryListActivity.class,
                shadowOf(AppHost.app()).getNextStartedActivity());
        DeliveryListActivity list = controller.get();
        AppHost.waitFor(() -> AppHost.texts(list).contains("HS-1001"));
        // Moves the main looper's clock on by 10 s and runs what falls due.
        AppHost.advance(10_000);

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        // As the platform does on registration, the callbacks hear of the network that is up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onAvailable(network);
        AppHost.idle();

        OkHttpClient client = AppHost.client();
        AppHost.settle();   // the loads so far have answered
        int loads = sent("GET", "/mobile/carrier/order/assigned").size();
        // From here on, each request waits in the recorder, so the refresh's call keeps running
        // until the latch opens.
        hold = new CountDownLatch(1);
        list.refreshList();
        AppHost.waitFor(() -> sent("GET", "/mobile/carrier/order/assigned").size() == loads + 1);
        // The reload is in flight on the app's client, held by the latch.
        assertTrue(client.dispatcher().runningCallsCount() > 0);

        // Loss is given both ways: the active network info reads disconnected, and every
        // registered callback hears onLost.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onLost(network);
        // The running call ends while the backend still holds it, so the app itself ended it. Only
        // then does the latch open.
        AppHost.waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        hold.countDown();
        // The list keeps showing the stored orders and stays touchable offline.
        assertTrue(AppHost.texts(list).contains("HS-1001"));
        assertEquals(0, list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A resume while offline starts no load, so the count stays at loads + 1.
        controller.pause().resume();
        AppHost.idle();
        assertEquals(loads + 1, sent("GET", "/mobile/carrier/order/assigned").size());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Back online, the next resume loads the list again and the screen ends up touchable.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) callback.onAvailable(network);
        AppHost.idle();
        controller.pause().resume();
        AppHost.waitFor(() -> sent("GET", "/mobile/carrier/order/assigned").size() == loads + 2);
        AppHost.waitFor(() -> (list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
    }

    /** Job 31: the battery-saver guard's wake lock, held at one screen-off, is released at the next. */
    @Test
    public void job31_theNextScreenOffReleasesTheGuardsWakeLock() {
        // The receiver is registered directly, so this test needs no shift.
        app().registerReceiver(new LocationServiceCheckReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        shadowOf(app().getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        // The second screen-off took no new lock. The first lock is not held, or none was taken at
        // all.
        assertSame(held, ShadowPowerManager.getLatestWakeLock());
        assertFalse(held != null && held.isHeld());
    }

    /** Job 28: the points of an upload that fails (the network drops during the call) go with the next upload. */
    @Test
    public void job28_thePointsOfAFailedUploadGoWithTheNextOne() throws Exception {
        shadowOf(app().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        AppHost.startShift(ALEX, ALEX_PW);
        run(FuseLocationUpdatesService.class, shadowOf(AppHost.app()).getNextStartedService());
        AppHost.waitFor(() -> !sent("POST", "/mobile/carrier/update-location").isEmpty());
        // Every request now gets 503 and skips hold, so the next upload, with fix(1), fails.
        Field server = BackendServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((MockWebServer) server.get(AppHost.backend)).setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                sent.add(request);
                return new MockResponse().setResponseCode(503);
            }
        });
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix(1));
        AppHost.waitFor(() -> sent("POST", "/mobile/carrier/update-location").size() == 2);
        // listen puts the recorder and the backend back. sent keeps its requests, so the third
        // upload is the next one after the failed upload.
        listen();
        AppHost.waitFor(() -> sent("POST", "/mobile/carrier/update-location").size() == 3);
        // 52.501 is fix(1), whose upload failed, now among the third upload's points.
        assertTrue(field(sent("POST", "/mobile/carrier/update-location").get(2), "gap_time_location").contains("52.501"));
    }
}
