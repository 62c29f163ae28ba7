/*
 * Wraps the row_connections_dropdown_item layout and exposes its root ConstraintLayout and nine
 * child views as final fields, so callers can reach them without their own lookups. Both inflate
 * overloads end in bind. bind resolves each child by ID in a fixed order and builds the instance
 * only when every lookup succeeds. Otherwise it throws a NullPointerException naming the first ID
 * it could not find. Instances hold only view references and share no state.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velsalor.messages.R;

/**
 * Holds references into one inflated row. Every field is final and set once by the private
 * constructor, so each inflated view needs its own binding.
 */
public final class RowConnectionsDropdownItemBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. bind casts whatever root it is given to
   * ConstraintLayout, so a layout with a different root class fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as CheckBox here, while the conversation-list row binds the same cb_select ID as a plain
   * ImageView, because each binding follows its own layout.
   */
  @NonNull
  public final CheckBox cbSelect;

  @NonNull
  public final ConstraintLayout clIvPlaceHolder;

  @NonNull
  public final ConstraintLayout clOnlineStatus;

  @NonNull
  public final ImageView ivCar;

  @NonNull
  public final RoundedImageView ivReceiver;

  /**
   * A LinearLayout in this layout; the conversation-list row binds ll_driver as a
   * ConstraintLayout.
   */
  @NonNull
  public final LinearLayout llDriver;

  @NonNull
  public final TextView tvConnectionName;

  @NonNull
  public final TextView tvReceiverIvPlaceHolder;

  @NonNull
  public final TextView tvReceiverStatus;

  /**
   * Private so that instances come only from bind, which passes a view found under the root for
   * every argument.
   */
  private RowConnectionsDropdownItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbSelect, @NonNull ConstraintLayout clIvPlaceHolder,
      @NonNull ConstraintLayout clOnlineStatus, @NonNull ImageView ivCar,
      @NonNull RoundedImageView ivReceiver, @NonNull LinearLayout llDriver,
      @NonNull TextView tvConnectionName, @NonNull TextView tvReceiverIvPlaceHolder,
      @NonNull TextView tvReceiverStatus) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clIvPlaceHolder = clIvPlaceHolder;
    this.clOnlineStatus = clOnlineStatus;
    this.ivCar = ivCar;
    this.ivReceiver = ivReceiver;
    this.llDriver = llDriver;
    this.tvConnectionName = tvConnectionName;
    this.tvReceiverIvPlaceHolder = tvReceiverIvPlaceHolder;
    this.tvReceiverStatus = tvReceiverStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowConnectionsDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the XML root's layout params are not resolved against any
    // container and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowConnectionsDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. A non-null parent still lets the inflater build layout params
    // of the parent's type, and attaching is done separately with addView below.
    View root = inflater.inflate(R.layout.row_connections_dropdown_item, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so if a child is missing the exception is thrown after the
    // row is already in parent.
    return bind(root);
  }

  @NonNull
  public static RowConnectionsDropdownItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Labeled block: a failed lookup breaks out to the code after the block, where id still holds
    // the failing ID. Reaching the return means all nine lookups found a view.
    missingId: {
      id = R.id.cb_select;
      // findChildViewById searches beneath rootView. Its generic result is cast to the declared
      // type on assignment, so a view of another class under this ID throws ClassCastException
      // rather than breaking out.
      CheckBox cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = R.id.cl_iv_place_holder;
      ConstraintLayout clIvPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (clIvPlaceHolder == null) {
        break missingId;
      }

      id = R.id.cl_online_status;
      ConstraintLayout clOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (clOnlineStatus == null) {
        break missingId;
      }

      id = R.id.iv_car;
      ImageView ivCar = ViewBindings.findChildViewById(rootView, id);
      if (ivCar == null) {
        break missingId;
      }

      id = R.id.iv_receiver;
      RoundedImageView ivReceiver = ViewBindings.findChildViewById(rootView, id);
      if (ivReceiver == null) {
        break missingId;
      }

      id = R.id.ll_driver;
      LinearLayout llDriver = ViewBindings.findChildViewById(rootView, id);
      if (llDriver == null) {
        break missingId;
      }

      id = R.id.tv_connection_name;
      TextView tvConnectionName = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionName == null) {
        break missingId;
      }

      id = R.id.tv_receiver_iv_place_holder;
      TextView tvReceiverIvPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverIvPlaceHolder == null) {
        break missingId;
      }

      id = R.id.tv_receiver_status;
      TextView tvReceiverStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverStatus == null) {
        break missingId;
      }

      // Runs only after every child is found. The root is then cast to ConstraintLayout, which is
      // the last point where bind can fail.
      return new RowConnectionsDropdownItemBinding((ConstraintLayout) rootView, cbSelect,
          clIvPlaceHolder, clOnlineStatus, ivCar, ivReceiver, llDriver, tvConnectionName,
          tvReceiverIvPlaceHolder, tvReceiverStatus);
    }
    // getResourceName turns the numeric ID into its full resource name for the message. Only the
    // first missing ID in lookup order is reported, and later ones are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
