/*
 * Binds the fragment_message_room layout, which has twelve required children: three
 * ConstraintLayouts, an EditText, four ImageViews, a RoundedImageView, an AVLoadingIndicatorView,
 * a RecyclerView and a TextView. The inflate overloads build the view tree and pass it to bind,
 * which looks every child up in field order, stops at the first absent one and otherwise returns a
 * binding whose fields are all non-null. The root itself must be a ConstraintLayout.
 */
package com.velsalor.messages.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.velsalor.messages.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentMessageRoomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clImagePreview;

  @NonNull
  public final ConstraintLayout clTextInputView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EditText etInputMessage;

  @NonNull
  public final ImageView ivCloseImagePreview;

  /**
   * Typed as RoundedImageView, so the layout must place that class, or a subclass, under
   * iv_image_preview for bind to succeed.
   */
  @NonNull
  public final RoundedImageView ivImagePreview;

  @NonNull
  public final ImageView ivImageUpload;

  @NonNull
  public final ImageView ivSendBroadcastImg;

  @NonNull
  public final ImageView ivSendMessage;

  @NonNull
  public final AVLoadingIndicatorView loadingView;

  @NonNull
  public final RecyclerView rvMessage;

  @NonNull
  public final TextView tvEmpty;

  private FragmentMessageRoomBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clImagePreview, @NonNull ConstraintLayout clTextInputView,
      @NonNull ConstraintLayout constraintLayout, @NonNull EditText etInputMessage,
      @NonNull ImageView ivCloseImagePreview, @NonNull RoundedImageView ivImagePreview,
      @NonNull ImageView ivImageUpload, @NonNull ImageView ivSendBroadcastImg,
      @NonNull ImageView ivSendMessage, @NonNull AVLoadingIndicatorView loadingView,
      @NonNull RecyclerView rvMessage, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.clImagePreview = clImagePreview;
    this.clTextInputView = clTextInputView;
    this.constraintLayout = constraintLayout;
    this.etInputMessage = etInputMessage;
    this.ivCloseImagePreview = ivCloseImagePreview;
    this.ivImagePreview = ivImagePreview;
    this.ivImageUpload = ivImageUpload;
    this.ivSendBroadcastImg = ivSendBroadcastImg;
    this.ivSendMessage = ivSendMessage;
    this.loadingView = loadingView;
    this.rvMessage = rvMessage;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessageRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessageRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's LayoutParams here; attaching is left to addView,
    // and bind runs after that step either way.
    View root = inflater.inflate(R.layout.fragment_message_room, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, in which case parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessageRoomBinding bind(@NonNull View rootView) {
    // Stops at the first required child that is missing and reports its ID.
    int id;
    // With twelve lookups, the message names the earliest missing one in this order; if
    // loadingView and tv_empty are both missing, the exception names loadingView, which is looked
    // up first.
    missingId: {
      id = R.id.cl_image_preview;
      ConstraintLayout clImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (clImagePreview == null) {
        break missingId;
      }

      id = R.id.cl_text_input_view;
      ConstraintLayout clTextInputView = ViewBindings.findChildViewById(rootView, id);
      if (clTextInputView == null) {
        break missingId;
      }

      // This ID shares its name with the ConstraintLayout class but is looked up like any other
      // child.
      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.et_input_message;
      EditText etInputMessage = ViewBindings.findChildViewById(rootView, id);
      if (etInputMessage == null) {
        break missingId;
      }

      id = R.id.iv_close_image_preview;
      ImageView ivCloseImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseImagePreview == null) {
        break missingId;
      }

      id = R.id.iv_image_preview;
      // findChildViewById returns a generic type, so a view of another class under
      // iv_image_preview makes this assignment throw ClassCastException rather than break to the
      // missing-ID path.
      RoundedImageView ivImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivImagePreview == null) {
        break missingId;
      }

      id = R.id.iv_image_upload;
      ImageView ivImageUpload = ViewBindings.findChildViewById(rootView, id);
      if (ivImageUpload == null) {
        break missingId;
      }

      id = R.id.iv_send_broadcast_img;
      ImageView ivSendBroadcastImg = ViewBindings.findChildViewById(rootView, id);
      if (ivSendBroadcastImg == null) {
        break missingId;
      }

      id = R.id.iv_send_message;
      ImageView ivSendMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivSendMessage == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // AVLoadingIndicatorView comes from an external library; the lookup requires that class or a
      // subclass under loadingView.
      AVLoadingIndicatorView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rv_message;
      RecyclerView rvMessage = ViewBindings.findChildViewById(rootView, id);
      if (rvMessage == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // All twelve children were found; the cast fails with ClassCastException if the root is not
      // a ConstraintLayout.
      return new FragmentMessageRoomBinding((ConstraintLayout) rootView, clImagePreview,
          clTextInputView, constraintLayout, etInputMessage, ivCloseImagePreview, ivImagePreview,
          ivImageUpload, ivSendBroadcastImg, ivSendMessage, loadingView, rvMessage, tvEmpty);
    }
    // getResourceName renders the failing id in package:type/entry form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
