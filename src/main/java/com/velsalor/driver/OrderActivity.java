/*
 * Shows the details of a single delivery and lets the driver call, copy and navigate from them.
 * onCreate takes a delivery id from the saved state or the launching intent and looks it up in the
 * driver's finished or active deliveries. It fills the pickup, drop-off, time, status and pricing
 * views, then loads the order's items from DeliveryService in the background. Between onResume and
 * onPause a static timer polls the server every 30 seconds: it asks for the shift id, and it ends
 * the shift once DeliveryApplication reports the shift is over. Between onStart and onStop the
 * screen is registered on the event bus. A pending-delivery event, with auto-accept on, sends an
 * accept request and then reloads the delivery list. The screen shares state with other classes
 * through the "MyPrefs" preferences and static flags on LoginSignupActivity.
 */
package com.velsalor.driver;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.Location;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.DeliveryListUpdateEvent;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.model.orderdetail.OrderDetailResponse;
import com.velsalor.driver.model.orderdetail.OrderItem;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.ShiftResponse;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.settings.SettingsManager;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one delivery. Most view fields are bound in findAllViews, and a few in
 * onCreate, so nothing may read them before onCreate has run those lookups.
 */
public class OrderActivity extends MyBaseActivity{
    /**
     * The same key is used for the launching intent extra and for the saved-state bundle.
     */
    public static final String EXTRA_DELIVERY_ID = "delivery_id";
    /**
     * Extra naming the screen that opened this one. The only value compared is
     * "ActivityFinishedOrders", which switches the lookup to finished deliveries, forces the
     * Completed badge and hides the drop-off phone.
     */
    public static final String FROM = "action_came_from";
    TextView pickUpNameView,pickUpAddressView,pickUpNumberView,dropOffNameView,
            dropOffAddressView, dropOffNumberView, deliveryInsView,tvPickUpTime,tvDeliveryTime,
            orderAmountView, deliveryFeeView, tipAmountView, discountAmountView, totalPaidView,placeTimeView,order_de,order_no_value,item_amount,tvStatus,tvCashOnDelivery,tvTotalText,tvOrderReDropDetail;
    ImageView orderImageView,ivDeliveryCall,ivPickupCall;
    /**
     * The delivery shown. It stays null when the id is not found, in which case onCreate returns
     * early. Click listeners read it when they fire, not when they are set.
     */
    public Delivery item_delivery;
    ProgressBar orderImageProgress,progressBar;
    RelativeLayout orderImageLayout;
    /**
     * Defaults to 0 when neither the saved bundle nor the intent carries an id. It is written back
     * in onSaveInstanceState so a recreated screen shows the same delivery.
     */
    private long mDeliveryId;
    /**
     * Id of the pending delivery last sent for acceptance; each call to showPendingItemDialog
     * overwrites it.
     */
    private long mPendingItemId;
    private DataSource mDataSource;
    public DeliveryService mService;
    LinearLayout llTotal,llItemsTotal;
    View itemsDivider;
    CardView cvTotal,cvDeliveryInstruction,cvReDrop;
    public SharedPreferences sharedpreferences;
    /**
     * Static, so it is shared by every instance. deliveryListSuccess sets it to each PLACED
     * delivery in turn, just before calling submitDeliveryStatusChangeRequest.
     */
    public static Delivery mDelivery;
    private static final String TAG = "orders";
    /**
     * Name of the preferences file that holds currency_symbol, the show_* flags,
     * auto_accept_status, shift_id and the navigation-app flags read below.
     */
    public final String MyPREFERENCES = "MyPrefs";
    Button navigateButton;

    FrameLayout navigateArea;

    private static final String DIALOG_PENDING_ITEM = "dialog_pending_item";

    /**
     * Cached pricing setting. Null means it has not been read yet; getShowOrderPricing fills it on
     * first use.
     */
    Boolean showOrderPricing = null;

    /**
     * Bound at construction, so anonymous listeners and timer callbacks can use it as a Context.
     */
    public Context mContext = this;
    /**
     * Static polling timer. It is created in each onResume and cancelled in onPause or when the
     * shift ends. Because it is static, whichever instance cancels it stops the last timer that
     * was started.
     */
    static Timer myTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // Must run right after setContentView: almost every line below reads a view that this
        // lookup binds.
        findAllViews();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Resets the shared shift mode to 1 each time the screen is created, so the next timer
        // poll in onResume asks the server for the shift id.
        LoginSignupActivity.begin_shift_mode = 1;

        itemsDivider = findViewById(R.id.view3);
        llTotal = findViewById(R.id.llTotal);
        cvTotal = findViewById(R.id.cvTotal);
        tvTotalText = findViewById(R.id.tv_total_text);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater myInflater = getLayoutInflater();
        // Inflates the custom action-bar layout. It supplies the back arrow and the title view
        // that is filled in further down.
        View myView = myInflater.inflate(R.layout.my_action_bar_order, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        getSupportActionBar().setCustomView(myView, params);

        TextView txtTitle = myView.findViewById(R.id.textView_actionbar_title);
        // Left blank until the delivery is found; the Order Details title is set later.
        txtTitle.setText("");

        progressBar = findViewById(R.id.progressBar_order);

        ImageView ivBack = myView.findViewById(R.id.btn_slide);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setCustomView(myView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        mDataSource = DataSource.getInstance();
        mService = ((DeliveryApplication) getApplication()).getService();

        // The saved bundle wins when present, so a recreated screen keeps its id. Both sources
        // fall back to 0.
        if (savedInstanceState != null) {
            mDeliveryId = savedInstanceState.getLong(EXTRA_DELIVERY_ID, 0);
        } else {
            mDeliveryId = getIntent().getLongExtra(EXTRA_DELIVERY_ID, 0);
        }

        // Finished orders come from the driver's finished list, anything else from the active
        // list. Either way a driver must be loaded; without one, item_delivery stays null.
        if(getIntent().hasExtra(FROM)&&getIntent().getStringExtra(FROM).equals("ActivityFinishedOrders")){
            if (DataSource.getInstance().getDriver() != null)
                item_delivery = DataSource.getInstance().getDriver().getFinishedDelivery(mDeliveryId);

        }else if (DataSource.getInstance().getDriver() != null) {

            item_delivery = DataSource.getInstance().getDriver().getDelivery(mDeliveryId);


        }



        if (item_delivery == null) {
            // No delivery found for this id: go back to the delivery list.
            DeliveryListActivity.startFresh(this);
            finish();
            // finish() only schedules the close, so these two calls still run with a null
            // item_delivery. hidePriceIfNeeded checks for null and swallows NullPointerException,
            // and setupMenu skips its work when the delivery is null.
            hidePriceIfNeeded();
            setupMenu();
            return;
        }

        // The comparison ignores case, so "cash" also shows the cash-on-delivery label.
        if (item_delivery.paymentmethod != null && item_delivery.paymentmethod.equalsIgnoreCase("CASH")) {
            tvCashOnDelivery.setVisibility(View.VISIBLE);
        }


        // Stays empty when no symbol is stored. It is prefixed to every amount shown on this
        // screen.
        String currencySymbol="";
        if(sharedpreferences.contains("currency_symbol")){
            currencySymbol = sharedpreferences.getString("currency_symbol", "");
        }

        // The navigate area and the navigate button open the same dialog, using the pickup and
        // drop-off of the delivery current at click time.
        navigateArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateDialog(mContext,item_delivery.pickUp,item_delivery.dropOff);
            }
        });

        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateDialog(mContext,item_delivery.pickUp,item_delivery.dropOff);
            }
        });






        txtTitle.setText(getString(R.string.Order_Details));

        // Joins the placement time parts without zero padding; for example, month 3 becomes ":3:".
        // SimpleDateFormat still parses single-digit numeric fields, so the pattern below accepts
        // the result.
        String fromdate = item_delivery.placementTime.year +":"+ item_delivery.placementTime.month +":"+
                item_delivery.placementTime.day + " " + item_delivery.placementTime.hour +":"
                + item_delivery.placementTime.min +":"+ item_delivery.placementTime.sec;

        String date = "";
        SimpleDateFormat placementFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        placementFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            // Parse as UTC time
            Date utcDate = placementFormat.parse(fromdate);
            // Get default time zone of device
            placementFormat.setTimeZone(TimeZone.getDefault());
            // convert to date in default time zone
            Date ndate = placementFormat.parse(placementFormat.format(utcDate));
            date = new SimpleDateFormat( "MMMM dd, hh:mm aa").format(ndate);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // date is still empty when parsing failed, and then the whole placement-time row is
        // hidden.
        if (date.equals(""))
            placeTimeView.setVisibility(View.GONE);
        else {
            placeTimeView.setVisibility(View.VISIBLE);
            placeTimeView.setText(date);
        }

        // Picks the status badge. The finished screen always shows Completed. PLACED and STARTED
        // share one drawable and one colour and differ only in text. Any status not listed, such
        // as ARRIVED or COMPLETED on the active list, shows On the way.
        if(getIntent().hasExtra(FROM)&&getIntent().getStringExtra(FROM).equals("ActivityFinishedOrders")){
            tvStatus.setText(getResources().getString(R.string.Completed));
            tvStatus.setBackgroundColor(getResources().getColor(R.color.completed_bg));
            tvStatus.setTextColor(getResources().getColor(R.color.completed_status_text));
        }
        else if (item_delivery.status == Delivery.Status.PLACED) {
            tvStatus.setText(getResources().getString(R.string.Not_started_yet));
            tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_started_new));
            tvStatus.setTextColor(getResources().getColor(R.color.order_started_text));
        } else if (item_delivery.status == Delivery.Status.STARTED) {
            tvStatus.setText(getResources().getString(R.string.Started));
            tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_started_new));
            tvStatus.setTextColor(getResources().getColor(R.color.order_started_text));
        } else if (item_delivery.status == Delivery.Status.PICKED_UP) {
            tvStatus.setText(getResources().getString(R.string.Picked_up));
            tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_pick_up_new));
            tvStatus.setTextColor(getResources().getColor(R.color.order_pick_up_text));
        } else {
            tvStatus.setText(getResources().getString(R.string.On_the_way));
            tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_on_the_way_new));
            tvStatus.setTextColor(getResources().getColor(R.color.order_on_the_way_text_new));
        }


        pickUpNameView.setText(item_delivery.pickUp.name);
        pickUpAddressView.setText(item_delivery.pickUp.address);
        pickUpNumberView.setText(item_delivery.pickUp.phone);

        // Tapping the number opens the dispatcher call dialog. The call icon forwards to this
        // handler through performClick, so both go through one code path.
        pickUpNumberView.setOnClickListener(v -> {
            FunctionsNew.callDispatcherDialog(mContext, item_delivery.pickUp.phone);
        });
        ivPickupCall.setOnClickListener(v -> {
            pickUpNumberView.performClick();
        });

        placeTimeView.setOnClickListener(v -> {
        });

        dropOffNameView.setText(item_delivery.dropOff.name);
        // On the finished screen the drop-off name is shortened through FunctionsNew.getShortName,
        // and the drop-off phone and its call icon are hidden.
        if(getIntent().hasExtra(FROM)&&getIntent().getStringExtra(FROM).equals("ActivityFinishedOrders")){
            if(dropOffNameView.getText()!=null&&!dropOffNameView.getText().equals("")) {
                dropOffNameView.setText(FunctionsNew.getShortName(dropOffNameView.getText().toString()));
            }
            dropOffNumberView.setVisibility(View.GONE);
            ivDeliveryCall.setVisibility(View.GONE);
        }
        else{
            dropOffNameView.setText(item_delivery.dropOff.name);
        }

        // For example, symbol "$" and totalCost 12.5 give " ($12.50)". String.format uses the
        // default locale, so some devices show a comma as the decimal separator.
        String totalVal = " ("+currencySymbol+String.format("%.2f", item_delivery.totalCost)+")";

        // The order total is appended to the invoice number only when order pricing is enabled.
        if(getShowOrderPricing()) {
            order_no_value.setText(item_delivery.invoiceNumber + totalVal);
        }else{
            order_no_value.setText(item_delivery.invoiceNumber);
        }

        try {
            // Both combined strings use expectedDeliveryDate; the pickup one pairs it with
            // expectedPickUpTime. Each utcToLocalDate call below renders one combined value with a
            // different second-argument pattern: day and month, 12-hour time, or a sortable form
            // used for the day comparison.
            String pickDate = item_delivery.expectedDeliveryDate +" "+ item_delivery.expectedPickUpTime;
            String deliverDate = item_delivery.expectedDeliveryDate +" "+ item_delivery.expectedDeliveryTime;

            String expectedPickup = Function.utcToLocalDate(pickDate,"dd MMMM","yyyy-MM-dd HH:mm");
            String expectedPickupTime = Function.utcToLocalDate(pickDate,"hh:mm a","yyyy-MM-dd HH:mm");

            String expectedDelivery = Function.utcToLocalDate(deliverDate,"dd MMMM","yyyy-MM-dd HH:mm");
            String expectedDeliveryTime = Function.utcToLocalDate(deliverDate,"hh:mm a","yyyy-MM-dd HH:mm");

            String pickDateISO = Function.utcToLocalDate(pickDate,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm");
            String deliverDateISO = Function.utcToLocalDate(deliverDate,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm");

            // Default labels are "day month, time"; the checks below may shorten them.
            tvPickUpTime.setText(expectedPickup +", "+expectedPickupTime);
            tvDeliveryTime.setText(expectedDelivery +", "+expectedDeliveryTime);

            // Reduces both local values to dd/MM/yyyy. Parsing them back with sdf drops the time,
            // so the comparisons below compare whole days at local midnight.
            String systemPickDate = Function.showDate(pickDateISO,"dd/MM/yyyy","yyyy-MM-dd HH:mm");
            String systemDeliveryDate = Function.showDate(deliverDateISO,"dd/MM/yyyy","yyyy-MM-dd HH:mm");

            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date pick = sdf.parse(systemPickDate);
            Date deliver = sdf.parse(systemDeliveryDate);

            // Today is formatted and parsed through the same sdf, so it is also local midnight and
            // directly comparable with the two days above.
            String currentSystemDate = sdf.format(System.currentTimeMillis());
            Date currentDate = sdf.parse(currentSystemDate);

            // When delivery falls on today, only the times are shown. Otherwise, if the local
            // pickup day is later than the delivery day, the pickup label takes the delivery's day
            // with the pickup time. Example: at UTC+2, a pickup at 22:30 moves to 00:30 the next
            // day, while a delivery at 21:00 stays on the same day at 23:00.
            if(currentDate.getTime() == deliver.getTime()){
                tvPickUpTime.setText(expectedPickupTime);
                tvDeliveryTime.setText(expectedDeliveryTime);
            }
            else if(pick.getTime() > deliver.getTime()){
                tvPickUpTime.setText(expectedDelivery +","+expectedPickupTime);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        dropOffAddressView.setText(item_delivery.dropOff.address);
        dropOffNumberView.setText(item_delivery.dropOff.phone);
        dropOffNumberView.setOnClickListener(v -> {
            FunctionsNew.callDispatcherDialog(mContext, item_delivery.dropOff.phone);
        });

        ivDeliveryCall.setOnClickListener(v -> {
            dropOffNumberView.performClick();
        });

        // Long instructions scroll inside the view, and a tap copies the full text to the
        // clipboard.
        deliveryInsView.setMovementMethod(new ScrollingMovementMethod());
        deliveryInsView.setOnClickListener(v -> {
            copyText(deliveryInsView.getText().toString());
        });
        // The card is hidden when the text is null, empty, or "N/A" in any case.
        if (item_delivery.delivery_ins == null || item_delivery.delivery_ins.isEmpty() || item_delivery.delivery_ins.equalsIgnoreCase("N/A")) {
            cvDeliveryInstruction.setVisibility(View.GONE);
        }
        else {
            deliveryInsView.setText(item_delivery.delivery_ins);
        }

        // A re-drop note is shown only for deliveries with a positive parentId and a real
        // dispatcher note; otherwise the card is hidden.
        if (item_delivery.parentId > 0) {
            if (item_delivery.dispatcherNote == null || item_delivery.dispatcherNote.isEmpty() || item_delivery.dispatcherNote.equalsIgnoreCase("N/A")) {
                cvReDrop.setVisibility(View.GONE);
            } else {
                tvOrderReDropDetail.setText(item_delivery.dispatcherNote);
            }
        } else {
            cvReDrop.setVisibility(View.GONE);
        }

        // The image row appears only for a non-blank thumbnail URL, and Glide loads it into the
        // view asynchronously.
        if (item_delivery.orderThumbImage != null && !item_delivery.orderThumbImage.trim().isEmpty()) {
            orderImageLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(item_delivery.orderThumbImage).into(orderImageView);
        }

        // Item rows arrive asynchronously, so the cost rows below are filled before the item list
        // appears.
        getOrderDetails(item_delivery.id,currencySymbol);

        // Cost information
        orderAmountView.setText(currencySymbol+String.format("%.2f", (double) (item_delivery.tax > 0 ?
                item_delivery.tax : 0)));

        // Each show_* flag defaults to true when absent. A disabled flag shows 0.00 instead of
        // hiding the row; the total alone shows N/A.
        if(sharedpreferences.getBoolean("show_delivery_fee",true)){
            double deliveryFee = item_delivery.deliveryFee;
            deliveryFeeView.setText(currencySymbol+ String.format("%.2f", deliveryFee));
        }
        else{
            deliveryFeeView.setText(currencySymbol+ String.format("%.2f", 0.00));
        }

        if(sharedpreferences.getBoolean("show_cash_tips",true)){
            double tipValue = item_delivery.tipAmount;
            tipAmountView.setText(currencySymbol+String.format("%.2f", tipValue));
        }
        else{
            tipAmountView.setText(currencySymbol+ String.format("%.2f", 0.00));
        }

        // Negative discounts are shown as 0.00.
        double discountAmount = (item_delivery.discountAmount > 0 ?
                item_delivery.discountAmount : 0);

        discountAmountView.setText(currencySymbol +String.format("%.2f", discountAmount));

        if(sharedpreferences.getBoolean("show_total_amount",true)){
            double totalValue = item_delivery.totalCost;
            totalPaidView.setText(currencySymbol+String.format("%.2f", totalValue));
        }
        else{
            totalPaidView.setText("N/A");
        }

        // Runs after every row is filled, so the pricing visibility decided here is the final one.
        hidePriceIfNeeded();
        setupMenu();
    }

    /**
     * Requests the order on an IO thread and handles the reply on the main thread, because the
     * handler touches views. An empty item list hides the items header, the divider and the items
     * total. Otherwise one row per item is inflated into list_layout.
     */
    private void getOrderDetails(long id, String currencySymbol) {


        ((DeliveryApplication) getApplication()).getService().getOrderDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<OrderDetailResponse>(this) {
                    @Override
                    public void onNext(OrderDetailResponse data) {

                        if (data.getOrderDetails().getOrderItems().isEmpty()) {
                            order_de.setVisibility(View.GONE);
                            itemsDivider.setVisibility(View.GONE);
                            llItemsTotal.setVisibility(View.GONE);
                        } else {


                            List<OrderItem> orderItems = data.getOrderDetails().getOrderItems();

                            LinearLayout ll = findViewById(R.id.list_layout);

                            // Adds up only non-negative line amounts. For example, quantity 2 at
                            // 3.25 adds 6.50, while a negative unit price shows N/A and is left
                            // out of the sum.
                            double sum_item_amount = 0.0;
                            for (int i = 0; i < orderItems.size(); i++) {

                                View view = getLayoutInflater().inflate(R.layout.activity_order_item, null);

                                TextView mTextView = view.findViewById(R.id.tv_item_count);
                                int count = orderItems.get(i).getQuantity();
                                mTextView.setText(String.valueOf(count));
                                // Quantities above 1 are shown in bold on a darker badge so they
                                // stand out.
                                if (count > 1) {
                                    mTextView.setTypeface(null, Typeface.BOLD);
                                    mTextView.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.round_shape_deep));
                                }

                                TextView textView_name = view.findViewById(R.id.textView_name);
                                // Item names are rendered as HTML, so markup in the name is
                                // formatted rather than shown as text.
                                textView_name.setText(Html.fromHtml(orderItems.get(i).getName()));

                                TextView textView_amount = view.findViewById(R.id.textView_ammount);
                                double item_amount_value = orderItems.get(i).getUnit_price();
                                double val_each = (orderItems.get(i).getQuantity()) * item_amount_value;
                                if (val_each >= 0) {
                                    sum_item_amount = sum_item_amount + val_each;
                                    textView_amount.setText(currencySymbol + String.format("%.2f", val_each));
                                } else {
                                    textView_amount.setText("N/A");
                                }

                                // INVISIBLE rather than GONE keeps the amount column's space, so
                                // rows stay aligned when prices are hidden.
                                if(!getShowOrderPricing()){
                                    textView_amount.setVisibility(View.INVISIBLE);
                                }


                                TextView textView_des = view.findViewById(R.id.textView_des);

                                // The description line is hidden for a null or empty detail.
                                if (orderItems.get(i).getDetail() == null) {
                                    textView_des.setVisibility(View.GONE);
                                } else if (orderItems.get(i).getDetail().isEmpty()) {
                                    textView_des.setVisibility(View.GONE);

                                } else {
                                    textView_des.setVisibility(View.VISIBLE);

                                    textView_des.setText(orderItems.get(i).getDetail());
                                }

                                TextView textView_add_on = view.findViewById(R.id.textView_add_on);

                                String add_ons = orderItems.get(i).getAdd_ons_json();

                                try {
                                    // Add-ons are a JSON array of strings; for example, ["A","B"]
                                    // becomes "+ A" and "+ B" on two lines. The view is made
                                    // visible before parsing, so on a JSONException it stays
                                    // visible with its layout text.
                                    if (add_ons == null || add_ons.isEmpty() || add_ons.equalsIgnoreCase("[]")) {
                                        textView_add_on.setVisibility(View.GONE);

                                    } else {
                                        textView_add_on.setVisibility(View.VISIBLE);
                                        JSONArray jsonArray = new JSONArray(add_ons);

                                        String val_add_on = "";
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            val_add_on = val_add_on + "+ " + jsonArray.getString(j);
                                            if (j < jsonArray.length() - 1) {
                                                val_add_on = val_add_on + "\n";
                                            }
                                        }
                                        textView_add_on.setText(val_add_on);
                                    }
                                } catch (JSONException e) {
                                }

                                // The last row's divider is hidden, so no line is drawn under the
                                // final item.
                                if (i == orderItems.size() - 1) {
                                    view.findViewById(R.id.view_item).setVisibility(View.GONE);
                                }

                                ll.addView(view);


                                // Tapping a row copies its quantity, name, amount, add-ons and
                                // description as one text block.
                                view.setOnClickListener(v -> {
                                    copyText("x" + mTextView.getText() + " " + textView_name.getText() + " "
                                            + textView_amount.getText() + " \n" + textView_add_on.getText() + " \n"
                                            + textView_des.getText());
                                });

                            }

                            // Shows the sum of the non-negative line amounts computed above.
                            item_amount.setText(currencySymbol + String.format("%.2f", sum_item_amount));


                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // After ResponseObserver's own error handling, touch input is re-enabled,
                        // the image spinner is hidden and the error message is shown.
                        super.onError(e);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        orderImageProgress.setVisibility(View.GONE);
                        Toast.makeText(OrderActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                    }
                });



    }

    /**
     * Reads the setting from SettingsManager once and caches it in showOrderPricing. If that read
     * throws, it returns false and leaves the cache null, so the next call tries again.
     */
    private Boolean getShowOrderPricing(){
        try{
            if(showOrderPricing==null){
                SettingsManager settingsManager=new SettingsManager(this);
                showOrderPricing =settingsManager.getShowOrderPricing();
            }
            return showOrderPricing;

        }
        catch (Exception e){

        }
        return false;
    }

    /**
     * Acts only when order pricing is off: it hides the items total and the total row. For cash
     * payments the total card stays, relabelled Amount Due; otherwise it turns INVISIBLE and keeps
     * its space. With pricing on, nothing changes. A NullPointerException from an unbound view is
     * swallowed.
     */
    private void hidePriceIfNeeded() {
        try{
            if(!getShowOrderPricing()){
                llItemsTotal.setVisibility(View.GONE);
                llTotal.setVisibility(View.GONE);

                if(item_delivery!=null&&item_delivery.paymentmethod!=null&& item_delivery.paymentmethod.equalsIgnoreCase("CASH")){
                    cvTotal.setVisibility(View.VISIBLE);
                    tvTotalText.setText(getString(R.string.Amount_Due));

                }
                else{
                    cvTotal.setVisibility(View.INVISIBLE);
                }


            }

        }
        catch (NullPointerException e){}
    }


    /**
     * Replaces the current primary clip with plain text labelled "Copied", then confirms with a
     * short toast.
     */
    private void copyText(String value) {

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("Copied", value);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getBaseContext(), "item copied to clipboard!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the cash icon only when the payment method is "CASH", in any case. A null delivery leaves
     * the icon's visibility as the layout defines it.
     */
    public void setupMenu() {
        ImageView cash_status = findViewById(R.id.iv_cash);

        // The icon image is set on every call, even when the delivery is null.
        cash_status.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.local_atm_black));

        if (item_delivery != null){
            if (item_delivery.paymentmethod == null){
                cash_status.setVisibility(View.GONE);
            }
            else {
                if(item_delivery.paymentmethod.equalsIgnoreCase("CASH")){
                    cash_status.setVisibility(View.VISIBLE);
                }
                else{
                    cash_status.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_DELIVERY_ID, mDeliveryId);
    }

    /**
     * Binds views from the activity layout, so it must follow setContentView. itemsDivider,
     * llTotal, cvTotal and tvTotalText are bound in onCreate instead.
     */
    private void findAllViews() {

        navigateArea=findViewById(R.id.test);
        navigateButton=findViewById(R.id.imageView_details_nev);

        placeTimeView = findViewById(R.id.order_place_time_value);

        pickUpNameView = findViewById(R.id.order_pickup_name);
        ivPickupCall = findViewById(R.id.iv_pickup_call);
        ivDeliveryCall = findViewById(R.id.iv_delivery_call);
        pickUpAddressView = findViewById(R.id.order_pickup_address);
        pickUpNumberView = findViewById(R.id.order_pickup_number);

        dropOffNameView = findViewById(R.id.order_dropoff_name);
        dropOffAddressView = findViewById(R.id.order_dropoff_address);
        dropOffNumberView = findViewById(R.id.order_dropoff_number);

        deliveryInsView = findViewById(R.id.order_ins_detail);
        tvOrderReDropDetail = findViewById(R.id.tv_order_re_drop_detail);

        orderImageLayout =  findViewById(R.id.relative_order_image);
        orderImageView = findViewById(R.id.imageView_order_image);
        orderImageProgress = findViewById(R.id.progress_order_image);

        orderAmountView = findViewById(R.id.order_amount);
        deliveryFeeView = findViewById(R.id.delivery_fee);


        tvPickUpTime = findViewById(R.id.tvPickUpTime);
        tvDeliveryTime = findViewById(R.id.tvDeliveryTime);

        tipAmountView = findViewById(R.id.tip_amount);
        discountAmountView = findViewById(R.id.discount_amount);
        totalPaidView = findViewById(R.id.total_paid);
        order_de = findViewById(R.id.order_de);
        order_no_value = findViewById(R.id.order_no_value);
        llItemsTotal=findViewById(R.id.llItemsTotal);
        item_amount=findViewById(R.id.item_amount);
        cvDeliveryInstruction=findViewById(R.id.cvDeliveryInstruction);
        cvReDrop = findViewById(R.id.cvReDrop);
        tvCashOnDelivery=findViewById(R.id.tvCashOnDelivery);
        tvStatus=findViewById(R.id.tv_status);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up item behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

       // Registration lets pendingItemsUpdate receive bus events while the screen is started. If
       // it throws, a new OrderActivity is started without extras, so that instance looks up id 0.
       try{
           mDataSource.eventBus.register(this);

       }catch (Exception e){
           Intent intent=new Intent(this,OrderActivity.class);
           startActivity(intent);
       }

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Network availability is checked once per resume. With no network no timer starts, and
        // only a toast is shown.
        if (Function.isNetworkAvailable(this)) {
            // A cancelled Timer cannot be scheduled again, so each resume creates a new one. The
            // task runs on the timer's thread and posts its body to the UI thread.
            myTimer = new Timer();

            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                DeliveryApplication app = (DeliveryApplication) getApplication();

                                // In shift mode 1 the server is asked for the current shift id,
                                // and the reply goes to ShiftSuccess.
                                if (LoginSignupActivity.begin_shift_mode == 1) {
                                    app.getService().getShiftId()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<ShiftResponse>(mContext) {
                                                @Override
                                                public void onNext(ShiftResponse data) {
                                                    ShiftSuccess(data);
                                                }
                                            });
                                }

                                // Ends the shift when the mode is not 0 and
                                // DeliveryApplication.isShiftOnMoreThanEightHours returns true for
                                // now. The stored shift_id is sent, or "" if none was saved.
                                Date currentDate = Calendar.getInstance().getTime();
                                if (LoginSignupActivity.begin_shift_mode != 0 && DeliveryApplication.isShiftOnMoreThanEightHours(currentDate)) {

                                    app.getService().endShift(sharedpreferences.getString("shift_id", ""))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<StandardResponse>(OrderActivity.this) {
                                                @Override
                                                public void onNext(StandardResponse data) {

                                                    endShiftSuccess(data);
                                                }

                                                @Override
                                                public void onError(Throwable e) {

                                                    super.onError(e);

                                                }
                                            });
                                }


                            } catch (Exception e) {

                                // Any exception while building the requests is shown as a toast,
                                // and the timer keeps running.
                                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }


                        }
                    });
                }
            }, 0, 30 * 1000);
        } else {
            Toast.makeText(mContext, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On success, it stores the shift id as a string and lets the application check for pending
     * deliveries. On failure, it tears down the shift: polling stops, the stored shift and
     * location service are dropped, flags are reset, and the app opens AccountActivity in a fresh
     * task.
     */
    private void ShiftSuccess(ShiftResponse data) {

        if (data.isSuccessful()) {

            SharedPreferences.Editor sharedpreferencesEditor = sharedpreferences.edit();
            sharedpreferencesEditor.putString("shift_id", "" + data.shiftId);
            sharedpreferencesEditor.apply();
            DeliveryApplication application = (DeliveryApplication) getApplication();
            application.checkPendingDeliveries();

        } else {
            LoginSignupActivity.begin_shift_mode = 0;
            // myTimer is not null here, because this reply comes from a request that its own task
            // sent.
            myTimer.cancel();


            mDataSource.getDriver().setfinishedorders();
            LocationUpdateEvent.setEnableDemoMode(false);

            try {
                Storage.getInstance().deleteSHIFT(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), FuseLocationUpdatesService.class);
                stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoginSignupActivity.flag_demomode = 0;
            LoginSignupActivity.flag_latlong = 0;

            DeliveryApplication app = (DeliveryApplication) getApplication();
            app.updateShiftStatus(false);
            // CLEAR_TASK with NEW_TASK empties the back stack, so back cannot return to this
            // screen.
            Intent intent = new Intent(OrderActivity.this, AccountActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

    /**
     * On success, it repeats the shift teardown from ShiftSuccess and also clears the stored shift
     * id. It shows the server's message, cancels all notifications, stops the location service and
     * opens AccountActivity in a fresh task. On failure, only the server's message is shown.
     */
    private void endShiftSuccess(StandardResponse data) {

        if (data.isSuccessful()) {


            try {
                // Resetting the mode and cancelling the timer first stops further polls from
                // sending requests while the teardown runs.
                LoginSignupActivity.begin_shift_mode = 0;
                if (myTimer != null) {
                    myTimer.cancel();
                }

                mDataSource.getDriver().setfinishedorders();


                LocationUpdateEvent.setEnableDemoMode(false);
                // A failure deleting the stored shift or stopping the service is only logged; the
                // rest of the teardown still runs.
                try {
                    Storage.getInstance().deleteSHIFT(getApplicationContext());
                    Intent intent = new Intent(getApplicationContext(), FuseLocationUpdatesService.class);
                    this.stopService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginSignupActivity.flag_demomode = 0;
                LoginSignupActivity.flag_latlong = 0;

                DeliveryApplication app = (DeliveryApplication) getApplication();
                app.updateShiftStatus(false);

                // Cleared so a later endShift request would send "" instead of the old id.
                SharedPreferences.Editor sharedpreferencesEditor = sharedpreferences.edit();
                sharedpreferencesEditor.putString("shift_id", "");
                sharedpreferencesEditor.apply();
                Toast.makeText(this, data.response, Toast.LENGTH_SHORT).show();
                NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (null != nMgr) {
                    (nMgr).cancelAll();
                }
                FuseLocationUpdatesService.stop();
                Intent intent = new Intent(OrderActivity.this, AccountActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, data.response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        // cancel stops future runs and purge drops the cancelled tasks. onResume builds a new
        // timer because this one cannot be reused.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            // Exceptions are ignored, for example when onStart failed to register this screen.
            mDataSource.eventBus.unregister(this);
        }catch (Exception e){
        }

        super.onStop();
    }

    @Subscribe
    public void pendingItemsUpdate(PendingDeliveryItemEvent event){
        if(PendingDeliveryItemEvent.delivery!=null) {

            if (sharedpreferences.contains("auto_accept_status")
                    && sharedpreferences.getString("auto_accept_status", "").equals("1")){
                showPendingItemDialog(PendingDeliveryItemEvent.delivery);
            }
            else{
                List<Delivery> pendingDeliveries = mDataSource.getDriver().getPendingItems();

                if(LoginSignupActivity.begin_shift_mode==1){
                    if(pendingDeliveries.size()>0){
                        if(pendingDeliveries.size() ==1){
                            Delivery delivery = mDataSource.getDriver().getPendingItems().get(0);
                            String pickUpName="", pickUpAddress = "", dropOffName = "", dropOffAddress = "";

                            pickUpName = delivery.pickUp.name;
                            pickUpAddress = delivery.pickUp.address;
                            dropOffName = delivery.dropOff.name;
                            dropOffAddress = delivery.dropOff.address;

                            Log.d(TAG, "initi: "+String.valueOf("835"));
                        }
                    }

                }

            }


        }
    }

    /**
     * With auto-accept on and a network available, this sends an accept request for the delivery.
     * The asynchronous reply refers to the delivery that it accepted, not to mPendingItemId, which
     * the next pending delivery overwrites.
     */
    private void showPendingItemDialog(Delivery delivery) {
        // Set before the auto-accept check, so it changes even when no request is sent.
        mPendingItemId = delivery.id;

        if (sharedpreferences.contains("auto_accept_status")
                && sharedpreferences.getString("auto_accept_status", "").equals("1")){
            if(Function.isNetworkAvailable(this)){
                try {
                    DeliveryApplication app = (DeliveryApplication) getApplication();

                    ResponseObserver<StandardResponse> observer = new ResponseObserver<StandardResponse>(this) {
                        @Override
                        public void onNext(StandardResponse data) {
                            handlePendingItem(data, delivery.id, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    };
                    // Resets the shared popup flag before the accept request is sent.
                    LoginSignupActivity.flag_popup = 0;

                    JSONObject jobject_body = new JSONObject();
                    try {
                        String carrierId = mDataSource.getDriver().id;
                        jobject_body.put("carrierId", carrierId);

                        BodyDataOrder bodyDataOrder = new BodyDataOrder();
                        // The driver id is a string parsed to int for the request body. A
                        // non-numeric id throws, the exception is printed and no request is sent.
                        bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        app.getService().acceptOrder(mPendingItemId, bodyDataOrder)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(OrderActivity .this, R.string.Please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }

        } else {
            String pickUpName="", pickUpAddress = "", dropOffName = "", dropOffAddress = "";

            pickUpName = delivery.pickUp.name;
            pickUpAddress = delivery.pickUp.address;
            dropOffName = delivery.dropOff.name;
            dropOffAddress = delivery.dropOff.address;
        }

    }


    /**
     * The mPendingItemId parameter shadows the field, so the id removed is the one the request was
     * sent for. On success it leaves the pending list and the assigned list is reloaded; on
     * failure nothing changes.
     */
    private void handlePendingItem(StandardResponse data,final long mPendingItemId,boolean isAccepted) {
        if (data.isSuccessful()) {
            mDataSource.getDriver().removePendingItem(mPendingItemId);

            refreshList();
        }
    }

    /**
     * Fetches the assigned deliveries in the background and hands a reply to deliveryListSuccess
     * on the main thread.
     */
    private void refreshList() {

        try {
            DeliveryApplication app = (DeliveryApplication) getApplication();

            app.getService().assignedDeliveryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(this) {
                        @Override
                        public void onNext(DeliveryResponse data) {
                            deliveryListSuccess(data);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });

        }catch (Exception e){
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * On success, it replaces the driver's deliveries, stores them offline through SessionManager
     * and posts DeliveryListUpdateEvent so subscribers refresh. It then passes each PLACED
     * delivery, one at a time through the static mDelivery, to submitDeliveryStatusChangeRequest.
     * On failure it shows a generic error toast.
     */
    private void deliveryListSuccess(DeliveryResponse data) {

        if (data.isSuccessful()) {
            mDataSource.getDriver().updateDeliveries(data.deliveries);

            mDataSource.getDriver().storeDeliveriesOffline(new SessionManager(getApplicationContext()), data.deliveries);

            mDataSource.eventBus.post(new DeliveryListUpdateEvent());

            List<Delivery> deliveryList = mDataSource.getDriver().getDeliveries();

            for (int i = 0; i < deliveryList.size(); i++) {
                // Each delivery is looked up again by id in the driver's active list before its
                // status is checked.
                Delivery mItem_deli = mDataSource.getDriver().getDelivery(deliveryList.get(i).id);

                if (mItem_deli.status == Delivery.Status.PLACED) {
                    mDelivery = mItem_deli;
                    submitDeliveryStatusChangeRequest(Delivery.Status.STARTED);
                }
            }


        } else {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    public void submitDeliveryStatusChangeRequest(Delivery.Status status) {
        // No status change is submitted from this screen.
        switch (status) {
            case STARTED:
                break;
            case PLACED:
                break;
            case PICKED_UP:
                break;
            case ARRIVED:
                break;
            case COMPLETED:
                break;
            default:
                break;
        }

    }

    /**
     * Opens a full-width dialog anchored to the bottom with two targets, pickup and customer, plus
     * a cancel row. Back and outside touches cannot close it, so only the three rows dismiss it.
     * Each target launches the first app whose preference flag is "1", checked in a fixed order,
     * and falls back to the default maps app.
     */
    public void navigateDialog(@NonNull Context context, Location pickUp,Location dropOff) {
        final Dialog mDialog = new Dialog(context,R.style.anim_dialogue);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.dialogue_navigation);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ConstraintLayout cl_navigation_to_customer = mDialog.findViewById(R.id.cl_navigation_to_customer);
        ConstraintLayout cl_navigate_to_pick_up = mDialog.findViewById(R.id.cl_navigate_to_pick_up);
        ConstraintLayout cl_cancel= mDialog.findViewById(R.id.cl_cancel);

        cl_navigate_to_pick_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng res_latlng;
                double res_latitude, res_longitude;

                // Coordinates come from the pickup's geoPoint and are used unless address_status
                // is "1" for the apps that accept an address.
                res_latitude = pickUp.geoPoint.latitude;
                res_longitude = pickUp.geoPoint.longitude;
                res_latlng = new LatLng(res_latitude, res_longitude);

                // First choice. With address_status "1" it sends the URI-encoded address, so
                // spaces and commas survive inside the query; otherwise it sends "lat,lng".
                if (sharedpreferences.contains("waze_status") && sharedpreferences.getString("waze_status", "").equals("1")) {

                    try {
                        String url;
                        if (sharedpreferences.getString("address_status", "").equals("1")) {
                            url = "waze://?q=" + Uri.encode(pickUp.address) + "&navigate=yes";
                        } else {
                            url = "waze://?q=" + res_latlng.latitude + "," + res_latlng.longitude + "&navigate=yes";
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));

                        startActivity(intent);
                    }
                } else if (sharedpreferences.contains("yandex_status") && sharedpreferences.getString("yandex_status", "").equals("1")) {

                    Intent yandexIntent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP").setPackage("ru.yandex.yandexnavi");
                    // Asks the package manager for a handler before launching, instead of catching
                    // an exception; with no handler it opens the store page.
                    boolean isIntentSafe = getPackageManager().queryIntentActivities(yandexIntent, 0).size() > 0;
                    if (isIntentSafe) {
                        Log.d("yandex", "onClick: res_latitude :"+res_latitude);
                        Log.d("yandex", "onClick: res_longitude :"+res_longitude);
                        yandexIntent.putExtra("lat_to", res_latlng.latitude);
                        yandexIntent.putExtra("lon_to", res_latlng.longitude);
                        startActivity(yandexIntent);
                    } else {
                        Intent yandexStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.yandex.yandexnavi"));
                        startActivity(yandexStore);
                    }

                }else if (sharedpreferences.contains("gis_status") && sharedpreferences.getString("gis_status", "").equals("1")) {
                    // Longitude comes before latitude in this route path. %s formats each double
                    // with Double.toString, so the locale cannot turn the decimal point into a
                    // comma.
                    String routeUri = String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s", res_latlng.longitude,res_latlng.latitude);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(routeUri));

                    boolean isIntentSafe2gis = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
                    if (isIntentSafe2gis) {
                        startActivity(intent);
                    } else {
                        Intent dgisStore = new Intent(Intent.ACTION_VIEW);
                        dgisStore.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
                        startActivity(dgisStore);
                    }
                } else {
                    try {
                        Uri gmmIntentUri;
                        if (sharedpreferences.getString("address_status", "").equals("1")) {
                            gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(pickUp.address));
                        } else {
                            gmmIntentUri = Uri.parse("google.navigation:q=" + res_latlng.latitude + "," + res_latlng.longitude);
                        }

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // setPackage limits the intent to the maps app. If that app is missing,
                        // startActivity throws and a toast says no map app is installed.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, getString(R.string.There_are_no_map_application_install), Toast.LENGTH_SHORT).show();
                    }
                }

                // The dialog closes after the launch attempt, whichever branch ran.
                mDialog.dismiss();
            }
        });

        cl_navigation_to_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng res_latlng;
                double res_latitude, res_longitude;

                // Runs the same app-choice chain as the pickup handler, with drop-off coordinates
                // and address and without the debug logging.
                res_latitude = dropOff.geoPoint.latitude;
                res_longitude = dropOff.geoPoint.longitude;
                res_latlng = new LatLng(res_latitude, res_longitude);

                if (sharedpreferences.contains("waze_status") && sharedpreferences.getString("waze_status", "").equals("1")) {

                    try {
                        String url;
                        if (sharedpreferences.getString("address_status", "").equals("1")) {
                            url = "waze://?q=" + Uri.encode(dropOff.address) + "&navigate=yes";
                        } else {
                            url = "waze://?q=" + res_latlng.latitude + "," + res_latlng.longitude + "&navigate=yes";
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } catch (ActivityNotFoundException ex) {
                        Intent intent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));

                        startActivity(intent);
                    }
                } else if (sharedpreferences.contains("yandex_status") && sharedpreferences.getString("yandex_status", "").equals("1")) {

                    Intent yandexIntent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP").setPackage("ru.yandex.yandexnavi");
                    boolean isIntentSafe = getPackageManager().queryIntentActivities(yandexIntent, 0).size() > 0;
                    if (isIntentSafe) {
                        yandexIntent.putExtra("lat_to", res_latlng.latitude);
                        yandexIntent.putExtra("lon_to", res_latlng.longitude);
                        startActivity(yandexIntent);
                    } else {
                        Intent yandexStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.yandex.yandexnavi"));
                        startActivity(yandexStore);
                    }

                }else if (sharedpreferences.contains("gis_status") && sharedpreferences.getString("gis_status", "").equals("1")) {
                    String routeUri = String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s", res_latlng.longitude,res_latlng.latitude);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(routeUri));

                    boolean isIntentSafe2gis = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
                    if (isIntentSafe2gis) {
                        startActivity(intent);
                    } else {
                        Intent dgisStore = new Intent(Intent.ACTION_VIEW);
                        dgisStore.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
                        startActivity(dgisStore);
                    }
                }  else {
                    try {
                        Uri gmmIntentUri;
                        if (sharedpreferences.getString("address_status", "").equals("1")) {
                            gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(dropOff.address));
                        } else {
                            gmmIntentUri = Uri.parse("google.navigation:q=" + res_latlng.latitude + "," + res_latlng.longitude);
                        }

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, getString(R.string.There_are_no_map_application_install), Toast.LENGTH_SHORT).show();
                    }
                }


                // The dialog closes after the launch attempt, whichever branch ran.
                mDialog.dismiss();
            }
        });

        // Cancel only closes the dialog, without launching anything.
        cl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });

        // Both settings are off, so back presses and outside touches are ignored while the dialog
        // is open.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();

    }
}
