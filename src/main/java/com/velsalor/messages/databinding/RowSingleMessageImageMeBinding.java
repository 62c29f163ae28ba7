/*
 * Wraps the row_single_message_image_me layout and exposes its ConstraintLayout root and six child
 * views as final fields. inflate builds the view tree and passes it to bind. bind looks up each
 * child by ID in field order and either returns a complete binding or throws a
 * NullPointerException naming the first ID not found. Compared with the image_other row, it has no
 * avatar, online-status or connection-name views.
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
 * Each instance is tied to one inflated view tree. Its fields are final and always non-null once
 * bind returns.
 */
public final class RowSingleMessageImageMeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as a ConstraintLayout here, while the text row binds a cardView ID as a CardView. Each
   * type follows its own layout.
   */
  @NonNull
  public final ConstraintLayout cardView;

  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  /**
   * Declared as RoundedImageView, so the iv_image view in this layout must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView ivImage;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTimeInline;

  private RowSingleMessageImageMeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cardView, @NonNull ConstraintLayout clProgress,
      @NonNull ConstraintLayout constraintLayout2, @NonNull RoundedImageView ivImage,
      @NonNull TextView tvDate, @NonNull TextView tvTimeInline) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.clProgress = clProgress;
    this.constraintLayout2 = constraintLayout2;
    this.ivImage = ivImage;
    this.tvDate = tvDate;
    this.tvTimeInline = tvTimeInline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSingleMessageImageMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSingleMessageImageMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build matching layout params. Attaching is left to the
    // addView call below.
    View root = inflater.inflate(R.layout.row_single_message_image_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSingleMessageImageMeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block with id still set to the view that was missing.
    // Falling through to the return means all six were found.
    missingId: {
      id = R.id.cardView;
      ConstraintLayout cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.iv_image;
      RoundedImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      // Uses the camel-case ID tvDate, which is a separate resource from the tv_date ID used by
      // the conversation-list row.
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_time_inline;
      TextView tvTimeInline = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeInline == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all children are resolved, so a wrong root
      // type surfaces after the lookups.
      return new RowSingleMessageImageMeBinding((ConstraintLayout) rootView, cardView, clProgress,
          constraintLayout2, ivImage, tvDate, tvTimeInline);
    }
    // Converts the numeric ID into its resource name so the exception names the layout entry that
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
