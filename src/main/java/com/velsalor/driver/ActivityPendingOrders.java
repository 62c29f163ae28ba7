/*
 * Shows the orders offered to the driver, from the driver's pending items. The screen draws the
 * cached items at once, then reloads them from the server on each resume and on pull to refresh.
 * PendingDeliveryItemEvent redraws them while the screen is visible. Accept or reject goes through
 * answerOrder; a successful answer removes the order locally and redraws. showItems is the one
 * place that refreshes the list, the empty view and the drawer counters together.
 */
package com.velsalor.driver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.Driver;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.Function;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders offered to the driver and not accepted yet, each with accept and reject. The list is
 * the driver's pending items, reloaded on resume and on pull to refresh.
 */
public class ActivityPendingOrders extends MyBaseActivity {

    private DataSource mDataSource;
    private DrawerMenuHelper drawerMenu;
    private SwipeRefreshLayout mRefreshView;
    private View mEmptyView;
    private View clProgress;
    /**
     * Holds its own copy of the list; showItems replaces it whole.
     */
    private final PendingOrderAdapter mAdapter = new PendingOrderAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataSource = DataSource.getInstance();
        setContentView(R.layout.activity_pending_orders);
        clProgress = findViewById(R.id.cl_progress);
        // Must exist before showItems runs at the end of onCreate, since showItems refreshes the
        // drawer counters.
        drawerMenu = new DrawerMenuHelper(this, R.string.Waiting_Orders, findViewById(R.id.layout_activity_pending_orders), clProgress);

        mEmptyView = findViewById(R.id.empty_view);
        mRefreshView = findViewById(R.id.refresh);
        // Pull to refresh and onResume both go through refreshList.
        mRefreshView.setOnRefreshListener(this::refreshList);
        RecyclerView list = findViewById(R.id.order_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        // Shows the pending items the driver already holds before the server refresh from onResume
        // answers.
        showItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so item events redraw the list only while
        // the screen is visible; onResume reloads from the server after this.
        mDataSource.eventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onStop() {
        mDataSource.eventBus.unregister(this);
        super.onStop();
    }

    /**
     * Any pending items event redraws from the driver's current list; the event's own contents are
     * not read.
     */
    @Subscribe
    public void pendingItemsUpdate(PendingDeliveryItemEvent event) {
        showItems();
    }

    private void showItems() {
        Driver driver = mDataSource.getDriver();
        // With no driver the list is emptied. The empty view follows the adapter's count, and the
        // drawer badges are refreshed from the same driver data, so list and counters agree.
        mAdapter.setItems(driver != null ? driver.getPendingItems() : new ArrayList<>());
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        drawerMenu.updateCounters();
    }

    /**
     * Asks the server for the waiting orders and keeps them as the driver's pending items.
     */
    private void refreshList() {
        Driver driver = mDataSource.getDriver();
        // Without a driver or a network, the spinner a pull may have started is stopped and the
        // current list stays.
        if (driver == null || !Function.isNetworkAvailable(this)) {
            mRefreshView.setRefreshing(false);
            return;
        }
        mMyApp.getService().newDeliveryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<DeliveryResponse>(this) {
                    @Override
                    public void onNext(@NonNull DeliveryResponse resp) {
                        mRefreshView.setRefreshing(false);
                        // Only a successful reply that carries a deliveries list changes the
                        // pending items; any other reply just stops the spinner and keeps the old
                        // list.
                        if (resp.isSuccessful() && resp.deliveries != null) {
                            driver.updatePendingItems(resp.deliveries, ActivityPendingOrders.this, mMyApp.getService(), driver);
                            showItems();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable err) {
                        super.onError(err);
                        mRefreshView.setRefreshing(false);
                    }
                });
    }

    /**
     * Accepts or rejects one order for this driver. On success the order leaves the pending
     * items; with none left the notifications and the order sound stop.
     */
    private void answerOrder(long orderId, boolean accept) {
        if (!Function.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.Please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        BodyDataOrder bodyDataOrder = new BodyDataOrder();
        // The carrier id goes to the server as a number parsed from the driver's id string.
        bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
        // Reset to 0 before the request, whatever its outcome.
        LoginSignupActivity.flag_popup = 0;
        clProgress.setVisibility(View.VISIBLE);
        (accept ? mMyApp.getService().acceptOrder(orderId, bodyDataOrder) : mMyApp.getService().rejectOrder(orderId, bodyDataOrder))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<StandardResponse>(this) {
                    @Override
                    public void onNext(@NonNull StandardResponse resp) {
                        clProgress.setVisibility(View.GONE);
                        // A refused answer keeps the order in the list and shows the server's
                        // text.
                        if (!resp.isSuccessful()) {
                            Toast.makeText(ActivityPendingOrders.this, resp.response, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only accepting shows a toast; a rejected order simply leaves the list.
                        if (accept) {
                            Toast.makeText(ActivityPendingOrders.this, R.string.Order_Status_Changed_to_Accepted, Toast.LENGTH_SHORT).show();
                        }
                        // The item is removed locally by id instead of reloading the list.
                        // Cancelling notifications only when none are left keeps the order alerts
                        // while other offers still wait.
                        mDataSource.getDriver().removePendingItem(orderId);
                        if (mDataSource.getDriver().getPendingItems().isEmpty()) {
                            FuseLocationUpdatesService.cancelAllNotifications(ActivityPendingOrders.this);
                        }
                        showItems();
                    }

                    @Override
                    public void onError(@NonNull Throwable err) {
                        super.onError(err);
                        clProgress.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer was already
        // closed.
        if (!drawerMenu.closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    private class PendingOrderAdapter extends RecyclerView.Adapter<PendingOrderAdapter.ViewHolder> {
        private final List<Delivery> mItems = new ArrayList<>();

        /**
         * Copies the items into the adapter's own list, so changes to the driver's list show only
         * after the next setItems.
         */
        void setItems(List<Delivery> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pending_order, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Delivery item = mItems.get(position);
            holder.tvOrderNumber.setText(getString(R.string.Order_ID_colon) + " " + item.invoiceNumber);
            holder.tvPickUpName.setText(item.pickUp.name);
            holder.tvPickUpAddress.setText(item.pickUp.address);
            holder.tvDeliveryName.setText(item.dropOff.name);
            holder.tvDeliveryAddress.setText(item.dropOff.address);
            // The expected date and time are joined with one space before conversion with the two
            // patterns given.
            holder.tvDestinationTime.setText(Function.utcToLocalDate(item.expectedDeliveryDate + " " + item.expectedDeliveryTime,
                    "dd MMMM hh:mm a", "yyyy-MM-dd HH:mm"));
            // Listeners are set again on every bind, so a reused row always answers for the item
            // it now shows.
            holder.btnAccept.setOnClickListener(v -> answerOrder(item.id, true));
            holder.btnReject.setOnClickListener(v -> answerOrder(item.id, false));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvOrderNumber, tvPickUpName, tvPickUpAddress, tvDeliveryName, tvDeliveryAddress, tvDestinationTime;
            final Button btnAccept, btnReject;

            ViewHolder(View view) {
                super(view);
                tvOrderNumber = view.findViewById(R.id.tv_order_number);
                tvPickUpName = view.findViewById(R.id.tv_pick_up_name);
                tvPickUpAddress = view.findViewById(R.id.tv_pick_up_address);
                tvDeliveryName = view.findViewById(R.id.tv_destination_name);
                tvDeliveryAddress = view.findViewById(R.id.tv_destination_address);
                tvDestinationTime = view.findViewById(R.id.tv_destination_time);
                btnAccept = view.findViewById(R.id.btn_accept);
                btnReject = view.findViewById(R.id.btn_reject);
            }
        }
    }
}
