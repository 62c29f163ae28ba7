/*
 * The sheet's adapter reports how many items are ticked. The confirm button follows that count,
 * and is enabled only when the count equals the number of items.
 */
package com.velsalor.driver.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velsalor.driver.R;
import com.velsalor.driver.adapter.OrderItemListAdapter;
import com.velsalor.driver.model.orderdetail.OrderItem;

import java.util.List;

/**
 * Pick-up check: lists the order's items, and its confirm button is enabled only once every item
 * is ticked. Confirm closes the sheet and runs onConfirm.
 */
public class MyBottomSheetFragment extends BottomSheetDialog {

    public MyBottomSheetFragment(Context context, List<OrderItem> orderItems, View.OnClickListener onConfirm) {
        super(context);
        setContentView(R.layout.bottom_sheet_pickup_items);

        Button btnConfirm = findViewById(R.id.btn_confirm_items);
        RecyclerView rvItems = findViewById(R.id.rv_order_items);
        OrderItemListAdapter adapter = new OrderItemListAdapter(context, orderItems);
        // For example, with three items, ticking two leaves the button disabled, and ticking the
        // third enables it.
        adapter.setOrderItemSelectedListener(count -> btnConfirm.setEnabled(count == orderItems.size()));
        rvItems.setLayoutManager(new LinearLayoutManager(context));
        rvItems.setAdapter(adapter);

        // The button starts disabled until the adapter reports a full count.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(view -> {
            // The sheet is dismissed before onConfirm runs, so the callback never sees it open.
            dismiss();
            onConfirm.onClick(view);
        });
    }
}
