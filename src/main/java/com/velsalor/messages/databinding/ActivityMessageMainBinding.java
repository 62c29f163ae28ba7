/*
 * Ties the activity_message_main layout to code: either inflate overload builds the view tree and
 * hands it to bind, which finds six required children by ID and stores them, with the
 * CoordinatorLayout root, in final public fields. Because lookup and checking live only in bind, a
 * view tree built elsewhere gets the same checks. Callers read the fields directly and use getRoot
 * as the view to display.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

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

public final class ActivityMessageMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final ImageButton ibAdd;

  @NonNull
  public final ImageButton ibBroadcast;

  @NonNull
  public final FragmentContainerView navFragmentMessage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  private ActivityMessageMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout clProgress, @NonNull ImageButton ibAdd,
      @NonNull ImageButton ibBroadcast, @NonNull FragmentContainerView navFragmentMessage,
      @NonNull Toolbar toolbar, @NonNull MaterialTextView toolbarTitle) {
    this.rootView = rootView;
    this.clProgress = clProgress;
    this.ibAdd = ibAdd;
    this.ibBroadcast = ibBroadcast;
    this.navFragmentMessage = navFragmentMessage;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no LayoutParams from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so parent only shapes the root's LayoutParams; attaching, when asked
    // for, is done by the addView call below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_message_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageMainBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried; if
    // cl_progress is found but ib_add is not, id is R.id.ib_add when the throw below runs.
    missingId: {
      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.ib_add;
      ImageButton ibAdd = ViewBindings.findChildViewById(rootView, id);
      if (ibAdd == null) {
        break missingId;
      }

      id = R.id.ib_broadcast;
      ImageButton ibBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (ibBroadcast == null) {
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

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a CoordinatorLayout.
      return new ActivityMessageMainBinding((CoordinatorLayout) rootView, clProgress, ibAdd,
          ibBroadcast, navFragmentMessage, toolbar, toolbarTitle);
    }
    // getResourceName yields the package:type/entry form, so the message names the view, not a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
