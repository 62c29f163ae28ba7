/*
 * Rebuilds the delivery list from the Gson-encoded "deliveryData" extra and turns each
 * DeliveryData into a Delivery, dropping completed ones. One list feeds both a horizontal card
 * adapter, with route numbers, and a MapHelper tied to the same RecyclerView. The helper lives
 * from onCreate until it is released in onDestroy.
 */
package com.velsalor.driver;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.velsalor.driver.adapter.MapOrderListAdapter;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.pendingactivityhelpers.MapHelper;
import com.velsalor.driver.service.DeliveryData;
import com.velsalor.driver.service.DeliveryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the current deliveries with their cards below it. The "deliveryData" extra holds the
 * delivery list response as JSON; completed deliveries are left out.
 */
public class OrderTrackingMapActivity extends MyBaseActivity {

    /**
     * These fields are filled by ButterKnife.bind(this) in onCreate; of them, only rvOrder is read
     * in this class.
     */
    TextView tvOrderNumber;
    TextView tvDestinationTime;
    TextView tvPickUpName;
    TextView tvPickUpAddress;
    TextView tvDeliveryName;
    TextView tvDeliveryAddress;
    LinearLayout llCall;
    CardView clMain;
    TextView tvStatus;
    TextView tvOrder;
    LinearLayout llNavigation;
    TextView tvPickUpTime;
    TextView tvPickUpDate;
    TextView tvDestinationDate;
    ConstraintLayout clPickup;
    ConstraintLayout clDestination;
    RecyclerView rvOrder;

    /**
     * Created in onCreate and released in onDestroy.
     */
    private MapHelper mapHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracking_map);
        ButterKnife.bind(this);
        DrawerMenuHelper.setupActionBar(this, R.string.Current_Orders);

        ArrayList<Delivery> deliveries = new ArrayList<>();
        // Gson returns null for a null string, so a missing extra leads to an empty list rather
        // than a crash.
        DeliveryResponse response = new Gson().fromJson(getIntent().getStringExtra("deliveryData"), DeliveryResponse.class);
        if (response != null && response.deliveries != null) {
            for (DeliveryData deliveryData : response.deliveries) {
                Delivery delivery = deliveryData.toDelivery();
                // For example, three deliveries of which the first is completed give two cards,
                // numbered 1 and 2.
                if (delivery.status != Delivery.Status.COMPLETED) {
                    deliveries.add(delivery);
                }
            }
        }
        // The cards are in route order, so the route number of a card is its position plus one.
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < deliveries.size(); i++) {
            numbers.add(i + 1);
        }

        // The horizontal manager lets the cards scroll sideways under the map.
        rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvOrder.setAdapter(new MapOrderListAdapter(this, deliveries, numbers));
        // MapHelper gets the same deliveries list object that the adapter holds.
        mapHelper = new MapHelper(this, rvOrder);
        mapHelper.setItems(deliveries);
    }

    @Override
    protected void onDestroy() {
        // The helper is released before super.onDestroy, while the activity is still usable.
        mapHelper.release();
        super.onDestroy();
    }
}
