/*
 * Gives typed access to the views of the row_single_message_other layout so callers can reach them
 * without repeated lookups. Both inflate overloads turn the layout into a view tree and pass its
 * root to bind. bind finds each required child by id and builds the holder, and it can also be
 * called directly on a view inflated elsewhere. A binding cannot change once built, and its fields
 * point into the same view tree that getRoot returns.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velsalor.messages.R;

/**
 * Instances come only from bind, which checks every lookup before construction, so no field is
 * ever null.
 */
public final class RowSingleMessageOtherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout clIvPlaceHolder;

  @NonNull
  public final ConstraintLayout clOnlineStatus;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RoundedImageView ivReceiver;

  @NonNull
  public final TextView tvConnectionName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvReceiverIvPlaceHolder;

  @NonNull
  public final TextView tvTimeInline;

  /**
   * Private, so the per-view null checks in bind cannot be bypassed.
   */
  private RowSingleMessageOtherBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull ConstraintLayout clIvPlaceHolder,
      @NonNull ConstraintLayout clOnlineStatus, @NonNull ImageView imageView,
      @NonNull RoundedImageView ivReceiver, @NonNull TextView tvConnectionName,
      @NonNull TextView tvDate, @NonNull TextView tvMessage,
      @NonNull TextView tvReceiverIvPlaceHolder, @NonNull TextView tvTimeInline) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clIvPlaceHolder = clIvPlaceHolder;
    this.clOnlineStatus = clOnlineStatus;
    this.imageView = imageView;
    this.ivReceiver = ivReceiver;
    this.tvConnectionName = tvConnectionName;
    this.tvDate = tvDate;
    this.tvMessage = tvMessage;
    this.tvReceiverIvPlaceHolder = tvReceiverIvPlaceHolder;
    this.tvTimeInline = tvTimeInline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSingleMessageOtherBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is created detached and is not added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSingleMessageOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false and added afterwards, so root stays the
    // inflated row itself rather than the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.row_single_message_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSingleMessageOtherBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path below, with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first missing view, so only the earliest absent id in this order is
      // reported.
      if (cardView == null) {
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

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.iv_receiver;
      RoundedImageView ivReceiver = ViewBindings.findChildViewById(rootView, id);
      if (ivReceiver == null) {
        break missingId;
      }

      id = R.id.tv_connection_name;
      TextView tvConnectionName = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionName == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_receiver_iv_place_holder;
      TextView tvReceiverIvPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverIvPlaceHolder == null) {
        break missingId;
      }

      id = R.id.tv_time_inline;
      TextView tvTimeInline = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeInline == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded.
      return new RowSingleMessageOtherBinding((ConstraintLayout) rootView, cardView,
          clIvPlaceHolder, clOnlineStatus, imageView, ivReceiver, tvConnectionName, tvDate,
          tvMessage, tvReceiverIvPlaceHolder, tvTimeInline);
    }
    // For example, if tv_message is absent, id was last set to R.id.tv_message, so the exception
    // message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
