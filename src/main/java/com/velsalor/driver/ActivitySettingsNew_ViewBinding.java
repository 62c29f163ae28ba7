/*
 * Binds a progress bar and three status images of an ActivitySettingsNew layout to the activity's
 * fields, and nulls them in unbind. A second unbind throws because the target is cleared first.
 */
package com.velsalor.driver;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivitySettingsNew_ViewBinding implements Unbinder {
  private ActivitySettingsNew target;

  public ActivitySettingsNew_ViewBinding(ActivitySettingsNew target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivitySettingsNew_ViewBinding(ActivitySettingsNew target, View source) {
    this.target = target;

    // The same ids are bound as required views by the other activities' bindings as well, so each
    // of those layouts must define its own view with each id.
    target.picProgress = Utils.findRequiredViewAsType(source, R.id.progressBar_account, "field 'picProgress'", ProgressBar.class);
    target.ivWaiting = Utils.findRequiredViewAsType(source, R.id.ivWaiting, "field 'ivWaiting'", ImageView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
    target.ivAlarm = Utils.findRequiredViewAsType(source, R.id.ivAlarm, "field 'ivAlarm'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActivitySettingsNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picProgress = null;
    target.ivWaiting = null;
    target.ivCheck = null;
    target.ivAlarm = null;
  }
}
