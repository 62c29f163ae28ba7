/*
 * Shows a confirmation dialog with a title, a message, and two buttons whose labels are string
 * resource IDs. Callers configure it by chaining setTitle, configure and setOnActionClickListener
 * before showing it. Title, message and button IDs are written to the Bundle in
 * onSaveInstanceState and read back in onCreateDialog when the fragment is recreated. onStart
 * colours the buttons, and every dismissal resets the shared static LoginSignupActivity.flag_popup
 * to 0.
 */
package com.velsalor.driver.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsalor.driver.LoginSignupActivity;
import com.velsalor.driver.R;

@SuppressWarnings("deprecation")
public class AlertDialogFragment extends DialogFragment {
    /**
     * Bundle keys; the two button keys hold int resource IDs, not text.
     */
    private static final String STATE_TITLE_STRING = "title_string";
    private static final String STATE_MESSAGE_STRING = "message_string";
    private static final String STATE_NEGATIVE_STRING = "negative_string";
    private static final String STATE_POSITIVE_STRING = "positive_string";
    private CharSequence mTitle, mMessage;
    /**
     * String resource IDs for the button labels, passed straight to the builder.
     */
    private int mPositiveButton, mNegativeButton;
    private OnActionClickListener mActionListener;


    public AlertDialogFragment() {
        // Empty constructor is required for DialogFragment to properly handle
        // instance saving/restoring.
    }


    public AlertDialogFragment setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    /**
     * Argument order is negative before positive, the reverse of how the dialog lays the buttons
     * out.
     */
    public AlertDialogFragment configure(CharSequence message, int negativeButton, int positiveButton) {
        mMessage = message;
        mNegativeButton = negativeButton;
        mPositiveButton = positiveButton;
        return this;
    }

    public AlertDialogFragment setOnActionClickListener(OnActionClickListener listener) {
        mActionListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Log.d("dialog", "onCreateDialog: new dialog");
        // Restore arguments if we are recreating this fragment.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getCharSequence(STATE_TITLE_STRING);
            mMessage = savedInstanceState.getCharSequence(STATE_MESSAGE_STRING);
            mNegativeButton = savedInstanceState.getInt(STATE_NEGATIVE_STRING);
            mPositiveButton = savedInstanceState.getInt(STATE_POSITIVE_STRING);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle).setMessage(mMessage)
                .setNegativeButton(mNegativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button reports false and the positive button reports true;
                        // AlertDialog closes itself after either click.
                        if (mActionListener != null)
                            mActionListener.onActionClick(false);
                    }
                }).setPositiveButton(mPositiveButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mActionListener != null)
                                    mActionListener.onActionClick(true);
                            }
                        }).create();

    }

    @Override
    public void onStart() {
        // The dialog is shown inside super.onStart, and the buttons can only be looked up after
        // that, so the colouring must follow this call.
        super.onStart();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.order_arrive_bg));
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.feedback_bad));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putCharSequence(STATE_TITLE_STRING, mTitle);
        savedInstanceState.putCharSequence(STATE_MESSAGE_STRING, mMessage);
        savedInstanceState.putInt(STATE_NEGATIVE_STRING, mNegativeButton);
        savedInstanceState.putInt(STATE_POSITIVE_STRING, mPositiveButton);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether by a button, back press or dismiss().
        LoginSignupActivity.flag_popup = 0;
    }

    /**
     * clickedPositive is true for the positive button and false for the negative one.
     */
    public interface OnActionClickListener {
        void onActionClick(boolean clickedPositive);
    }

    /**
     * AlertDialogFragmentForNewOrderOnly checks for this with instanceof on its action listener to
     * deliver the cancel action.
     */
    public interface OnViewClickListener {
        void onViewClick();
    }
}
