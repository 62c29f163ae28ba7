/*
 * Wires the views of one order card into a MapOrderListAdapter.MyViewHolder and later releases
 * them. The constructor looks up each view by resource id under the inflated card and stores it in
 * the matching holder field. unbind() then clears those same fields. Every id must exist in every
 * card layout the holder is built from, because each lookup is required and fails rather than
 * leaving a field null. The two methods must cover the same set of fields, so a view added on one
 * side needs adding on the other.
 */
package com.velsalor.driver.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velsalor.driver.R;

public class MapOrderListAdapter$MyViewHolder_ViewBinding implements Unbinder {
  /**
   * This is the holder whose fields are filled. It stays set until unbind(), and a null value
   * means the bindings are already cleared.
   */
  private MapOrderListAdapter.MyViewHolder target;

  /**
   * source is the card's root view. All lookups search below it, so it must be the view the holder
   * wraps.
   */
  public MapOrderListAdapter$MyViewHolder_ViewBinding(MapOrderListAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class. The
    // quoted text names the field in that error. A layout lacking any one of these ids therefore
    // fails when the holder is created.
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
    target.tvOrderCash = Utils.findRequiredViewAsType(source, R.id.tv_order_cash, "field 'tvOrderCash'", TextView.class);
    target.llNavigation = Utils.findRequiredViewAsType(source, R.id.ll_navigation, "field 'llNavigation'", LinearLayout.class);
    target.ivOrderBack = Utils.findRequiredViewAsType(source, R.id.iv_order_back, "field 'ivOrderBack'", ImageView.class);
    target.llUpdateStatus = Utils.findRequiredViewAsType(source, R.id.ll_update_status, "field 'llUpdateStatus'", LinearLayout.class);
    target.ivTick = Utils.findRequiredViewAsType(source, R.id.iv_tick, "field 'ivTick'", ImageView.class);
    target.tvNextStatus = Utils.findRequiredViewAsType(source, R.id.tv_next_status, "field 'tvNextStatus'", TextView.class);
    target.tvPickUpTime = Utils.findRequiredViewAsType(source, R.id.tv_pick_up_time, "field 'tvPickUpTime'", TextView.class);
    target.tvPickUpDate = Utils.findRequiredViewAsType(source, R.id.tv_pick_up_date, "field 'tvPickUpDate'", TextView.class);
    target.tvDestinationDate = Utils.findRequiredViewAsType(source, R.id.tv_destination_date, "field 'tvDestinationDate'", TextView.class);
    target.llReady = Utils.findRequiredViewAsType(source, R.id.ll_ready, "field 'llReady'", LinearLayout.class);
    target.ivReady = Utils.findRequiredViewAsType(source, R.id.iv_ready, "field 'ivReady'", ImageView.class);
    target.tvReady = Utils.findRequiredViewAsType(source, R.id.tv_ready, "field 'tvReady'", TextView.class);
  }

  @Override
  public void unbind() {
    MapOrderListAdapter.MyViewHolder target = this.target;
    // Calling unbind() a second time throws instead of silently doing nothing. The reference is
    // cleared first, so the check catches any repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the views; the list below mirrors the
    // constructor one to one.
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
    target.tvOrderCash = null;
    target.llNavigation = null;
    target.ivOrderBack = null;
    target.llUpdateStatus = null;
    target.ivTick = null;
    target.tvNextStatus = null;
    target.tvPickUpTime = null;
    target.tvPickUpDate = null;
    target.tvDestinationDate = null;
    target.llReady = null;
    target.ivReady = null;
    target.tvReady = null;
  }
}
