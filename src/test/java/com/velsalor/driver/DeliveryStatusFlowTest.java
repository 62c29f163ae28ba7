/*
 * Walks deliveries through status changes made from the list: the pickup item sheet, the
 * on-the-way and completion confirmations, the cash and proof-of-delivery dialogs, and the
 * step-back taps. It also checks LocationChecker's geofence levels and the DeliveryData status
 * conversions directly. Behaviour is set through string entries in
 * DeliveryListActivity.sharedpreferences, and the mock server's state is reached by reflection on
 * BackendServer fields. Two tests change the backend, one swapping its dispatcher and one editing
 * a stored order, and undo the change in a finally block so later tests see the stock responses.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.velsalor.backend.BackendServer;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.Driver;
import com.velsalor.driver.service.DeliveryData;
import com.velsalor.driver.settings.SettingsManager;
import com.velsalor.driver.util.LocationChecker;
import com.velsalor.driver.util.MyBottomSheetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Jobs 9 (move a delivery on, the PLACED card's start) and 10 (step a status back), with the rules
 * they rest on: server status order, geofence levels and the cash / proof-of-delivery choice.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryStatusFlowTest extends AppHost {

        /**
         * Reads arguments as key, value, key, value; an odd count throws on the last key's missing
         * value, and each pair is written in its own edit.
         */
        private static void prefs(String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            DeliveryListActivity.sharedpreferences.edit().putString(pairs[i], pairs[i + 1]).apply();
        }
    }

    private static void moveOn(DeliveryListActivity list, String number) {
        // The card's status button is the single entry point for every forward step; what follows
        // depends on the delivery's current status and the preferences.
        DeliveryJobsTest.card(list, number).findViewById(R.id.ll_update_status).performClick();
        AppHost.idle();
    }

    /** Waits for the delivery's status, then for the list reload that a step starts to answer. */
    private static void waitForStatus(long id, Delivery.Status status) {
        // Both checks are needed because the delivery can be briefly absent from the driver while
        // the list reloads.
        AppHost.waitFor(() -> driver().getDelivery(id) != null && driver().getDelivery(id).status == status);
        AppHost.settle();
    }

    @Test
    public void deliveryIsPickedUpSentOnTheWayCompletedThenFeedback() {
        DeliveryListActivity list = DeliveryJobsTest.deliveries();
        // These values shape the path this test expects: an item sheet at pickup, a confirmation
        // for on the way, then a cash amount before feedback.
        prefs("switch_status", "1", "switch_delivery_proof", "0", "switch_add_tip", "1");
        new SettingsManager(list).saveGeoFencingLevel("PREVENT_OPERATION");
        // Under PREVENT_OPERATION this first position is let through for the pickup step; the
        // driver is moved later, before completion.
        DataSource.getInstance().updateLocation(new LatLng(40.7128, -74.0060));

        moveOn(list, "HS-1001");
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyBottomSheetFragment);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppHost.advance(100);
        RecyclerView items = sheet.findViewById(R.id.rv_order_items);
        // Both items must be ticked: after one tap the confirm button stays disabled, and only
        // after the second can it be pressed.
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).performClick();
        assertFalse(sheet.findViewById(R.id.btn_confirm_items).isEnabled());
        items.getChildAt(1).performClick();
        sheet.findViewById(R.id.btn_confirm_items).performClick();
        waitForStatus(1001, Delivery.Status.PICKED_UP);

        moveOn(list, "HS-1001");
        assertEquals(list.getString(R.string.Please_confirm_order_status_change_to_On_The_Way),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Confirming is expected to take the delivery to ARRIVED, the app status that
        // READY_TO_DELIVER maps to in the status test further on.
        DeliveryJobsTest.tap(R.id.btn_get_offline);
        waitForStatus(1001, Delivery.Status.ARRIVED);

        // The second point is about 2.6 km from the first, which puts the driver at the completion
        // location.
        DataSource.getInstance().updateLocation(new LatLng(40.7306, -73.9866));
        moveOn(list, "HS-1001");
        DeliveryJobsTest.tap(R.id.btn_get_offline);
        assertEquals("$31.50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_amount)).getText().toString());
        DeliveryJobsTest.tap(R.id.btn_confirm);
        // Feedback starts asynchronously after completion, so peek waits without consuming the
        // intent that started takes next.
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent feedback = DeliveryJobsTest.started();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(1001, feedback.getLongExtra("delivery_id", 0));
    }

    @Test
    public void placedCardIsStartedThroughTheAcceptCall() {
        DeliveryListActivity list = DeliveryJobsTest.deliveries();
        // Pending items load on their own; copying the first into the current deliveries and
        // recounting gives the list a card for the PLACED order HS-1003.
        AppHost.waitFor(() -> !driver().getPendingItems().isEmpty());
        driver().getDeliveries().add(driver().getPendingItems().get(0));
        list.updateOrderCount();
        moveOn(list, "HS-1003");
        waitForStatus(1003, Delivery.Status.STARTED);
        // The list window blocks touches while the request runs, so a cleared FLAG_NOT_TOUCHABLE
        // shows the accept call finished and released the screen.
        AppHost.waitFor(() -> (list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        assertEquals(list.getString(R.string.Order_Status_Changed_to_Accepted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusStepsBackToPickedUpThenToAccepted() {
        DeliveryListActivity list = DeliveryJobsTest.deliveries();
        // With switch_status at 0, one tap moves HS-1002 to ARRIVED without any dialog being
        // tapped.
        prefs("switch_status", "0");
        moveOn(list, "HS-1002");
        waitForStatus(1002, Delivery.Status.ARRIVED);

        // Each back tap lowers the status one step, from ARRIVED to PICKED_UP to STARTED; clearing
        // the deliveries and reloading then shows the server also holds STARTED, not just the
        // local copy.
        DeliveryJobsTest.card(list, "HS-1002").findViewById(R.id.iv_order_back).performClick();
        waitForStatus(1002, Delivery.Status.PICKED_UP);
        DeliveryJobsTest.card(list, "HS-1002").findViewById(R.id.iv_order_back).performClick();
        waitForStatus(1002, Delivery.Status.STARTED);
        driver().getDeliveries().clear();
        list.refreshList();
        waitForStatus(1002, Delivery.Status.STARTED);
    }

    /** Cash collected: with proof of delivery on, the proof choice opens; the failed branch is marked so. */
    @Test
    public void cashConfirmedWithProofOpensTheProofChoice() {
        DeliveryListActivity list = DeliveryJobsTest.deliveries();
        prefs("switch_delivery_proof", "1");
        // FAILED_DELIVERY_ENABLED is written to the app's own named preferences file, separate
        // from DeliveryListActivity.sharedpreferences, and turns on the failed branch of the proof
        // choice.
        RuntimeEnvironment.getApplication().getSharedPreferences(list.getString(R.string.Velsalor_Drive), Context.MODE_PRIVATE)
                .edit().putBoolean(SettingsManager.FAILED_DELIVERY_ENABLED, true).apply();
        // cashDialog works on the static mDelivery, so delivery 1002 must be assigned before the
        // dialog opens.
        DeliveryListActivity.mDelivery = driver().getDelivery(1002);
        list.cashDialog(list, AppHost.app(), list.getNewAdapter());
        DeliveryJobsTest.tap(R.id.btn_confirm);
        DeliveryJobsTest.tap(R.id.btn_pod_failed);
        Intent pod = DeliveryJobsTest.started();
        assertEquals(PODActivity.class.getName(), pod.getComponent().getClassName());
        assertEquals("DeliveryListActivityFailed", pod.getStringExtra("from"));
        assertEquals(1002, pod.getLongExtra(PODActivity.EXTRA_DELIVERY_ID, 0));

        // Cancelling the cash dialog starts nothing; started returns null because the PODActivity
        // intent was already consumed above.
        list.cashDialog(list, AppHost.app(), list.getNewAdapter());
        DeliveryJobsTest.tap(R.id.btn_cancel);
        assertNull(DeliveryJobsTest.started());
    }

    @Test
    public void geofenceLevelsAlertPreventOrLetThrough() {
        // A bare activity gives LocationChecker a context to show its dialogs in, apart from the
        // delivery screens.
        Activity screen = Robolectric.setupActivity(Activity.class);
        SettingsManager settings = new SettingsManager(screen);
        // near is 0.001 degrees of latitude, roughly 111 m, from here; far is about 2.6 km away.
        LatLng here = new LatLng(40.7128, -74.0060), far = new LatLng(40.7306, -73.9866), near = new LatLng(40.7138, -74.0060);
        int[] continued = {0};
        View.OnClickListener go = v -> continued[0]++;

        settings.saveGeoFencingLevel("OFF");
        // At OFF the far point is not flagged.
        assertFalse(LocationChecker.Companion.isNotWithinRadius(screen, settings, here, far, true, go));

        settings.saveGeoFencingLevel("PREVENT_OPERATION");
        assertFalse(LocationChecker.Companion.isNotWithinRadius(screen, settings, near, here, true, go));
        // A 0,0 position is not flagged even though far is kilometres away.
        assertFalse(LocationChecker.Companion.isNotWithinRadius(screen, settings, new LatLng(0, 0), far, true, go));
        // When the boolean is true the pickup message is shown; the ALERT_DRIVER case below passes
        // false and gets the customer message.
        assertTrue(LocationChecker.Companion.isNotWithinRadius(screen, settings, here, far, true, go));
        assertEquals(screen.getString(R.string.You_must_be_at_the_pickup_location_to_mark_the_order_as_picked_up_Please_proceed_to_pick),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());

        settings.saveGeoFencingLevel("ALERT_DRIVER");
        assertTrue(LocationChecker.Companion.isNotWithinRadius(screen, settings, here, far, false, go));
        assertEquals(screen.getString(R.string.You_must_be_at_the_customer_location_to_mark_the_order_as_complete),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Under ALERT_DRIVER the listener has not run yet; tapping tv_no in the alert runs it
        // once, so the driver can carry on.
        assertEquals(0, continued[0]);
        DeliveryJobsTest.tap(R.id.tv_no);
        assertEquals(1, continued[0]);
    }

    /** The server's statuses map onto the app's order, back again, and a delivered order leaves the list. */
    @Test
    public void serverStatusesFollowTheAppOrder() {
        // The five server names are listed in the order of the Delivery.Status values, so index i
        // checks both directions; for example, PICKED_UP maps to values()[2] and reversStatus
        // gives PICKED_UP back.
        String[] server = {"PLACED", "STARTED", "PICKED_UP", "READY_TO_DELIVER", "ALREADY_DELIVERED"};
        DeliveryData[] data = new DeliveryData[server.length];
        for (int i = 0; i < server.length; i++) {
            data[i] = new DeliveryData();
            data[i].id = i + 1;
            data[i].orderStatus = server[i];
            Delivery.Status status = data[i].toDelivery().status;
            assertEquals(Delivery.Status.values()[i], status);
            assertEquals(server[i], data[i].reversStatus(status));
        }
        Driver driver = new Driver("7", "11", "Alex");
        // updateDeliveries drops the ALREADY_DELIVERED entry, which has id 5, leaving four of the
        // five.
        driver.updateDeliveries(Arrays.asList(data));
        assertEquals(4, driver.getDeliveries().size());
        assertNull(driver.getDelivery(5));
    }

    /** A start that the backend refuses with no message leaves the list usable. */
    @Test
    public void refusedStartWithNoMessageLeavesTheListUsable() throws Exception {
        DeliveryListActivity list = DeliveryJobsTest.deliveries();
        // Forcing HS-1002 back to PLACED makes the status tap go through the accept-and-start
        // call.
        driver().getDelivery(1002).status = Delivery.Status.PLACED;
        list.updateOrderCount();
        // The MockWebServer is a private field of BackendServer, so reflection reaches it to swap
        // the dispatcher; AppHost.backend is itself the Dispatcher used for every other path.
        Field field = BackendServer.class.getDeclaredField("server");
        field.setAccessible(true);
        MockWebServer server = (MockWebServer) field.get(AppHost.backend);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the accept call gets a body with success false and no message; every other
                // request goes to the normal backend.
                return request.getPath().startsWith("/mobile/accept-and-start-order/")
                        ? new MockResponse().setBody("{\"success\":\"false\"}") : AppHost.backend.dispatch(request);
            }
        });
        try {
            moveOn(list, "HS-1002");
            AppHost.settle();
            // The test passes once the touch block is cleared after the refusal, and finally puts
            // the usual dispatcher back for later tests.
            AppHost.waitFor(() -> (list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        } finally {
            server.setDispatcher(AppHost.backend);
        }
    }

    /** A cash order whose payment method comes in lower case still asks for the cash at completion. */
    @Test
    @SuppressWarnings("unchecked")
    public void lowerCaseCashOrderAsksForTheCash() throws Exception {
        // Reflection reaches the backend's stored orders so HS-1002's payment method can be set to
        // lower case for this test; finally sets it back to CARD.
        Field field = BackendServer.class.getDeclaredField("orders");
        field.setAccessible(true);
        JsonObject order = ((List<JsonObject>) field.get(AppHost.backend)).stream()
                .filter(o -> o.get("orderNumber").getAsString().equals("HS-1002")).findFirst().get();
        order.addProperty("paymentMethod", "cash");
        try {
            DeliveryListActivity list = DeliveryJobsTest.deliveries();
            prefs("switch_status", "0", "switch_delivery_proof", "0");
            new SettingsManager(list).saveGeoFencingLevel("OFF");
            // With geofence OFF, proof off and switch_status at 0, a tap from ARRIVED goes to
            // completion, and finding the amount view shows the lower-case cash order was still
            // asked for its cash.
            driver().getDelivery(1002).status = Delivery.Status.ARRIVED;
            list.updateOrderCount();
            moveOn(list, "HS-1002");
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_amount));
        } finally {
            order.addProperty("paymentMethod", "CARD");
        }
    }
}
