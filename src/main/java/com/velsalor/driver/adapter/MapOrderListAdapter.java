/*
 * Shows a list of deliveries as cards and chooses one of four card layouts from each delivery's
 * status. onBindViewHolder fills the card with names, addresses, times and a coloured status
 * label, and reads currency and routing options from the "MyPrefs" shared preferences. Tapping a
 * card opens OrderActivity. The call area opens callDialog once the CALL_PHONE permission is held,
 * and the navigation area opens navigateDialog. navigateDialog sends the driver to the pickup or
 * drop-off location through the navigation app the same preferences select. mItems and number are
 * indexed by the same adapter position, so both lists must stay aligned and the same length.
 */
package com.velsalor.driver.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.velsalor.driver.OrderActivity;
import com.velsalor.driver.R;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.Location;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.util.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MapOrderListAdapter extends RecyclerView.Adapter<MapOrderListAdapter.MyViewHolder> {

    /**
     * getItemViewType returns these values and onCreateViewHolder turns them into layouts:
     * pending, active, picked up, and arrived for any other status.
     */
    private static final int VIEW_TYPE_PENDING = 0;
    private static final int VIEW_TYPE_START = 1;
    private static final int VIEW_TYPE_PICKUP = 2;
    private static final int VIEW_TYPE_ARRIVED = 3;

    private Context mContext;
    private List<Delivery> mItems;
    /**
     * This list is read at the same position as mItems, but only while the "routing" preference is
     * true. Its entry is shown after the drop-off name.
     */
    private List<Integer> number;
    public final String MyPREFERENCES = "MyPrefs";
    /**
     * Holds the "currency_symbol", "routing", "address_status" and navigation-app flags read
     * during binding and in the dialogs.
     */
    public SharedPreferences sharedpreferences;

    /**
     * The Context must be an Activity, because the call and navigation handlers cast it to request
     * permissions and to override transitions. items and numbers are kept by reference, not
     * copied.
     */
    public MapOrderListAdapter(Context context, ArrayList<Delivery> items,List<Integer> numbers) {
        mContext = context;
        mItems = items;
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        number = numbers;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_PENDING) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.card_delivery_pending, parent, false);
        } else if (viewType == VIEW_TYPE_START) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.card_delivery_active, parent, false);
        }
        else if (viewType == VIEW_TYPE_PICKUP) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.card_delivery_pickedup, parent, false);
        }
        else {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.card_delivery_arrived, parent, false);
        }

        final MyViewHolder holder = new MyViewHolder(view);

        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The item is taken at the binding position, while the click handlers below use the
        // captured position. The two agree as long as the list is not changed without a rebind.
        Delivery item = mItems.get(holder.getBindingAdapterPosition());
        // An empty string is left when the key is missing, so the cash label is then shown with no
        // text.
        String currency_symbol = "";
        if (sharedpreferences.contains("currency_symbol")){
            currency_symbol = sharedpreferences.getString("currency_symbol","");
        }
        // A missing "routing" key counts as false. When true, a name such as "Cafe" with number 3
        // becomes "Cafe (#3)".
        if (sharedpreferences.contains("routing") ? sharedpreferences.getBoolean("routing", false) : false){
            holder.tvDeliveryName.setText(item.dropOff.name+" (#"+number.get(position)+")");
        }else {
            holder.tvDeliveryName.setText(item.dropOff.name);
        }
        holder.tvOrderNumber.setText(item.invoiceNumber);

        try {

            // Both strings use the delivery date. Only the time part differs, so pickup and
            // drop-off start out on the same calendar day before conversion.
            String from = item.expectedDeliveryDate+" "+item.expectedPickUpTime;
            String to = item.expectedDeliveryDate+" "+item.expectedDeliveryTime;


            // The third argument matches the "yyyy-MM-dd HH:mm" layout of from and to. The second
            // chooses the display, for example "dd MMMM" for the day and month and "hh:mm a" for a
            // 12-hour time with AM/PM.
            String convertedPickUpDate = Function.utcToLocalDate(from,"dd MMMM","yyyy-MM-dd HH:mm");
            String convertedPickUpTime = Function.utcToLocalDate(from,"hh:mm a","yyyy-MM-dd HH:mm");

            String convertedDestinationDate = Function.utcToLocalDate(to,"dd MMMM","yyyy-MM-dd HH:mm");
            String convertedDestinationTime = Function.utcToLocalDate(to,"hh:mm a","yyyy-MM-dd HH:mm");

            // These keep the full date and time in the input layout, so the day can be extracted
            // again below.
            String local_from = Function.utcToLocalDate(from,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm");
            String local_to = Function.utcToLocalDate(to,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm");

            holder.tvPickUpDate.setText(convertedPickUpDate);
            holder.tvPickUpTime.setText(convertedPickUpTime);
            holder.tvDestinationDate.setText(convertedDestinationDate);
            holder.tvDestinationTime.setText(convertedDestinationTime);


            SimpleDateFormat sdf_general = new SimpleDateFormat("dd/MM/yyyy");

            // Reducing to dd/MM/yyyy and parsing back gives midnight of that day, so only the
            // calendar day is compared.
            Date datePickUp = sdf_general.parse(Function.showDate(local_from,"dd/MM/yyyy","yyyy-MM-dd HH:mm"));
            Date dateDestination = sdf_general.parse(Function.showDate(local_to,"dd/MM/yyyy","yyyy-MM-dd HH:mm"));
            // Formatting now as dd/MM/yyyy and parsing it back drops the time of day, leaving
            // midnight of today in the device zone. datePickUp and dateDestination are reduced the
            // same way, so the millisecond comparisons are between whole days.
            Date currentDate = sdf_general.parse(sdf_general.format(System.currentTimeMillis()));


            // A drop-off due today shows times only. Both date labels are hidden, including the
            // pickup one, even if the pickup day differs.
            if (currentDate.getTime() == dateDestination.getTime()) {
                holder.tvPickUpDate.setVisibility(View.GONE);
                holder.tvDestinationDate.setVisibility(View.GONE);
            }else {
                // This branch is taken when conversion moves the pickup onto a later day than the
                // drop-off. Example: pickup at 23:30 and drop-off at 00:30 on the same stored
                // date, shifted one hour ahead, put the pickup on the next day at 00:30 and leave
                // the drop-off at 01:30 on the original day. The pickup label then shows the
                // drop-off's date text.
                if (datePickUp.getTime()>dateDestination.getTime()){
                    holder.tvPickUpDate.setVisibility(View.VISIBLE);
                    holder.tvDestinationDate.setVisibility(View.VISIBLE);
                    holder.tvPickUpDate.setText(convertedDestinationDate);
                }else {
                    holder.tvPickUpDate.setVisibility(View.VISIBLE);
                    holder.tvDestinationDate.setVisibility(View.VISIBLE);
                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


        holder.tvPickUpName.setText(item.pickUp.name);
        holder.tvPickUpAddress.setText(item.pickUp.address);
        holder.tvPickUpAddress.getLineCount();
        holder.tvDeliveryAddress.setText(item.dropOff.address);
        // paymentmethod must be non-null here. For any value other than "cash", ignoring case, the
        // cash label is hidden.
        if (item.paymentmethod.equalsIgnoreCase("cash")){
            holder.tvOrderCash.setVisibility(View.VISIBLE);
            holder.tvOrderCash.setText(currency_symbol);
        }else {
            holder.tvOrderCash.setVisibility(View.GONE);
        }


        // A new listener is attached on every bind, replacing the previous one. OrderActivity
        // receives the delivery id under the "delivery_id" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mContext.startActivity(new Intent(mContext,OrderActivity.class)
                            .putExtra("delivery_id", mItems.get(position).id));
                }catch (Exception e){
                    Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });


        holder.llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the permission, this tap only requests it with request code 2 and ends.
                // The user has to tap again after granting it to reach the dialog.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)mContext,
                            new String[]{Manifest.permission.CALL_PHONE}, 2);

                }else {
                    try {
                        // A missing pickup or drop-off phone throws here. The catch turns it into
                        // a toast instead of opening the dialog.
                        String restaurantNumber = mItems.get(position).pickUp.phone;
                        Objects.requireNonNull(restaurantNumber);
                        String customerNumber = mItems.get(position).dropOff.phone;
                        Objects.requireNonNull(customerNumber);
                        callDialog(mContext, customerNumber, restaurantNumber);

                    }catch (Exception e){
                        Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        holder.llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drop-off is passed as the customer location and the pickup as the restaurant
                // location, matching navigateDialog's parameter order.
                Location pickupLocation = mItems.get(position).pickUp;
                Location customerLocation = mItems.get(position).dropOff;
                navigateDialog(mContext,customerLocation,pickupLocation);
            }
        });


        long currentTimeStamp = item.ordertime;
        long minutelater=0;
        // The placement-time fallback is used only when ordertime is zero or negative.
        if (item.ordertime <=0){
            String requriesTime=
                    item.placementTime.year+":"+
                    item.placementTime.month+":"+
                    item.placementTime.day+" "+
                    item.placementTime.hour+":"+
                    item.placementTime.min+":"+
                    item.placementTime.sec;
            // The fields are joined as year:month:day hour:min:sec. SimpleDateFormat is lenient by
            // default, so single-digit parts such as a month of 7 still parse.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = simpleDateFormat.parse(requriesTime);

                // getDefault() will get the device default time zone.
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                String dateStr = simpleDateFormat.format(date);

                // Now is formatted and parsed again in the same pattern, which drops milliseconds
                // the same way the placement time did, so both sides of the difference use whole
                // seconds.
                String date_2 = simpleDateFormat.format(new Date());

                Date date1 = simpleDateFormat.parse(date_2);
                Date date2 = simpleDateFormat.parse(dateStr);

                long diff = date1.getTime() - date2.getTime();
                // Milliseconds become seconds, then whole minutes. The next steps split those
                // minutes and add them back, so the result equals minutes. Example: 1500 minutes
                // gives min 0, hour 25 % 24 = 1 and days 1, and 0 + 60 + 1440 = 1500.
                long minutes = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
                long min = minutes % 60;
                long hour = (minutes / 60) % 24;
                long days = minutes / (60 * 24);
                minutelater = min + (60 * hour) + (60 * 24 * days);


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        // Status decides the label text, background and colour. PLACED and STARTED share the same
        // drawable and colour and differ only in text.
        if (item.status==Delivery.Status.PLACED) {
            holder.tvStatus.setText(mContext.getString(R.string.Not_started_yet));
            holder.tvStatus.setBackground(mContext.getDrawable(R.drawable.order_status_started_new));
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.order_started_text));
        } else if (item.status==Delivery.Status.STARTED) {
            holder.tvStatus.setText(mContext.getString(R.string.Started));
            holder.tvStatus.setBackground(mContext.getDrawable(R.drawable.order_status_started_new));
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.order_started_text));

            // The ready row is shown only for a started delivery whose admin status equals
            // Constant.READY_TO_PICKUP, ignoring case. A null or empty value hides it.
            if (item.orderStatusAdmin != null &&
                    !item.orderStatusAdmin.isEmpty() &&
                    item.orderStatusAdmin.equalsIgnoreCase(Constant.READY_TO_PICKUP)){
                holder.llReady.setVisibility(View.VISIBLE);
                holder.ivReady.setImageResource(R.drawable.ic_checkmark);
                holder.tvReady.setVisibility(View.VISIBLE);
            }else {
                // Only the row is hidden. tvReady's own visibility is left as set, and it stays
                // hidden with its parent.
                holder.llReady.setVisibility(View.GONE);
            }


        } else if (item.status==Delivery.Status.PICKED_UP) {
            holder.tvStatus.setText(mContext.getString(R.string.Picked_up));
            holder.tvStatus.setBackground(mContext.getDrawable(R.drawable.order_status_pick_up_new));
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.order_pick_up_text));
        } else {
            holder.tvStatus.setText(mContext.getString(R.string.On_the_way));
            holder.tvStatus.setBackground(mContext.getDrawable(R.drawable.order_status_on_the_way_new));
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.order_on_the_way_text_new));
        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted or removed before an
        // entry.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        long requriesTime = mItems.get(position).ordertime;
        long minutelater=0;
        if (mItems.get(position).ordertime <=0){
            String requriesTimes=
                    mItems.get(position).placementTime.year+":"+
                    mItems.get(position).placementTime.month+":"+
                    mItems.get(position).placementTime.day+" "+
                    mItems.get(position).placementTime.hour+":"+
                    mItems.get(position).placementTime.min+":"+
                    mItems.get(position).placementTime.sec;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {

                Date date = simpleDateFormat.parse(requriesTimes);

                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                String dateStr = simpleDateFormat.format(date);

                String date_2 = simpleDateFormat.format(new Date());

                Date date1 = simpleDateFormat.parse(date_2);
                Date date2 = simpleDateFormat.parse(dateStr);

                long diff = date1.getTime() - date2.getTime();
                long minutes = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
                long min = minutes % 60;
                long hour = (minutes / 60) % 24;
                long days = minutes / (60 * 24);
                minutelater = min + (60 * hour) + (60 * 24 * days);


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The order of checks does not matter because each status is a distinct value. Unmatched
        // statuses fall to the arrived type, mirroring the layout choice in onCreateViewHolder.
        if (mItems.get(position).status==Delivery.Status.STARTED) {
            return VIEW_TYPE_START;
        }
        else if (mItems.get(position).status==Delivery.Status.PLACED){
            return VIEW_TYPE_PENDING;
        }else if (mItems.get(position).status==Delivery.Status.PICKED_UP) {
            return VIEW_TYPE_PICKUP;
        }else {
            return VIEW_TYPE_ARRIVED;
        }
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter. The fields are filled by
     * ButterKnife.bind in the constructor through the matching ViewBinding.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_order_number)
        public TextView tvOrderNumber;

        @BindView(R.id.tv_destination_time)
        public TextView tvDestinationTime;

        @BindView(R.id.tv_pick_up_name)
        public TextView tvPickUpName;

        @BindView(R.id.tv_pick_up_address)
        public TextView tvPickUpAddress;

        @BindView(R.id.tv_destination_name)
        public TextView tvDeliveryName;

        @BindView(R.id.tv_destination_address)
        public TextView tvDeliveryAddress;

        @BindView(R.id.ll_call)
        public LinearLayout llCall;

        @BindView(R.id.cl_main)
        CardView clMain;

        @BindView(R.id.tv_status)
        public TextView tvStatus;

        @BindView(R.id.tv_order)
        public TextView tvOrder;

        @BindView(R.id.tv_order_cash)
        public TextView tvOrderCash;

        @BindView(R.id.ll_navigation)
        public LinearLayout llNavigation;

        @BindView(R.id.iv_order_back)
        public ImageView ivOrderBack;

        @BindView(R.id.ll_update_status)
        LinearLayout llUpdateStatus;

        @BindView(R.id.iv_tick)
        ImageView ivTick;

        @BindView(R.id.tv_next_status)
        public TextView tvNextStatus;

        @BindView(R.id.tv_pick_up_time)
        public TextView tvPickUpTime;

        @BindView(R.id.tv_pick_up_date)
        public TextView tvPickUpDate;

        @BindView(R.id.tv_destination_date)
        public TextView tvDestinationDate;


        @BindView(R.id.ll_ready)
        public LinearLayout llReady;

        @BindView(R.id.iv_ready)
        public ImageView ivReady;

        @BindView(R.id.tv_ready)
        public TextView tvReady;

        /**
         * Binding must run before the two views are touched, or they would still be null. The
         * update-status row and back arrow are hidden on every card of every type.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            llUpdateStatus.setVisibility(View.GONE);
            ivOrderBack.setVisibility(View.GONE);
        }
    }
    /**
     * The parameter mContext shadows the field of the same name. Both numbers must be non-null,
     * because they are set as label text and placed in tel and smsto URIs.
     */
    public void callDialog(Context mContext,String customerNumber,String restaurantNumber){
        final Dialog mDialog = new Dialog(mContext, R.style.anim_dialogue);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialogue_call);
        // getWindow() is used after setContentView. The dialog spans the full width, sits at the
        // bottom and has a transparent background so the layout's own shape shows.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ConstraintLayout clCallCustomer = mDialog.findViewById(R.id.cl_call_customer);
        ConstraintLayout clCallPickup = mDialog.findViewById(R.id.cl_call_pickup);
        ConstraintLayout clCustomer = mDialog.findViewById(R.id.cl_text_customer);
        ConstraintLayout clCancel = mDialog.findViewById(R.id.cl_cancel);
        TextView tvCustomerNumber = mDialog.findViewById(R.id.tv_customer_number);
        TextView tvRestaurantNumber = mDialog.findViewById(R.id.tv_pickup_number);
        TextView tvTextNumber = mDialog.findViewById(R.id.tv_text_customer_number);
        tvCustomerNumber.setText(customerNumber);
        tvTextNumber.setText(customerNumber);
        tvRestaurantNumber.setText(restaurantNumber);

        // ACTION_DIAL only opens the dialer with the number filled in. The call is placed by the
        // user there, and the dialog closes after launching it.
        clCallPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                        "tel", restaurantNumber, null));
                mContext.startActivity(intent);
                mDialog.dismiss();
            }
        });

        clCallCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                        "tel", customerNumber, null));
                mContext.startActivity(intent);
                mDialog.dismiss();
            }
        });
        clCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An smsto URI with an empty "sms_body" opens a messaging app with the customer as
                // recipient and no text.
                Uri uri = Uri.parse("smsto:"+customerNumber);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", "");
                mContext.startActivity(it);
                ((Activity) mContext).overridePendingTransition(0, 0);
                mDialog.dismiss();
            }
        });


        clCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // Back presses and outside touches are ignored, so the dialog closes only through one of
        // its four actions.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
    /**
     * Builds the same bottom-sheet style dialog as callDialog. Each destination button picks one
     * navigation target from the preferences, launches it and then closes the dialog.
     */
    public void navigateDialog(Context mContext, Location customerLocation, Location restaurantLocation) {
        final Dialog mDialog = new Dialog(mContext, R.style.anim_dialogue);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialogue_navigation);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ConstraintLayout clNavigationToCustomer = mDialog.findViewById(R.id.cl_navigation_to_customer);
        ConstraintLayout clNavigateToPickUp = mDialog.findViewById(R.id.cl_navigate_to_pick_up);
        ConstraintLayout clCancel = mDialog.findViewById(R.id.cl_cancel);

        // Preferences are checked in a fixed order: "waze_status", "yandex_status", "gis_status",
        // and otherwise the google.navigation URI. The first flag equal to "1" wins, even if later
        // ones are also set.
        clNavigateToPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng res_latlng = new LatLng(restaurantLocation.geoPoint.latitude,
                        restaurantLocation.geoPoint.longitude);
                if (sharedpreferences.contains("waze_status") && sharedpreferences.getString("waze_status","").equals("1")){
                    try {
                        String url = "";
                        // When "address_status" is "1", the encoded address text is sent instead
                        // of coordinates. For example, "1 Main St" becomes "1%20Main%20St".
                        if (sharedpreferences.getString("address_status","").equals("1")){
                            url = "waze://?q=" + Uri.encode(restaurantLocation.address) + "&navigate=yes";
                        }else{
                            url = "waze://?q=" + res_latlng.latitude + "," + res_latlng.longitude + "&navigate=yes";
                        }
                        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(0, 0);

                    } catch ( ActivityNotFoundException ex  )
                    {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.waze" ) );
                        mContext.startActivity(intent);
                    }
                }else if (sharedpreferences.contains("yandex_status") && sharedpreferences.getString("yandex_status","").equals("1")){

                    Intent navigatorIntent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP")
                            .setPackage("ru.yandex.yandexnavi");

                    // Here the check happens before launching by querying for a matching activity,
                    // instead of catching ActivityNotFoundException.
                    boolean exists = mContext.getPackageManager().queryIntentActivities(navigatorIntent, 0).size() > 0;

                    if (exists) {
                        Log.d("yandex", "onClick: res_latitude :"+res_latlng.latitude);
                        Log.d("yandex", "onClick: res_longitude :"+res_latlng.longitude);
                        navigatorIntent.putExtra("lat_to", res_latlng.latitude);
                        navigatorIntent.putExtra("lon_to", res_latlng.longitude);
                        mContext.startActivity(navigatorIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.yandex.yandexnavi" ) );
                        mContext.startActivity(intent);
                    }

                }else if (sharedpreferences.contains("gis_status") && sharedpreferences.getString("gis_status","").equals("1")){
                    // The dgis route URI takes longitude first, then latitude.
                    String gis_src = String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s", res_latlng.longitude, res_latlng.latitude);
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setData(Uri.parse(gis_src));
                    boolean isCallable=false;
                    PackageManager manager = mContext.getPackageManager();
                    List<ResolveInfo> list = manager.queryIntentActivities(in, 0);
                    if (list.size() > 0) {
                        isCallable=true;
                    }
                    if (isCallable) {
                        mContext.startActivity(in);
                    } else {
                        in = new Intent(Intent.ACTION_VIEW);
                        in.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
                        mContext.startActivity(in);
                    }
                }else {
                    // This is the default branch when no flag is "1". setPackage limits the intent
                    // to one maps package. If that package is missing, a toast is shown instead.
                    try {
                        Uri uri = null;
                        if (sharedpreferences.getString("address_status","").equals("1")){
                            uri = Uri
                                    .parse("google.navigation:q=" + Uri.encode(restaurantLocation.address));
                        }else {
                            uri = Uri
                                    .parse("google.navigation:q="+res_latlng.latitude+","+ res_latlng.longitude);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.google.android.apps.maps");
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext,mContext.getString(R.string.There_are_no_map_application_install),Toast.LENGTH_SHORT).show();
                    }
                }

                // The dialog closes after every branch, whether the launch worked or a store page
                // or toast was shown.
                mDialog.dismiss();
            }
        });

        // Mirrors the pickup handler with the same preference order and fallbacks, but uses the
        // drop-off address and coordinates.
        clNavigationToCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng cus_latLng = new LatLng(customerLocation.geoPoint.latitude,
                        customerLocation.geoPoint.longitude);
                if (sharedpreferences.contains("waze_status") && sharedpreferences.getString("waze_status","").equals("1")){
                    try {
                        String url = "";
                        if (sharedpreferences.getString("address_status","").equals("1")){
                            url = "waze://?q=" + Uri.encode(customerLocation.address) + "&navigate=yes";
                        }else{
                            url = "waze://?q=" + cus_latLng.latitude + "," + cus_latLng.longitude + "&navigate=yes";
                        }
                        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(0, 0);

                    } catch ( ActivityNotFoundException ex  )
                    {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=com.waze" ) );
                        mContext.startActivity(intent);
                    }
                }else if (sharedpreferences.contains("yandex_status") && sharedpreferences.getString("yandex_status","").equals("1")){

                    Intent navigatorIntent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP")
                            .setPackage("ru.yandex.yandexnavi");

                    boolean exists = mContext.getPackageManager().queryIntentActivities(navigatorIntent, 0).size() > 0;

                    if (exists) {
                        navigatorIntent.putExtra("lat_to", cus_latLng.latitude);
                        navigatorIntent.putExtra("lon_to", cus_latLng.longitude);
                        mContext.startActivity(navigatorIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.yandex.yandexnavi" ) );
                        mContext.startActivity(intent);
                    }

                }else if (sharedpreferences.contains("gis_status") && sharedpreferences.getString("gis_status","").equals("1")){
                    String gis_src = String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s", cus_latLng.longitude, cus_latLng.latitude);
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setData(Uri.parse(gis_src));
                    boolean isCallable=false;
                    PackageManager manager = mContext.getPackageManager();
                    List<ResolveInfo> list = manager.queryIntentActivities(in, 0);
                    if (list.size() > 0) {
                        isCallable=true;
                    }
                    if (isCallable) {
                        mContext.startActivity(in);
                    } else {
                        in = new Intent(Intent.ACTION_VIEW);
                        in.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
                        mContext.startActivity(in);
                    }
                }else{
                    try {
                        Uri uri = null;
                        if (sharedpreferences.getString("address_status","").equals("1")){
                            uri = Uri
                                    .parse("google.navigation:q=" + Uri.encode(customerLocation.address));
                        }else {
                            uri = Uri
                                    .parse("google.navigation:q="+cus_latLng.latitude+","+ cus_latLng.longitude);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.google.android.apps.maps");
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext,mContext.getString(R.string.There_are_no_map_application_install),Toast.LENGTH_SHORT).show();
                    }
                }
                mDialog.dismiss();
            }
        });


        clCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // As in callDialog, only the two navigation buttons and cancel dismiss the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
}
