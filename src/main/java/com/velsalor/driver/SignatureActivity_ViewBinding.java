/*
 * Connects SignatureActivity's annotated view fields and its cancel click handler to views found
 * under a root view, and undoes that link in unbind.
 */
package com.velsalor.driver;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.driver.widget.SignatureView;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View view7f0801b4;

  public SignatureActivity_ViewBinding(SignatureActivity target) {
    // The one-argument form uses the activity window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view throws at once, with the field name in the message.
    target.signatureView = Utils.findRequiredViewAsType(source, R.id.signature_input, "field 'signatureView'", SignatureView.class);
    view = Utils.findRequiredView(source, R.id.ivCancelSign, "field 'ivCancelSign' and method 'clearSignPad'");
    target.ivCancelSign = Utils.castView(view, R.id.ivCancelSign, "field 'ivCancelSign'", ImageView.class);
    // Kept so unbind can remove the click listener it sets.
    view7f0801b4 = view;
    // The debouncing listener lets rapid repeated taps clear the pad only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSignPad();
      }
    });
    target.completeOrder = Utils.findRequiredViewAsType(source, R.id.tv_complete_order, "field 'completeOrder'", TextView.class);
  }

  @Override
  public void unbind() {
    SignatureActivity target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signatureView = null;
    target.ivCancelSign = null;
    target.completeOrder = null;

    view7f0801b4.setOnClickListener(null);
    view7f0801b4 = null;
  }
}
