/*
 * Binds the fragment_user_selection layout: bind locates two ConstraintLayout containers, an
 * EditText, an ImageButton, a RecyclerView and a TextView under a ConstraintLayout root, and the
 * inflate overloads build that layout before calling bind. A returned binding always has all six
 * fields set; an absent child makes bind throw, naming the first one missing in lookup order.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velsalor.messages.R;

public final class FragmentUserSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clConnectionsView;

  @NonNull
  public final ConstraintLayout clProgress;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageButton ibDone;

  @NonNull
  public final RecyclerView rvConnection;

  @NonNull
  public final TextView textView8;

  private FragmentUserSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clConnectionsView, @NonNull ConstraintLayout clProgress,
      @NonNull EditText etSearch, @NonNull ImageButton ibDone, @NonNull RecyclerView rvConnection,
      @NonNull TextView textView8) {
    this.rootView = rootView;
    this.clConnectionsView = clConnectionsView;
    this.clProgress = clProgress;
    this.etSearch = etSearch;
    this.ibDone = ibDone;
    this.rvConnection = rvConnection;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent giving only LayoutParams; addView attaches it below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserSelectionBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // id is overwritten before each lookup, so on a break it names the view just sought; if
    // everything up to et_search exists but ib_done does not, the message names ib_done.
    missingId: {
      id = R.id.cl_connections_view;
      ConstraintLayout clConnectionsView = ViewBindings.findChildViewById(rootView, id);
      if (clConnectionsView == null) {
        break missingId;
      }

      id = R.id.cl_progress;
      ConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.et_search;
      // The generic lookup casts on assignment: a non-EditText view under et_search throws
      // ClassCastException instead of reaching the missing-ID message.
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ib_done;
      ImageButton ibDone = ViewBindings.findChildViewById(rootView, id);
      if (ibDone == null) {
        break missingId;
      }

      id = R.id.rv_connection;
      RecyclerView rvConnection = ViewBindings.findChildViewById(rootView, id);
      if (rvConnection == null) {
        break missingId;
      }

      // textView8 is required like every other child; a layout without it cannot be bound even if
      // the remaining five views exist.
      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException for any other root type.
      return new FragmentUserSelectionBinding((ConstraintLayout) rootView, clConnectionsView,
          clProgress, etSearch, ibDone, rvConnection, textView8);
    }
    // Converts the numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
