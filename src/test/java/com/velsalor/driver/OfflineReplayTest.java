/*
 * Robolectric tests that queue a status change, a failed delivery, a cash tip and proofs of
 * delivery on the shared Driver while the simulated network is down, then check what the
 * OfflineDataSyncer sends and what stays queued. Small helpers switch the shadow connectivity
 * state, write tiny image files into the app's files directory, and read back the body of a
 * request recorded by BackgroundJobsTest's shared list. Each test clears the syncer's shared
 * running flag first, because a sync left in flight by an earlier test keeps it set. The first
 * test replays through the location service once the network is back. The second answers every
 * request with a refusal and expects each queue to keep its one entry.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.velsalor.backend.BackendServer;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.Driver;
import com.velsalor.driver.data.PodData;
import com.velsalor.driver.data.StatusData;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.offline.OfflineDataSyncer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Job 29: status changes, failed deliveries, cash tips and proofs of delivery queued offline are sent when the network is back, and leave the queue. */
@RunWith(RobolectricTestRunner.class)
public class OfflineReplayTest extends AppHost {

    @BeforeClass
    public static void recorder() throws Exception {
        // Runs once for the class; the refusal test calls it again in its finally block after
        // replacing the mock server's dispatcher.
        BackgroundJobsTest.listen();
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a Wi-Fi NetworkInfo: subtype 0
     * and available, with both detailed and coarse state CONNECTED when up and DISCONNECTED
     * otherwise.
     */
    static void network(boolean up) {
        shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Writes four fixed bytes to a file of this name in the app's files directory, replacing any
     * earlier file of that name, and returns its path for a queued proof.
     */
    static String photo(String name) throws Exception {
        File file = new File(AppHost.app().getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return file.getPath();
    }

    /**
     * get(0) fails the test with an index error when no such request was recorded; clone() reads a
     * copy of the okio buffer, so the recorded body can be read again by later calls.
     */
    static String body(String method, String path) {
        RecordedRequest request = BackgroundJobsTest.sent(method, path).get(0);
        return request.getBody().clone().readUtf8();
    }

    @Test
    public void queuedChangesAreSentWhenTheNetworkIsBackAndLeaveTheQueue() throws Exception {
        // A sync that an earlier test left in flight would leave this flag set.
        OfflineDataSyncer.Companion.setDataSyncerRunning(false);
        // Empties the shared recorder so the counts below, such as the two uploads, see only this
        // test's requests.
        BackgroundJobsTest.sent.clear();
        AppHost.startShift(ALEX, ALEX_PW);
        // Both assigned deliveries must be loaded before changes are queued against them.
        AppHost.waitFor(() -> DataSource.getInstance().getDriver().getDeliveries().size() == 2);
        // Keeps the service intent that the shift start issued, so the location service can be
        // built with it after the network returns.
        Intent tracking = shadowOf(AppHost.app()).getNextStartedService();
        // The network goes down before anything is queued, so the tip screen below queues its tip
        // instead of sending it.
        network(false);

        // Queued as PODActivity queues them: HS-1002 delivered with a photo and a note, HS-1001 failed with a photo.
        Driver driver = DataSource.getInstance().getDriver();
        PodData delivered = new PodData(1002L);
        delivered.localImagePath1 = photo("pod.jpg");
        delivered.deliveryNote = "Left at the door";
        driver.addChangedDeliveriesOffline(AppHost.app(), new StatusData(1002, Delivery.Status.COMPLETED, DataSource.getInstance()));
        driver.addOfflinePod(AppHost.app(), delivered);
        PodData failed = new PodData(1001L);
        failed.localFailedImagePath = photo("failed.jpg");
        failed.failedDeliveryTime = "2026-12-17 09:30:00";
        // The failed delivery goes into both the failed-delivery queue and the proof queue, so its
        // photo is sent with the order 1001 update that a later assertion checks.
        driver.addOfflineFailedDelivery(AppHost.app(), failed);
        driver.addOfflinePod(AppHost.app(), failed);
        // The cash tip through its screen, which queues it and starts the syncer.
        FeedbackActivity feedback = AppHost.launch(FeedbackActivity.class, new Intent().putExtra("delivery_id", 1002L));
        ((EditText) feedback.findViewById(R.id.et_cash_tip)).setText("3.50");
        // Done is pressed while offline, so the tip must be queued and no tip request sent.
        feedback.findViewById(R.id.btn_done).performClick();
        // Runs the work that the click posted before the queue is checked.
        AppHost.idle();
        assertEquals(1, driver.getOfflineCashTips().size());
        assertTrue(BackgroundJobsTest.sent("PUT", "/mobile/order/update/cashtip/").isEmpty());

        // With the network up, the next sync can empty the queues.
        network(true);
        // The location service's first waiting-order tick starts the syncer.
        ServiceController<FuseLocationUpdatesService> service =
                Robolectric.buildService(FuseLocationUpdatesService.class, tracking).create().startCommand(0, 1);
        try {
            // The wait ends only when all four queues are empty.
            AppHost.waitFor(() -> driver.getOfflineChangedDeliveries().isEmpty() && driver.getOfflineFailedDeliveries().isEmpty()
                    && driver.getOfflineCashTips().isEmpty() && driver.getOfflinePODs().isEmpty());
        } finally {
            // Destroying the service in finally stops it ticking into later tests, even when the
            // wait times out.
            service.destroy();
        }
        // One check for each kind of queued change: delivered status, failed delivery with its
        // time, the tip as a form field, the note in the proof's JSON, and the failed photo's file
        // path.
        assertTrue(body("POST", "/mobile/deliver-order").contains("order_id=1002"));
        assertTrue(body("POST", "/mobile/failed-delivery").contains("2026-12-17 09:30:00"));
        assertEquals("cash_tip=3.50", body("PUT", "/mobile/order/update/cashtip/1002"));
        assertTrue(body("POST", "/mobile/order/update/v2/1002").contains("\"deliveryNote\":\"Left at the door\""));
        assertTrue(body("POST", "/mobile/order/update/v2/1001").contains("/files/"));
        // Two uploads, one for each of the two photo files written above.
        assertEquals(2, BackgroundJobsTest.sent("POST", "/mobile/image/s3/upload").size());
    }

    /** Refused answers (the assigned list, the tip, the proof's URLs, the failed delivery) leave the queued changes queued. */
    @Test
    public void queuedChangesStayWhenTheServerRefusesThem() throws Exception {
        // Same reset as the first test; nothing in this test starts the location service.
        OfflineDataSyncer.Companion.setDataSyncerRunning(false);
        AppHost.startShift(ALEX, ALEX_PW);
        Driver driver = DataSource.getInstance().getDriver();
        // One entry in each of the four queues, none with a photo, so no upload is needed before
        // the requests being refused.
        driver.addChangedDeliveriesOffline(AppHost.app(), new StatusData(1002, Delivery.Status.COMPLETED, DataSource.getInstance()));
        driver.addOfflineCashTip(AppHost.app(), 1002L, "3.50");
        PodData noted = new PodData(1002L);
        noted.deliveryNote = "Left at the door";
        driver.addOfflinePod(AppHost.app(), noted);
        PodData failed = new PodData(1001L);
        failed.failedDeliveryTime = "2026-12-17 09:30:00";
        driver.addOfflineFailedDelivery(AppHost.app(), failed);
        // Reflection reaches the BackendServer's private MockWebServer so its dispatcher can be
        // replaced for this test only.
        Field server = BackendServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((MockWebServer) server.get(AppHost.backend)).setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The recorder is still fed, so the wait below can see which requests were tried.
                BackgroundJobsTest.sent.add(request);
                // Every path gets a 200 answer whose success field is the string "false", so each
                // refusal is decided from the body and not from the status code.
                return new MockResponse().setBody("{\"success\":\"false\",\"message\":\"Try again later\"}");
            }
        });
        try {
            // Cleared inside the try, so the finally block always restores the normal dispatcher.
            BackgroundJobsTest.sent.clear();
            // A fresh syncer instance is started directly rather than through the app's own.
            new OfflineDataSyncer(AppHost.app()).start();
            // Waits until the proof's update for 1002 has been tried; settle then lets the
            // remaining work finish before the queues are counted.
            AppHost.waitFor(() -> !BackgroundJobsTest.sent("POST", "/mobile/order/update/v2/1002").isEmpty());
            AppHost.settle();
        } finally {
            // Restores the normal dispatcher for later tests.
            BackgroundJobsTest.listen();
        }
        // Every refused entry is still queued, one per queue.
        assertEquals(1, driver.getOfflineChangedDeliveries().size());
        assertEquals(1, driver.getOfflineCashTips().size());
        assertEquals(1, driver.getOfflinePODs().size());
        assertEquals(1, driver.getOfflineFailedDeliveries().size());
    }
}
