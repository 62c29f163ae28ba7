/*
 * Shows a new delivery order, built from a DeliveryData and SharedPreferences handed to the
 * two-argument constructor. It displays pickup and destination names, addresses, local dates and
 * times, the distance, and an optional driver payment. The accept, reject and cancel views call
 * the OnActionClickListener (true, false, or OnViewClickListener.onViewClick when the listener
 * also implements it), dismiss the dialog, and clear all of the app's notifications. Building the
 * dialog also stores the order id in preferences under "orderId". Neither the delivery nor the
 * preferences are saved with the fragment. On dismissal the shared static
 * LoginSignupActivity.flag_popup is reset to 0.
 */
package com.velsalor.driver.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsalor.driver.LoginSignupActivity;
import com.velsalor.driver.R;
import com.velsalor.driver.service.DeliveryData;
import com.velsalor.driver.settings.SettingsManager;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.util.UnitConverter;
import com.velsalor.driver.widget.AlertDialogFragment.OnActionClickListener;
import com.velsalor.driver.widget.AlertDialogFragment.OnViewClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlertDialogFragmentForNewOrderOnly extends DialogFragment {
    /**
     * pickUpName is stored under the message key; the title and pickUpName are the only values
     * carried through saved state.
     */
    private static final String STATE_TITLE_STRING = "title_string";
    private static final String STATE_MESSAGE_STRING = "message_string";

    /**
     * Set only by a constructor; the empty constructor leaves both null.
     */
    private final DeliveryData mDelivery;
    private final SharedPreferences mPreference;
    TextView tvCancel, tvAccept, tvReject, tvTitle, tvTips, tvTipsLabel;
    TextView tvPickUpName, tvPickUpAddress, tvDestinationName, tvDestinationAddress, tvPickUpTime, tvPickUpDate;
    TextView tvDestinationTime, tvDestinationDate, tvDistance;
    ImageView ivReDrop, ivCurrency;
    private CharSequence mTitle, pickUpName;
    private OnActionClickListener mActionListener;

    public AlertDialogFragmentForNewOrderOnly() {
        // Empty constructor is required for DialogFragment to properly handle
        // instance saving/restoring.
        mPreference = null;
        mDelivery = null;
    }

    /**
     * These values go into fields, not the arguments Bundle, so a fragment rebuilt by the
     * framework through the empty constructor has neither and shows only the bare layout.
     */
    public AlertDialogFragmentForNewOrderOnly(SharedPreferences mPreference, DeliveryData mDelivery) {
        this.mDelivery = mDelivery;
        this.mPreference = mPreference;
    }


    public AlertDialogFragmentForNewOrderOnly setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public AlertDialogFragmentForNewOrderOnly setOnActionClickListener(OnActionClickListener listener) {
        mActionListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Restore arguments if we are recreating this fragment.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getCharSequence(STATE_TITLE_STRING);
            pickUpName = savedInstanceState.getCharSequence(STATE_MESSAGE_STRING);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_new_order_accept_reject, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        ivCurrency = dialogView.findViewById(R.id.iv_currency);
        ivReDrop = dialogView.findViewById(R.id.iv_re_drop);

        tvPickUpName = dialogView.findViewById(R.id.tv_pick_up_name);
        tvPickUpAddress = dialogView.findViewById(R.id.tv_pick_up_address);
        tvPickUpTime = dialogView.findViewById(R.id.tv_pick_up_time);
        tvPickUpDate = dialogView.findViewById(R.id.tv_pick_up_date);

        tvDestinationName = dialogView.findViewById(R.id.tv_destination_name);
        tvDestinationAddress = dialogView.findViewById(R.id.tv_destination_address);
        tvDestinationTime = dialogView.findViewById(R.id.tv_destination_time);
        tvDestinationDate = dialogView.findViewById(R.id.tv_destination_date);

        tvReject = dialogView.findViewById(R.id.tv_reject);
        tvAccept = dialogView.findViewById(R.id.tv_accept);
        tvCancel = dialogView.findViewById(R.id.tv_cancel);
        tvTitle = dialogView.findViewById(R.id.tv_title);

        tvTips = dialogView.findViewById(R.id.tv_tips);
        tvTipsLabel = dialogView.findViewById(R.id.tv_tips_label);
        tvDistance = dialogView.findViewById(R.id.tv_distance);

        // Lets long addresses scroll inside their fixed-size views.
        tvDestinationAddress.setMovementMethod(new ScrollingMovementMethod());
        tvPickUpAddress.setMovementMethod(new ScrollingMovementMethod());

        try {
            // All three strings are required; the pickup time is joined to the delivery date, so
            // both moments share that one date string.
            if (mDelivery != null && mDelivery.expectedDeliveryDate != null
                    && !mDelivery.expectedDeliveryDate.isEmpty() && mDelivery.expectedDeliveryTime != null
                    && !mDelivery.expectedDeliveryTime.isEmpty() && mDelivery.expectedPickUpTime != null
                    && !mDelivery.expectedPickUpTime.isEmpty()) {
                // Both joined strings take the "yyyy-MM-dd HH:mm" shape that each conversion call
                // below is given as its second pattern.
                String expectedPickUp = mDelivery.expectedDeliveryDate + " " + mDelivery.expectedPickUpTime;
                String expectedDelivery = mDelivery.expectedDeliveryDate + " " + mDelivery.expectedDeliveryTime;
                // Each call passes the joined string with a display pattern, "dd MMMM" for the day
                // label or "hh:mm a" for the time label.
                String pickUpDate = Function.utcToLocalDate(expectedPickUp, "dd MMMM", "yyyy-MM-dd HH:mm");
                String pickUpTime = Function.utcToLocalDate(expectedPickUp, "hh:mm a", "yyyy-MM-dd HH:mm");
                String destinationDate = Function.utcToLocalDate(expectedDelivery, "dd MMMM", "yyyy-MM-dd HH:mm");
                String destinationTime = Function.utcToLocalDate(expectedDelivery, "hh:mm a", "yyyy-MM-dd HH:mm");

                // The same conversion in the full pattern feeds the day comparison below; the
                // converted day can differ from the raw date when the time crosses midnight.
                String txtPickUpDate = Function.utcToLocalDate(expectedPickUp, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
                String txtDestinationDate = Function.utcToLocalDate(expectedDelivery, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");

                tvPickUpDate.setText(pickUpDate);
                tvPickUpTime.setText(pickUpTime);
                tvDestinationDate.setText(destinationDate);
                tvDestinationTime.setText(destinationTime);

                // A day-only pattern, so every parsed Date lands at midnight in the default time
                // zone and getTime comparisons compare whole days.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                Date datePickUp = sdf.parse(Function.showDate(txtPickUpDate, "dd/MM/yyyy", "yyyy-MM-dd HH:mm"));
                Date dateDestination = sdf.parse(Function.showDate(txtDestinationDate, "dd/MM/yyyy", "yyyy-MM-dd HH:mm"));
                // Formatting now and parsing it back drops the time of day, giving today's
                // midnight.
                Date currentDate = sdf.parse(sdf.format(System.currentTimeMillis()));
                // When delivery falls on today, both date labels are hidden and only the times
                // show; the pickup day is not compared with today.
                if (currentDate.getTime() == dateDestination.getTime()) {
                    tvPickUpDate.setVisibility(View.GONE);
                    tvDestinationDate.setVisibility(View.GONE);

                } else if (datePickUp.getTime() > dateDestination.getTime()) {
                    // The pickup label is given the destination date, so both labels show the same
                    // day when the pickup day comes after the delivery day.
                    tvPickUpDate.setVisibility(View.VISIBLE);
                    tvDestinationDate.setVisibility(View.VISIBLE);
                    tvPickUpDate.setText(destinationDate);
                } else {
                    tvPickUpDate.setVisibility(View.VISIBLE);
                    tvDestinationDate.setVisibility(View.VISIBLE);
                }


            }
        } catch (ParseException e) {
            // On a parse failure the error is only logged; the labels keep whatever text was
            // already set.
            e.printStackTrace();
        }


        // Runs each time the dialog is built with a delivery, overwriting any earlier value.
        if (mDelivery != null)
            FunctionsNew.setPrefData("orderId", String.valueOf(mDelivery.id), getActivity());
        // Reject dismisses before calling the listener, while accept calls the listener first.
        tvReject.setOnClickListener(v -> {
            dismiss();
            if (mActionListener != null)
                mActionListener.onActionClick(false);
            // cancelAll removes every notification this app has posted, not only the one for this
            // order.
            NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancelAll();
            }

        });
        tvAccept.setOnClickListener(v -> {
            if (mActionListener != null)
                mActionListener.onActionClick(true);
            dismiss();
            NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancelAll();
            }

        });
        tvCancel.setOnClickListener(v -> {
            // Only listeners that implement both interfaces receive the cancel callback; otherwise
            // cancel just dismisses.
            if (mActionListener != null && mActionListener instanceof OnViewClickListener)
                ((OnViewClickListener) mActionListener).onViewClick();
            dismiss();
            NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancelAll();
            }

        });

        AlertDialog dialog = dialogBuilder.create();
        // A tap outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        // Text is filled in after the dialog is shown; the concatenation with "" turns each value
        // into a String.
        if (mDelivery != null) {
            if (mDelivery.restaurantName != null)
                tvPickUpName.setText("" + mDelivery.restaurantName);
            if (mDelivery.restaurantAddress != null)
                tvPickUpAddress.setText("" + mDelivery.restaurantAddress);
            if (mDelivery.customerName != null)
                tvDestinationName.setText("" + mDelivery.customerName);
            if (mDelivery.customerAddress != null)
                tvDestinationAddress.setText("" + mDelivery.customerAddress);

            // Both helpers read mPreference, which is non-null only through the two-argument
            // constructor.
            showDistance();
            showDriverPayment();

        }
        return dialog;
    }

    private void showDistance() {
        if (mDelivery.pickupToDeliveryDistance != null) {
            // parseDouble throws NumberFormatException on text that is not a number, and nothing
            // here catches it.
            double distance = Double.parseDouble(mDelivery.pickupToDeliveryDistance);
            // For example "3.456" becomes "3.46mi"; the default locale may use a comma as the
            // decimal separator.
            String strDistance = String.format(Locale.getDefault(), "%.2f", distance) + "mi";
            // The unit defaults to "Mile" when the key is missing, and the match ignores case, so
            // "km" also switches the display to kilometres.
            String distanceUnit = mPreference.getString("distance_unit", "Mile");
            if (distanceUnit.equalsIgnoreCase("Km")) {
                strDistance = String.format(Locale.getDefault(), "%.2f", UnitConverter.milesTokm(distance)) + "km";
            }
            tvDistance.setText(strDistance);
        }
    }

    private void showDriverPayment() {
        String currency = "";
        // Without a stored symbol the amount is shown bare.
        if (mPreference.contains("currency_symbol"))
            currency = mPreference.getString("currency_symbol", "");

        boolean flagShowDriverPayment = new SettingsManager(tvTipsLabel.getContext()).getShowDriverPayment();

        if (flagShowDriverPayment && mDelivery.driverPayment != null && !mDelivery.driverPayment.isEmpty()) {
            try {
                // With symbol "$" and payment "12.5" this gives "$12.50"; a non-numeric payment is
                // swallowed and the views keep their layout visibility.
                currency = currency + String.format("%.2f", Double.parseDouble(mDelivery.driverPayment));

                tvTips.setText(currency);
                tvTips.setVisibility(View.VISIBLE);
                tvTipsLabel.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        } else {
            // Hidden when the setting is off or the payment is null or empty.
            tvTips.setVisibility(View.GONE);
            tvTipsLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception is logged, and it skips the styling lines after the one that threw.
        try {
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.order_arrive_bg));
            ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
            ((AlertDialog) getDialog()).getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only these two values survive recreation; the delivery and the preferences are not
        // saved.
        savedInstanceState.putCharSequence(STATE_TITLE_STRING, mTitle);
        savedInstanceState.putCharSequence(STATE_MESSAGE_STRING, pickUpName);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resets the same shared flag as AlertDialogFragment on every dismissal.
        LoginSignupActivity.flag_popup = 0;
    }

}
