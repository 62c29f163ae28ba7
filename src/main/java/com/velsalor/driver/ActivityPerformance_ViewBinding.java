/*
 * Assigns eighteen views of an ActivityPerformance layout to the activity's fields by id, and
 * clears all of them again in unbind. Lookups happen once, in the constructor, against a source
 * view that defaults to the window's decor view, so setContentView must have run before the
 * one-argument constructor is used. No listeners are attached, and the binding's only state is the
 * target reference, which unbind nulls to mark the binding as spent.
 */
package com.velsalor.driver;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

public class ActivityPerformance_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and null afterwards.
   */
  private ActivityPerformance target;

  public ActivityPerformance_ViewBinding(ActivityPerformance target) {
    // The decor view is the root of the whole window, so ids anywhere in the activity's content
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityPerformance_ViewBinding(ActivityPerformance target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view is not
    // the requested type, so a layout lacking any of these ids cannot be bound. Several field
    // names differ from their ids, for example last_week takes tv_prev_week and
    // performance_profile_pic takes riv_profile_performance.
    target.text_deliveries = Utils.findRequiredViewAsType(source, R.id.tv_number_of_deliveries, "field 'text_deliveries'", TextView.class);
    target.text_earn = Utils.findRequiredViewAsType(source, R.id.tv_earnings, "field 'text_earn'", TextView.class);
    target.tvDecimal = Utils.findRequiredViewAsType(source, R.id.tv_decimal, "field 'tvDecimal'", TextView.class);
    target.tvHoursWorked = Utils.findRequiredViewAsType(source, R.id.tv_hours_worked, "field 'tvHoursWorked'", TextView.class);
    target.tvHours = Utils.findRequiredViewAsType(source, R.id.tv_hours, "field 'tvHours'", TextView.class);
    target.tvMinWorked = Utils.findRequiredViewAsType(source, R.id.tv_min_worked, "field 'tvMinWorked'", TextView.class);
    target.tvMin = Utils.findRequiredViewAsType(source, R.id.tv_min, "field 'tvMin'", TextView.class);
    target.tvAvgDeliveryTime = Utils.findRequiredViewAsType(source, R.id.tv_avg_delivery_time, "field 'tvAvgDeliveryTime'", TextView.class);
    target.tvAvgDeliveryTimeH = Utils.findRequiredViewAsType(source, R.id.tv_avg_delivery_time_h, "field 'tvAvgDeliveryTimeH'", TextView.class);
    target.tvAvgDeliveryTimeMin = Utils.findRequiredViewAsType(source, R.id.tv_avg_delivery_time_min, "field 'tvAvgDeliveryTimeMin'", TextView.class);
    target.tvAvgDeliveryTimeMinValue = Utils.findRequiredViewAsType(source, R.id.tv_avg_delivery_time_min_value, "field 'tvAvgDeliveryTimeMinValue'", TextView.class);
    // The view with this id must be a RoundedImageView in the layout, not a plain ImageView, or
    // the type check fails.
    target.performance_profile_pic = Utils.findRequiredViewAsType(source, R.id.riv_profile_performance, "field 'performance_profile_pic'", RoundedImageView.class);
    target.today = Utils.findRequiredViewAsType(source, R.id.tv_today, "field 'today'", TextView.class);
    target.this_week = Utils.findRequiredViewAsType(source, R.id.tv_this_week, "field 'this_week'", TextView.class);
    target.this_month = Utils.findRequiredViewAsType(source, R.id.tv_this_month, "field 'this_month'", TextView.class);
    target.last_week = Utils.findRequiredViewAsType(source, R.id.tv_prev_week, "field 'last_week'", TextView.class);
    target.picProgress = Utils.findRequiredViewAsType(source, R.id.progressBar_account, "field 'picProgress'", ProgressBar.class);
    target.clPicProgress = Utils.findRequiredViewAsType(source, R.id.cl_progressBar_account, "field 'clPicProgress'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ActivityPerformance target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before clearing fields makes any later unbind throw the
    // IllegalStateException instead of running again.
    this.target = null;

    // Releasing every view reference lets the view hierarchy be collected even if the activity
    // object outlives it.
    target.text_deliveries = null;
    target.text_earn = null;
    target.tvDecimal = null;
    target.tvHoursWorked = null;
    target.tvHours = null;
    target.tvMinWorked = null;
    target.tvMin = null;
    target.tvAvgDeliveryTime = null;
    target.tvAvgDeliveryTimeH = null;
    target.tvAvgDeliveryTimeMin = null;
    target.tvAvgDeliveryTimeMinValue = null;
    target.performance_profile_pic = null;
    target.today = null;
    target.this_week = null;
    target.this_month = null;
    target.last_week = null;
    target.picProgress = null;
    target.clPicProgress = null;
  }
}
