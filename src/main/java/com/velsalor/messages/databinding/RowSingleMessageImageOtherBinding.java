/*
 * Wraps the row_single_message_image_other layout and exposes its ConstraintLayout root and ten
 * child views as final fields. Both inflate overloads funnel into bind. bind resolves each child
 * by ID in field order under a labeled block. A missing view breaks out and produces a
 * NullPointerException carrying that ID's resource name, and a full set of views produces the
 * binding. Beyond the fields of the image_me row, it adds the receiver avatar, its placeholder, an
 * online-status container and the connection name.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velsalor.messages.R;

/**
 * Instances are built only through bind, so every public field refers to a view found under
 * getRoot.
 */
public final class RowSingleMessageImageOtherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cardView;

  /**
   * Shares the cl_iv_place_holder, cl_online_status, iv_receiver and tv_receiver_iv_place_holder
   * IDs with the connections dropdown and conversation-list rows. Code filling any of those rows
   * can address these four views by the same field names.
   */
  @NonNull
  public final ConstraintLayout clIvPlaceHolder;

  @NonNull
  public final ConstraintLayout clOnlineStatus;

  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final RoundedImageView ivImage;

  /**
   * Both image fields here are RoundedImageView. The conversation-list row types its iv_image as a
   * plain ImageView instead.
   */
  @NonNull
  public final RoundedImageView ivReceiver;

  @NonNull
  public final TextView tvConnectionName;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvReceiverIvPlaceHolder;

  @NonNull
  public final TextView tvTimeInline;

  /**
   * Private and argument-for-argument in field order. bind calls it only after every lookup has
   * returned a non-null view.
   */
  private RowSingleMessageImageOtherBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cardView, @NonNull ConstraintLayout clIvPlaceHolder,
      @NonNull ConstraintLayout clOnlineStatus, @NonNull ConstraintLayout clProgress,
      @NonNull RoundedImageView ivImage, @NonNull RoundedImageView ivReceiver,
      @NonNull TextView tvConnectionName, @NonNull TextView tvDate,
      @NonNull TextView tvReceiverIvPlaceHolder, @NonNull TextView tvTimeInline) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clIvPlaceHolder = clIvPlaceHolder;
    this.clOnlineStatus = clOnlineStatus;
    this.clProgress = clProgress;
    this.ivImage = ivImage;
    this.ivReceiver = ivReceiver;
    this.tvConnectionName = tvConnectionName;
    this.tvDate = tvDate;
    this.tvReceiverIvPlaceHolder = tvReceiverIvPlaceHolder;
    this.tvTimeInline = tvTimeInline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSingleMessageImageOtherBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root has no layout
    // params from a container and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSingleMessageImageOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because attaching is done below with addView.
    // If attachToParent is true while parent is null, that addView call throws.
    View root = inflater.inflate(R.layout.row_single_message_image_other, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSingleMessageImageOtherBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Ten lookups run in sequence. The first null breaks to the throw with id left at that view's
    // ID, for example the fifth step leaves id at iv_image.
    missingId: {
      // Typed as ConstraintLayout, as in the image_me row. A view of another class under cardView
      // would throw ClassCastException at this assignment.
      id = R.id.cardView;
      ConstraintLayout cardView = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.iv_image;
      RoundedImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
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

      // Reads the camel-case tvDate ID, which is the same one the image_me row uses.
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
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

      // The root cast to ConstraintLayout happens here, after all children are resolved. A root of
      // another type fails only at this step.
      return new RowSingleMessageImageOtherBinding((ConstraintLayout) rootView, cardView,
          clIvPlaceHolder, clOnlineStatus, clProgress, ivImage, ivReceiver, tvConnectionName,
          tvDate, tvReceiverIvPlaceHolder, tvTimeInline);
    }
    // Resolves the failing numeric ID to its resource name so the exception message identifies the
    // absent view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
