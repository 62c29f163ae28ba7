/*
 * Binds the fragment_message_main layout: bind finds a progress ConstraintLayout, an ImageView and
 * a RecyclerView under the root and keeps them in final fields, throwing instead of returning when
 * any is absent. Both inflate overloads build the tree from that layout and end in bind.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsalor.messages.R;

public final class FragmentMessageMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final ImageView ivEmptyMessagesImg;

  @NonNull
  public final RecyclerView rvMessage;

  private FragmentMessageMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clProgress, @NonNull ImageView ivEmptyMessagesImg,
      @NonNull RecyclerView rvMessage) {
    this.rootView = rootView;
    this.clProgress = clProgress;
    this.ivEmptyMessagesImg = ivEmptyMessagesImg;
    this.rvMessage = rvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is fixed at false here so that parent only sets LayoutParams; the addView
    // call below does any attaching.
    View root = inflater.inflate(R.layout.fragment_message_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageMainBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // A break leaves id at the failing lookup; with cl_progress and iv_empty_messages_img present
    // but rv_message absent, the exception names rv_message.
    missingId: {
      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.iv_empty_messages_img;
      // findChildViewById is generic, so a view of another class under this ID throws
      // ClassCastException on assignment instead of taking the missing-ID path.
      ImageView ivEmptyMessagesImg = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptyMessagesImg == null) {
        break missingId;
      }

      id = R.id.rv_message;
      RecyclerView rvMessage = ViewBindings.findChildViewById(rootView, id);
      if (rvMessage == null) {
        break missingId;
      }

      // Only reached when all three views were found; the root must be a ConstraintLayout for the
      // cast to succeed.
      return new FragmentMessageMainBinding((ConstraintLayout) rootView, clProgress,
          ivEmptyMessagesImg, rvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
