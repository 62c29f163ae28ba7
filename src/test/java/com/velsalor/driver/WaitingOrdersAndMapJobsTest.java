/*
 * Drives the delivery list screen as a signed-in driver against the test backend, covering the
 * route tools, the map of the deliveries, the waiting orders and the completed orders. Each test
 * starts a shift with AppHost.startShift, clicks views by id and takes each newly started screen
 * from AppHost.next. Because the backend answers asynchronously, the tests wait on conditions with
 * AppHost.waitFor rather than asserting at once. Three results are read from where the app leaves
 * them: dialog outcomes from the latest dialog's tv_msg, map markers from GoogleMap's private
 * markers field, and backend traffic from the MockWebServer held privately inside BackendServer.
 * The last test depends on call order: the recorded-request queue is drained before the event is
 * posted, so only requests made after that point are counted.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velsalor.backend.BackendServer;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.event.PendingDeliveryItemEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Jobs 14 (route tools), 15 (map of the deliveries), 16 (waiting orders) and 23 (completed orders). */
@RunWith(RobolectricTestRunner.class)
public class WaitingOrdersAndMapJobsTest extends AppHost {

    /**
     * Each route tool goes through routeTool, which confirms the tool's dialog; a result dialog
     * then reports that the tool finished, and message() reads that text.
     */
    @Test
    public void routeToolsPickUpAllOptimiseNotifyAndCallSupport() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        // Delivery 1001 must be in the driver's data before any tool runs, because the pickup
        // check below reads its status.
        AppHost.waitFor(() -> driver().getDelivery(1001) != null);

        routeTool(list, R.id.ll_pick_up_all_orders);
        AppHost.waitFor(() -> message().endsWith("orders picked up"));
        // The result dialog is closed through its btn_get_offline button before the driver's data
        // is checked for the pickup.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_offline).performClick();
        AppHost.waitFor(() -> driver().getDelivery(1001).status == Delivery.Status.PICKED_UP);

        routeTool(list, R.id.ll_optimize_route);
        AppHost.waitFor(() -> message().equals("Route optimised"));
        routeTool(list, R.id.ll_notify_customers);
        AppHost.waitFor(() -> message().startsWith("Tracking page sent to"));

        list.findViewById(R.id.iv_routing).performClick();
        // Calling support starts a dial intent, not a call. The application shadow's
        // getNextStartedActivity catches that intent, and the plus sign of the number appears as
        // %2B in the tel URI's data string.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_call_support).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:%2B15550100", dial.getDataString());
    }

    @Test
    public void mapShowsTheDeliveriesAndSnapsThroughTheCards() throws Exception {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(() -> driver().getDelivery(1002) != null);
        list.findViewById(R.id.fab_map).performClick();
        OrderTrackingMapActivity map = (OrderTrackingMapActivity) AppHost.next();

        // getMapAsync hands the map over later from a callback, so a one-element array carries it
        // out of the lambda.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> shown[0] = m);
        // Markers are added only after the map is ready, so the wait covers both the map and a
        // non-empty marker list.
        AppHost.waitFor(() -> shown[0] != null && !markers(shown[0]).isEmpty());
        List<LatLng> at = new ArrayList<>();
        for (Marker marker : markers(shown[0])) at.add(marker.getPosition());
        assertTrue(at.contains(new LatLng(40.7306, -73.9866)));   // HS-1001's drop-off
        assertTrue(at.contains(new LatLng(40.7211, -73.9990)));   // HS-1002's pickup

        RecyclerView cards = map.findViewById(R.id.rv_order);
        int count = cards.getAdapter().getItemCount();
        // The card strip holds exactly one card per delivery of the driver.
        assertEquals(driver().getDeliveries().size(), count);
        TextView index = map.findViewById(R.id.tv_order_index);
        // With N deliveries the index starts as "1 of N"; after a snap to the second card it reads
        // "2 of N".
        AppHost.waitFor(() -> index.getText().toString().equals("1 of " + count));
        // A swipe to the left: the finger drags the cards, then flings them.
        cards.scrollBy(cards.getWidth() / 3, 0);
        // The fling that follows the drag lets the strip settle on the next card, and the index
        // then reports that card.
        cards.fling(8000, 0);
        AppHost.waitFor(() -> index.getText().toString().equals("2 of " + count));
    }

    @Test
    public void waitingOrdersAcceptAndReject() {
        // openWaiting opens the waiting orders from the list's clWaitingOrder row.
        ActivityPendingOrders waiting = openWaiting(AppHost.startShift(ALEX, ALEX_PW));
        AppHost.waitFor(() -> row(waiting) != null);
        // Accepting Alex's first waiting order moves order 1003 into the backend's assigned list
        // and leaves the driver's pending items empty.
        row(waiting).findViewById(R.id.btn_accept).performClick();
        AppHost.waitFor(() -> waiting.getString(R.string.Order_Status_Changed_to_Accepted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ids(AppHost.app().getService().assignedDeliveryList().blockingFirst().deliveries).contains(1003L));
        assertTrue(driver().getPendingItems().isEmpty());

        // Sam signs in within the same app process. Rejecting his first waiting order (1005)
        // leaves his list empty and removes the order from the backend's new list.
        ActivityPendingOrders samWaiting = openWaiting(AppHost.startShift(SAM, SAM_PW));
        AppHost.waitFor(() -> row(samWaiting) != null);
        row(samWaiting).findViewById(R.id.btn_reject).performClick();
        AppHost.waitFor(() -> samWaiting.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(ids(AppHost.app().getService().newDeliveryList().blockingFirst().deliveries).contains(1005L));
    }

    @Test
    public void completedOrdersTodayAndYesterdayOpenDetails() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        list.findViewById(R.id.clCompleteOrder).performClick();
        ActivitFinshedOrders done = (ActivitFinshedOrders) AppHost.next();
        // Each tab label ends with its count in parentheses: the backend holds one order completed
        // yesterday and none today.
        AppHost.waitFor(() -> done.yesterday.getText().toString().endsWith("(1)"));
        assertTrue(done.today.getText().toString().endsWith("(0)"));

        done.yesterday.performClick();
        RecyclerView orders = done.findViewById(R.id.order_list);
        // idle lets the list lay out after the tab switch, so the first card exists when it is
        // read.
        AppHost.idle();
        View card = orders.getChildAt(0);
        assertEquals("#HS-1004", ((TextView) card.findViewById(R.id.order_number)).getText().toString());
        // Opening the card shows the order's details, whose texts include the item Dumplings once
        // they have loaded.
        card.performClick();
        OrderActivity details = (OrderActivity) AppHost.next();
        AppHost.waitFor(() -> AppHost.texts(details).contains("Dumplings"));
    }

        /** Opens the route tools from the list's routing icon, picks one and confirms it. */
    private static void routeTool(DeliveryListActivity list, int tool) {
        list.findViewById(R.id.iv_routing).performClick();
        ShadowDialog.getLatestDialog().findViewById(tool).performClick();
        // The latest dialog is now the tool's confirmation, which is accepted through its
        // btn_get_offline button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_offline).performClick();
    }

    /**
     * Returns the text of the latest dialog's tv_msg. It returns an empty string while no dialog
     * is showing or the dialog has no such view, so waitFor conditions can call endsWith or equals
     * without a null check.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_msg);
        return text == null ? "" : text.getText().toString();
    }

    private static ActivityPendingOrders openWaiting(DeliveryListActivity list) {
        list.findViewById(R.id.clWaitingOrder).performClick();
        return (ActivityPendingOrders) AppHost.next();
    }

    /**
     * Returns the first laid-out row of the waiting list, or null until the adapter has placed
     * one; the tests wait on that null.
     */
    private static View row(ActivityPendingOrders waiting) {
        return ((RecyclerView) waiting.findViewById(R.id.order_list)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        try {
            Field field = GoogleMap.class.getDeclaredField("markers");
            field.setAccessible(true);
            return (List<Marker>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Job 17 on the completed orders: a waiting order that comes in with auto-accept on is accepted once. */
    @Test
    public void completedOrdersAutoAcceptAWaitingOrderOnce() throws Exception {
        ((AccountActivityProfile) AppHost.signIn(ALEX, ALEX_PW)).processStartButton(null);
        // settle lets the shift start triggered by processStartButton(null) finish before the
        // completed orders screen opens.
        AppHost.settle();
        AppHost.launch(ActivitFinshedOrders.class, new Intent());
        AppHost.settle();
        // Storing "1" under auto_accept_status turns auto-accept on; commit writes it at once, so
        // the setting is already in place when the event below is handled.
        prefs().edit().putString("auto_accept_status", "1").commit();
        // flag_popup is static, so a value left by an earlier test would carry over; it is set to
        // 0 before the event.
        LoginSignupActivity.flag_popup = 0;
        // This call drains the requests recorded so far, so the count after the event covers only
        // requests sent because of it.
        acceptsOf(1099);
        // An order that the backend has taken back meanwhile, so its accept is refused and the seed stays as it is.
        DataSource.getInstance().eventBus.post(new PendingDeliveryItemEvent(new Delivery.Builder().setId(1099).build()));
        AppHost.settle();
        // Exactly one accept request for order 1099 reaches the backend, although that accept is
        // refused and the order stays waiting.
        assertEquals(1, acceptsOf(1099));
    }

    /** The accepts of an order that the backend received since the last look. */
    private static int acceptsOf(long order) throws Exception {
        // The MockWebServer sits in BackendServer's private server field and is reached by
        // reflection.
        Field field = BackendServer.class.getDeclaredField("server");
        field.setAccessible(true);
        MockWebServer server = (MockWebServer) field.get(AppHost.backend);
        int count = 0;
        // takeRequest with a zero timeout returns null once the queue is empty, so this loop
        // drains every recorded request. Only requests whose path is this order's accept are
        // counted; all the others are consumed as well and are gone for later calls.
        for (RecordedRequest r; (r = server.takeRequest(0, TimeUnit.MILLISECONDS)) != null; ) {
            if (r.getPath().equals("/mobile/accept-and-start-order/" + order)) count++;
        }
        return count;
    }
}
