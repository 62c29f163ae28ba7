/*
 * Binds the activity_message_room layout with five required children: a progress ConstraintLayout,
 * a fragment container, a toolbar, its title text and a plain View. Both inflate overloads funnel
 * into bind, which either returns a binding with every field set or throws, so no field is ever
 * null on a returned instance.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.velsalor.messages.R;

public final class ActivityMessageRoomBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final FragmentContainerView navFragmentMessage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  @NonNull
  public final View view;

  private ActivityMessageRoomBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout clProgress, @NonNull FragmentContainerView navFragmentMessage,
      @NonNull Toolbar toolbar, @NonNull MaterialTextView toolbarTitle, @NonNull View view) {
    this.rootView = rootView;
    this.clProgress = clProgress;
    this.navFragmentMessage = navFragmentMessage;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.view = view;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; parent only supplies LayoutParams, and the optional attach
    // happens next through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_message_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageRoomBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // Lookups run in field order, so when several children are missing only the first in this
    // order is reported, for example cl_progress ahead of toolbar.
    missingId: {
      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.nav_fragment_message;
      FragmentContainerView navFragmentMessage = ViewBindings.findChildViewById(rootView, id);
      if (navFragmentMessage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      MaterialTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Typed as plain View, so any widget carrying this ID satisfies the lookup.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, which throws ClassCastException for a layout with
      // another root type.
      return new ActivityMessageRoomBinding((CoordinatorLayout) rootView, clProgress,
          navFragmentMessage, toolbar, toolbarTitle, view);
    }
    // id still holds the ID of the lookup that broke out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
