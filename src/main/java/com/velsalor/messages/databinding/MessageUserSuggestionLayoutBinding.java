/*
 * Wraps the message_user_suggestion_layout, exposing only its ConstraintLayout root; bind performs
 * no child lookups.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velsalor.messages.R;

public final class MessageUserSuggestionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private MessageUserSuggestionLayoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageUserSuggestionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is created without parent LayoutParams and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageUserSuggestionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides LayoutParams; addView below attaches the root when requested.
    View root = inflater.inflate(R.layout.message_user_suggestion_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageUserSuggestionLayoutBinding bind(@NonNull View rootView) {
    // The lone check in bind: a null root throws NullPointerException with message rootView before
    // the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a ConstraintLayout makes this cast throw ClassCastException.
    return new MessageUserSuggestionLayoutBinding((ConstraintLayout) rootView);
  }
}
