/*
 * Drives the delivery list, order details and the contact and navigation dialogs under
 * Robolectric, then asserts on the views, the clipboard and the intents the app starts. The static
 * helpers work as a set. deliveries returns the list once delivery 1002 is loaded. card scrolls
 * until an order's card is bound. tap clicks a view in the newest dialog. started takes the next
 * recorded activity start. DeliveryStatusFlowTest calls these same helpers.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.util.CounterBroadCastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 8 (current deliveries), 11 (order details), 12 (call or text) and 13 (navigate). */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest extends AppHost {

    /** Signs in, starts the shift and waits for the list; returns it. */
    static DeliveryListActivity deliveries() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        // Ready only when delivery 1002 is in the driver's data and the view holding the refresh
        // control exists; AppHost's clock is then advanced 100 ms before the list is returned.
        AppHost.waitFor(() -> DataSource.getInstance().getDriver().getDelivery(1002) != null
                && ((SwipeRefreshLayout) list.findViewById(R.id.refresh)) != null);
        AppHost.advance(100);
        return list;
    }

    /** The card of an order, scrolled into view. */
    static View card(DeliveryListActivity list, String number) {
        RecyclerView rv = list.findViewById(R.id.order_list);
        // A RecyclerView only has child views for rows on screen, so each position is scrolled to
        // and the attached children are searched; the first child whose order number text equals
        // the given number exactly is returned.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            AppHost.advance(50);
            for (int c = 0; c < rv.getChildCount(); c++) {
                View child = rv.getChildAt(c);
                if (number.equals(((TextView) child.findViewById(R.id.tv_order_number)).getText().toString())) return child;
            }
        }
        // Reached when every position was visited without a match, which includes an adapter with
        // no items.
        throw new AssertionError("no card " + number);
    }

    static void tap(int id) {
        // Acts on whichever dialog opened last, so the caller must have just opened the dialog
        // holding the id; AppHost.idle then runs the work the click queued.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHost.idle();
    }

    static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start,
        // and null means nothing was started since the previous call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void currentDeliveriesLoadRefreshAndShowBadges() {
        DeliveryListActivity list = deliveries();
        assertTrue(AppHost.texts(list).contains("HS-1001"));
        card(list, "HS-1002");
        // The expected badge is built from the driver's own count; for example, three current
        // deliveries give the text (3).
        int current = DataSource.getInstance().getDriver().getDeliveries().size();
        assertEquals("(" + current + ")", ((Button) list.findViewById(R.id.button_current_orders_number)).getText().toString());
        assertEquals("(1)", ((Button) list.findViewById(R.id.button_pending_orders_number)).getText().toString());
        // The count that a broadcast brings is shown until the list reload that it starts answers.
        List<String> shown = new ArrayList<>();
        ((Button) list.findViewById(R.id.button_current_orders_number)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) {}
        });
        // The watcher records each text the badge receives, so the (5) carried by the broadcast is
        // caught even after the reload writes the real count back.
        CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder(AppHost.app().getCurrentActivity(), 5);
        AppHost.waitFor(() -> shown.contains("(5)"));

        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh);
        refresh.setRefreshing(true);
        // Clearing the stored deliveries first means the final size check proves onRefresh fetched
        // them again rather than keeping the old list; waitFor polls until the spinner is switched
        // off.
        DataSource.getInstance().getDriver().getDeliveries().clear();
        list.onRefresh();
        AppHost.waitFor(() -> !refresh.isRefreshing());
        assertEquals(current, DataSource.getInstance().getDriver().getDeliveries().size());
    }

    @Test
    public void offlineTheStoredListIsShown() {
        deliveries();
        // With the in-memory list emptied and no active network, HS-1001 can only come from the
        // stored copy that checkForOldData and the newly launched list read.
        DataSource.getInstance().getDriver().getDeliveries().clear();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        AppHost.app().checkForOldData();
        DeliveryListActivity offline = AppHost.launch(DeliveryListActivity.class, new Intent());
        AppHost.advance(100);
        assertTrue(AppHost.texts(offline).contains("HS-1001"));
    }

    @Test
    public void orderDetailsShowItemsAndCopyOnTap() {
        DeliveryListActivity list = deliveries();
        card(list, "HS-1001").performClick();
        Activity order = AppHost.next();
        // The test waits for both item rows of HS-1001 before reading the texts, so it never
        // checks a half-filled layout.
        AppHost.waitFor(() -> ((ViewGroup) order.findViewById(R.id.list_layout)).getChildCount() == 2);
        assertTrue(AppHost.texts(order).contains("Beef noodles"));
        assertTrue(AppHost.texts(order).contains("Spring rolls"));
        ClipboardManager clipboard = (ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the instructions puts them on the clipboard, and tapping the second item row
        // then replaces the clip with text that contains that item's name.
        order.findViewById(R.id.order_ins_detail).performClick();
        assertEquals("Ring twice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((ViewGroup) order.findViewById(R.id.list_layout)).getChildAt(1).performClick();
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Spring rolls"));
    }

    @Test
    public void callAndTextCarryTheRightNumbers() {
        DeliveryListActivity list = deliveries();
        // The contact dialog is opened afresh from card HS-1002 before each choice, because tap
        // only acts on the newest dialog.
        card(list, "HS-1002").findViewById(R.id.ll_call).performClick();
        tap(R.id.cl_call_customer);
        // getSchemeSpecificPart drops the URI scheme, so only the number that would be dialled is
        // compared.
        assertEquals("+15550302", started().getData().getSchemeSpecificPart());
        card(list, "HS-1002").findViewById(R.id.ll_call).performClick();
        tap(R.id.cl_call_pickup);
        assertEquals("+15550202", started().getData().getSchemeSpecificPart());
        card(list, "HS-1002").findViewById(R.id.ll_call).performClick();
        tap(R.id.cl_text_customer);
        Intent sms = started();
        // Texting is expected as ACTION_SENDTO with an smsto URI that holds the customer's number,
        // not as a dial intent.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+15550302", sms.getData().toString());

        // Support is reached from the routing icon on the list itself, not from any card.
        list.findViewById(R.id.iv_routing).performClick();
        tap(R.id.ll_call_support);
        assertEquals("+15550100", started().getData().getSchemeSpecificPart());
    }

    @Test
    public void navigateOpensTheChosenAppOrItsStorePage() {
        DeliveryListActivity list = deliveries();
        card(list, "HS-1002").findViewById(R.id.ll_navigation).performClick();
        // With no other navigation preference set, the maps package is targeted and the
        // destination goes through Uri.encode, so spaces become %20.
        tap(R.id.cl_navigation_to_customer);
        Intent maps = started();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals("google.navigation:q=" + Uri.encode("5 Lake View"), maps.getData().toString());

        DeliveryListActivity.sharedpreferences.edit().putString("waze_status", "1").apply();
        card(list, "HS-1002").findViewById(R.id.ll_navigation).performClick();
        tap(R.id.cl_navigate_to_pick_up);
        assertEquals("waze://?q=" + Uri.encode("3 Market Square") + "&navigate=yes", started().getData().toString());

        DeliveryListActivity.sharedpreferences.edit().putString("waze_status", "0").putString("yandex_status", "1").apply();
        card(list, "HS-1002").findViewById(R.id.ll_navigation).performClick();
        tap(R.id.cl_navigate_to_pick_up);
        assertEquals("market://details?id=ru.yandex.yandexnavi", started().getData().toString());
    }

    /** Job 11: an order opened from the completed list before the driver is loaded goes back to the list. */
    @Test
    public void finishedOrderWithNoDriverGoesBackToTheList() {
        // Once the driver is released, nothing is loaded, so an OrderActivity opened from the
        // finished-orders list for delivery 1004 finishes itself and starts DeliveryListActivity.
        DataSource.getInstance().releaseDriver(AppHost.app());
        OrderActivity order = AppHost.launch(OrderActivity.class, new Intent()
                .putExtra(OrderActivity.FROM, "ActivityFinishedOrders").putExtra(OrderActivity.EXTRA_DELIVERY_ID, 1004L));
        assertTrue(order.isFinishing());
        assertEquals(DeliveryListActivity.class.getName(), started().getComponent().getClassName());
    }
}
