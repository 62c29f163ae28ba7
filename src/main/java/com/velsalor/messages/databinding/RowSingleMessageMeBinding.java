/*
 * Wraps the row_single_message_me layout and exposes its ConstraintLayout root plus a CardView and
 * three TextViews as final fields. inflate creates the tree and passes it to bind. bind looks up
 * the four children in field order and returns the binding only when all are present, otherwise it
 * throws a NullPointerException naming the first absent ID.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsalor.messages.R;

/**
 * Unlike the image rows, cardView here is an androidx CardView, and the message text sits in
 * tvMessage rather than an image view.
 */
public final class RowSingleMessageMeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as CardView, so the cardView ID in this layout must be a CardView, while the image rows
   * read the same ID name as a ConstraintLayout.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTimeInline;

  private RowSingleMessageMeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull TextView tvDate, @NonNull TextView tvMessage,
      @NonNull TextView tvTimeInline) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.tvDate = tvDate;
    this.tvMessage = tvMessage;
    this.tvTimeInline = tvTimeInline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSingleMessageMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSingleMessageMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false regardless of attachToParent. Parent only supplies layout params, and
    // addView below performs any attachment.
    View root = inflater.inflate(R.layout.row_single_message_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSingleMessageMeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Four lookups in order. A null at any step breaks out with id still naming that step, for
    // example tv_message if the third lookup fails.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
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

      id = R.id.tv_time_inline;
      TextView tvTimeInline = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeInline == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout last, so a root of another type throws
      // ClassCastException only after all four children are found.
      return new RowSingleMessageMeBinding((ConstraintLayout) rootView, cardView, tvDate, tvMessage,
          tvTimeInline);
    }
    // Resolves the failing numeric ID to its resource name so the exception message can identify
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
