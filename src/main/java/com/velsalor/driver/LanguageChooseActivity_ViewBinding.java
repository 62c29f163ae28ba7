/*
 * Binds LanguageChooseActivity's views in the ButterKnife manner. The constructor looks up five
 * views by id in a source view and assigns them to the activity's fields. unbind nulls the same
 * five fields and can run only once per binding.
 */
package com.velsalor.driver;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views of LanguageChooseActivity by id. There are no click handlers, so unbind only has
 * to null fields.
 */
public class LanguageChooseActivity_ViewBinding implements Unbinder {
  private LanguageChooseActivity target;

  public LanguageChooseActivity_ViewBinding(LanguageChooseActivity target) {
    // The window's decor view is the default source, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public LanguageChooseActivity_ViewBinding(LanguageChooseActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name goes into that error.
    target.picProgress = Utils.findRequiredViewAsType(source, R.id.progressBar_account, "field 'picProgress'", ProgressBar.class);
    target.ivAlarm = Utils.findRequiredViewAsType(source, R.id.ivAlarm, "field 'ivAlarm'", ImageView.class);
    target.ivCheck = Utils.findRequiredViewAsType(source, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
    target.ivWaiting = Utils.findRequiredViewAsType(source, R.id.ivWaiting, "field 'ivWaiting'", ImageView.class);
    target.rvLanguage = Utils.findRequiredViewAsType(source, R.id.rvLanguage, "field 'rvLanguage'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LanguageChooseActivity target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picProgress = null;
    target.ivAlarm = null;
    target.ivCheck = null;
    target.ivWaiting = null;
    target.rvLanguage = null;
  }
}
