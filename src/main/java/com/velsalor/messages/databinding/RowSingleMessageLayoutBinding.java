/*
 * Wraps the row_single_message_layout layout and exposes its ConstraintLayout root and twelve view
 * fields, all final. inflate creates the tree and calls bind. bind fills eleven fields by ID
 * lookup under the root and one field, clMessageContainer, from the root itself. Any lookup that
 * finds nothing ends in a NullPointerException naming that ID, so a returned binding always has
 * every field set.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velsalor.messages.R;

/**
 * getRoot and clMessageContainer refer to the same view object, so code may use either one to
 * reach the row's top ConstraintLayout.
 */
public final class RowSingleMessageLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView here, although the connections dropdown binds the same cb_select ID as a
   * CheckBox. CheckBox-specific calls are not available through this field.
   */
  @NonNull
  public final ImageView cbSelect;

  @NonNull
  public final ConstraintLayout clIvPlaceHolder;

  /**
   * Not found by ID: bind assigns it from rootView, so it is the row's root view.
   */
  @NonNull
  public final ConstraintLayout clMessageContainer;

  @NonNull
  public final ConstraintLayout clOnlineStatus;

  @NonNull
  public final ImageView ivCar;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final RoundedImageView ivReceiver;

  /**
   * A ConstraintLayout in this layout, while the dropdown row binds ll_driver as a LinearLayout.
   * Casting between the two rows' fields would fail.
   */
  @NonNull
  public final ConstraintLayout llDriver;

  @NonNull
  public final TextView tvConnectionName;

  /**
   * Bound from the snake-case tv_date ID, unlike the message bubble rows, which look up tvDate.
   */
  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvLastMsg;

  @NonNull
  public final TextView tvReceiverIvPlaceHolder;

  /**
   * Private, with arguments in field order. bind is the only caller and passes the root twice,
   * once as rootView and once as clMessageContainer.
   */
  private RowSingleMessageLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cbSelect, @NonNull ConstraintLayout clIvPlaceHolder,
      @NonNull ConstraintLayout clMessageContainer, @NonNull ConstraintLayout clOnlineStatus,
      @NonNull ImageView ivCar, @NonNull ImageView ivImage, @NonNull RoundedImageView ivReceiver,
      @NonNull ConstraintLayout llDriver, @NonNull TextView tvConnectionName,
      @NonNull TextView tvDate, @NonNull TextView tvLastMsg,
      @NonNull TextView tvReceiverIvPlaceHolder) {
    this.rootView = rootView;
    this.cbSelect = cbSelect;
    this.clIvPlaceHolder = clIvPlaceHolder;
    this.clMessageContainer = clMessageContainer;
    this.clOnlineStatus = clOnlineStatus;
    this.ivCar = ivCar;
    this.ivImage = ivImage;
    this.ivReceiver = ivReceiver;
    this.llDriver = llDriver;
    this.tvConnectionName = tvConnectionName;
    this.tvDate = tvDate;
    this.tvLastMsg = tvLastMsg;
    this.tvReceiverIvPlaceHolder = tvReceiverIvPlaceHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSingleMessageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so layout params from a list container are not
    // applied to the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSingleMessageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can create matching layout params. Attaching is done
    // separately with addView when attachToParent is true.
    View root = inflater.inflate(R.layout.row_single_message_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSingleMessageLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // A labeled block where each null lookup breaks out with id still set to the missing view. The
    // root assignment inside the block sets no id, so it can never be the one reported.
    missingId: {
      id = R.id.cb_select;
      // findChildViewById returns a generic view that is cast to ImageView on assignment. A
      // CheckBox is also an ImageView subclass-compatible? No: it is a CompoundButton, so this
      // layout's cb_select must be an ImageView or a subclass of it.
      ImageView cbSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbSelect == null) {
        break missingId;
      }

      id = R.id.cl_iv_place_holder;
      ConstraintLayout clIvPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (clIvPlaceHolder == null) {
        break missingId;
      }

      // findChildViewById searches beneath the root, so the root is taken directly by cast
      // instead. This cast throws ClassCastException if the root is not a ConstraintLayout, before
      // the remaining lookups run.
      ConstraintLayout clMessageContainer = (ConstraintLayout) rootView;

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

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_receiver;
      RoundedImageView ivReceiver = ViewBindings.findChildViewById(rootView, id);
      if (ivReceiver == null) {
        break missingId;
      }

      id = R.id.ll_driver;
      ConstraintLayout llDriver = ViewBindings.findChildViewById(rootView, id);
      if (llDriver == null) {
        break missingId;
      }

      id = R.id.tv_connection_name;
      TextView tvConnectionName = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionName == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_last_msg;
      TextView tvLastMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvLastMsg == null) {
        break missingId;
      }

      id = R.id.tv_receiver_iv_place_holder;
      TextView tvReceiverIvPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverIvPlaceHolder == null) {
        break missingId;
      }

      // The root is cast again here for rootView. Because the earlier cast already succeeded, this
      // one cannot fail.
      return new RowSingleMessageLayoutBinding((ConstraintLayout) rootView, cbSelect, clIvPlaceHolder,
          clMessageContainer, clOnlineStatus, ivCar, ivImage, ivReceiver, llDriver, tvConnectionName,
          tvDate, tvLastMsg, tvReceiverIvPlaceHolder);
    }
    // Turns the recorded numeric ID into its resource name. Only the first missing view in lookup
    // order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
