/*
 * Assigns 17 OrderTrackingMapActivity fields from views found by id under a root view, with no
 * click bindings. Each lookup is required: a missing id or a wrong view type stops the constructor
 * with an error that names the field. unbind nulls the same 17 fields and may run only once, since
 * the cleared target marks the binding as spent.
 */
package com.velsalor.driver;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OrderTrackingMapActivity_ViewBinding implements Unbinder {
    private OrderTrackingMapActivity target;

    public OrderTrackingMapActivity_ViewBinding(OrderTrackingMapActivity target) {
        // Searches from the window's decor view, so the activity's layout must already be set
        // before this binding is created.
        this(target, target.getWindow().getDecorView());
    }

    public OrderTrackingMapActivity_ViewBinding(OrderTrackingMapActivity target, View source) {
        this.target = target;
        // If a lookup fails partway through, the fields assigned before it keep their views.
        target.tvOrderNumber = Utils.findRequiredViewAsType(source, R.id.tv_order_number, "field 'tvOrderNumber'", TextView.class);
        target.tvDestinationTime = Utils.findRequiredViewAsType(source, R.id.tv_destination_time, "field 'tvDestinationTime'", TextView.class);
        target.tvPickUpName = Utils.findRequiredViewAsType(source, R.id.tv_pick_up_name, "field 'tvPickUpName'", TextView.class);
        target.tvPickUpAddress = Utils.findRequiredViewAsType(source, R.id.tv_pick_up_address, "field 'tvPickUpAddress'", TextView.class);
        target.tvDeliveryName = Utils.findRequiredViewAsType(source, R.id.tv_destination_name, "field 'tvDeliveryName'", TextView.class);
        target.tvDeliveryAddress = Utils.findRequiredViewAsType(source, R.id.tv_destination_address, "field 'tvDeliveryAddress'", TextView.class);
        target.llCall = Utils.findRequiredViewAsType(source, R.id.ll_call, "field 'llCall'", LinearLayout.class);
        target.clMain = Utils.findRequiredViewAsType(source, R.id.cl_main, "field 'clMain'", CardView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
        target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
        target.llNavigation = Utils.findRequiredViewAsType(source, R.id.ll_navigation, "field 'llNavigation'", LinearLayout.class);
        target.tvPickUpTime = Utils.findRequiredViewAsType(source, R.id.tv_pick_up_time, "field 'tvPickUpTime'", TextView.class);
        target.tvPickUpDate = Utils.findRequiredViewAsType(source, R.id.tv_pick_up_date, "field 'tvPickUpDate'", TextView.class);
        target.tvDestinationDate = Utils.findRequiredViewAsType(source, R.id.tv_destination_date, "field 'tvDestinationDate'", TextView.class);
        target.clPickup = Utils.findRequiredViewAsType(source, R.id.cl_pickup, "field 'clPickup'", ConstraintLayout.class);
        target.clDestination = Utils.findRequiredViewAsType(source, R.id.cl_destination, "field 'clDestination'", ConstraintLayout.class);
        target.rvOrder = Utils.findRequiredViewAsType(source, R.id.rv_order, "field 'rvOrder'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        OrderTrackingMapActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the views so the guard above rejects any later call. The
        // local copy still reaches the activity.
        this.target = null;

        target.tvOrderNumber = null;
        target.tvDestinationTime = null;
        target.tvPickUpName = null;
        target.tvPickUpAddress = null;
        target.tvDeliveryName = null;
        target.tvDeliveryAddress = null;
        target.llCall = null;
        target.clMain = null;
        target.tvStatus = null;
        target.tvOrder = null;
        target.llNavigation = null;
        target.tvPickUpTime = null;
        target.tvPickUpDate = null;
        target.tvDestinationDate = null;
        target.clPickup = null;
        target.clDestination = null;
        target.rvOrder = null;
    }
}
