/*
 * Binds the views of an AccountActivityProfile layout to the activity's fields, wires the shift
 * button's click to processStartButton, and undoes both in unbind. The constructors look up each
 * view by id in a source view, which defaults to the window's decor view, so the activity's
 * content must already be set when a binding is made. The binding's only state is the target and
 * the shift button view, and unbind may succeed only once.
 */
package com.velsalor.driver;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountActivityProfile_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected and rejected.
   */
  private AccountActivityProfile target;

  /**
   * Kept so unbind can still detach the click listener after the target's own field has been
   * cleared.
   */
  private View shiftButtonView;

  public AccountActivityProfile_ViewBinding(AccountActivityProfile target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountActivityProfile_ViewBinding(final AccountActivityProfile target, View source) {
    this.target = target;

    View view;
    target.im = Utils.findRequiredViewAsType(source, R.id.account_photo, "field 'im'", ImageView.class);
    target.clProgress = Utils.findRequiredViewAsType(source, R.id.cl_progress, "field 'clProgress'", ConstraintLayout.class);
    target.clProgressImage = Utils.findRequiredViewAsType(source, R.id.cl_progress_image, "field 'clProgressImage'", ConstraintLayout.class);
    target.driverName = Utils.findRequiredViewAsType(source, R.id.driver_name, "field 'driverName'", TextView.class);
    target.ivWaiting = Utils.findRequiredViewAsType(source, R.id.ivWaiting, "field 'ivWaiting'", ImageView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
    target.ivAlarm = Utils.findRequiredViewAsType(source, R.id.ivAlarm, "field 'ivAlarm'", ImageView.class);
    // Looked up as a plain View first so the same reference can be cast into the field, hold the
    // listener, and be kept for unbind.
    view = Utils.findRequiredView(source, R.id.shift_button, "field 'shift_button' and method 'processStartButton'");
    target.shift_button = Utils.castView(view, R.id.shift_button, "field 'shift_button'", TextView.class);
    shiftButtonView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of clicks does not run
    // processStartButton several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.processStartButton(v);
      }
    });
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    target.tv_company_name = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tv_company_name'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountActivityProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.im = null;
    target.clProgress = null;
    target.clProgressImage = null;
    target.driverName = null;
    target.ivWaiting = null;
    target.ivCheck = null;
    target.ivAlarm = null;
    target.shift_button = null;
    target.tvInfo = null;
    target.tv_company_name = null;

    // Clearing the listener drops the anonymous class's hold on the target activity, which would
    // otherwise stay reachable through the button.
    shiftButtonView.setOnClickListener(null);
    shiftButtonView = null;
  }
}
