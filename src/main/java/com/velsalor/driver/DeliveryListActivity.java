/*
 * Lists the driver's open deliveries and moves each one through its status steps by calling the
 * delivery service, with proof-of-delivery, cash, call and navigation dialogs along the way.
 * onCreate builds the drawer, action bar and adapter. onResume starts the location service, a
 * counter broadcast receiver and a 30-second timer that ages orders, refreshes the list and checks
 * the shift; onPause stops all three. List results are stored on the shared DataSource driver and
 * announced on its event bus, which this activity hears between onStart and onStop. Card actions
 * put their delivery in the static mDelivery, which status, completion and proof-of-delivery calls
 * read.
 */
package com.velsalor.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsalor.driver.analytics.ReviewAnalytics;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.Location;
import com.velsalor.driver.data.StatusData;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.DeliveryListUpdateEvent;
import com.velsalor.driver.event.DeliveryStatusUpdateEvent;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.fcm.MessagingService;
import com.velsalor.driver.idscanner.ScannerManager;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.model.orderdetail.OrderDetailResponse;
import com.velsalor.driver.orderscanner.OrderScanFailedDialog;
import com.velsalor.driver.orderscanner.OrderScanManager;
import com.velsalor.driver.orderscanner.OrderScanSuccessDialog;
import com.velsalor.driver.orderscanner.OrderStateChangeClickedListener;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.RouteService;
import com.velsalor.driver.service.ShiftResponse;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.settings.SettingsManager;
import com.velsalor.driver.util.AppUpdateChecker;
import com.velsalor.driver.util.CounterBroadCastReceiver;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.util.GPSTracker;
import com.velsalor.driver.util.LocationChecker;
import com.velsalor.driver.util.MovingFloatingActionButton;
import com.velsalor.driver.util.MyBottomSheetFragment;
import com.velsalor.messages.views.activities.MessageMainActivity;
import com.squareup.otto.Subscribe;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the swipe-refresh listener for the list, the receiver
 * of push-message callbacks while resumed (onEventArrived), and an internet-connectivity listener
 * registered ten seconds after creation.
 */
public class DeliveryListActivity extends MyBaseActivity implements SwipeRefreshLayout.OnRefreshListener, MessagingService.OnFCMMessageArrived, InternetConnectivityListener {

    private static final String TAG = "dataDelivery";
    /**
     * Bundle key under which onSaveInstanceState stores mPendingItemId.
     */
    private static final String STATE_PENDING_ITEM = "state_pending_item";

    /**
     * Only dismissed in the shown code, and only when an auto-accept request fails while it is
     * showing.
     */
    ProgressDialog pendingDialog = null;
    /**
     * Cleared whenever a drawer closes; the menu icon closes the end drawer only while this is
     * true.
     */
    private boolean isEndDrawerOpen = false;
    /**
     * Shared progress bar for network calls. Most calls that show it also set FLAG_NOT_TOUCHABLE
     * on the window, and the matching reply or error path hides it and clears the flag again.
     */
    ProgressBar pb;
    /**
     * Drawer badge for current orders, shown as "(n)" and hidden when there are none.
     */
    public Button current_orders_number;
    /**
     * Drawer badge for pending orders as "(n)"; it is kept in step with pending_order_main in the
     * action bar, which shows the bare number.
     */
    public Button pending_orders_number;
    public Button but_setting;
    public Button but_current_orders;
    public Button but_completed_orders;
    public Button but_waiting_orders;
    public Button but_profile;
    public Button but_language;
    public Button but_end_shift;
    public Button but_performance;
    /**
     * Static, so every instance shares it; init sets it from DataSource.getInstance(), and the
     * code reads it for the driver, the last location and the event bus.
     */
    public static DataSource mDataSource;
    /**
     * Delivery that the last card action resolved from the driver by id. openPod, the status
     * submits, completeDelivery and onChangeStatusSuccess all act on it, so it must be set before
     * any of them runs.
     */
    public static Delivery mDelivery;
    TextView pending_order_main;
    /**
     * Name of the main preference file; init and onConfigurationChanged load sharedpreferences
     * from it.
     */
    public final String MyPREFERENCES = "MyPrefs";
    TextView menu_name;
    TextView menu_email;
    /**
     * Static handle to MyPrefs. It holds the company switches read here, such as switch_status,
     * switch_delivery_proof, auto_accept_status, currency_symbol, routing and the navigation app
     * flags, plus the current shift_id.
     */
    public static
    SharedPreferences sharedpreferences;
    /**
     * Request code for CALL_PHONE from the call buttons; a denial shows a toast in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 2;
    /**
     * Card position of the delivery being completed, or -1 when none is. It is set before proof of
     * delivery or completion and reset after a finish succeeds.
     */
    public static int currentSelectedPosition;
    public static boolean deliveryClick = false;
    public Context mContext;
    /**
     * Delivery API taken from DeliveryApplication in init; the adapter's status calls go through
     * it.
     */
    public DeliveryService mService;
    /**
     * Adapter behind the order list; it keeps only deliveries that are not completed.
     */
    private OrderListAdapter mAdapter;
    private ConstraintLayout layoutDeliveryListActivity;
    private DrawerLayout mDrawer;
    /**
     * Typed as a plain Dialog, so informScanDialog tests for OrderScanSuccessDialog before
     * notifying it.
     */
    private Dialog orderScanSuccessDialog;
    /**
     * The counter receiver, its filter and the background thread that runs it are created anew in
     * each onResume and released in onPause.
     */
    IntentFilter filter;
    BroadcastReceiver receiver;
    Looper looper;
    HandlerThread handlerThread;
    Handler handler;
    /**
     * Formatted cash amount shown by cashDialog: the currency symbol plus two decimals, or N/A for
     * a negative amount. It must be set before cashDialog opens.
     */
    public static String item_order_total_amount = "";
    /**
     * Pickup and dropoff of the card whose navigation button was tapped last.
     */
    public static Location res_loc;
    public static Location cus_loc;
    /**
     * Phone numbers of the card whose call button was tapped last.
     */
    public static String restaurant_no = "";
    public static String customer_no = "";
    RelativeLayout relative_profile;
    /**
     * Rows of the navigation drawer; init attaches their click handlers.
     */
    ConstraintLayout clCurrentOrder,clCompleteOrder,clWaitingOrder,clProfile,clPerformance,clSettings,clLanguage,clLogout,clContactSupport,clMenuProPic , clDisplay;
    ImageView ivLogout;
    ImageView imMenu;
    ImageView pro_pic;
    SwipeRefreshLayout mRefreshView;
    View mEmptyView;
    ReviewAnalytics analytics;
    TextView tvUserName;
    /**
     * Floating map button; its click opens OrderTrackingMapActivity with the last list response
     * held in json.
     */
    private MovingFloatingActionButton fabMap;
    /**
     * Request code whose grant starts a camera capture into a FileProvider output file.
     */
    private final int REQUEST_PERMISSION_STORAGE_AND_CAMERA = 3;

    /**
     * Set ten seconds after onCreate, so it is still null if the activity is destroyed before
     * then.
     */
    private InternetAvailabilityChecker mInternetAvailabilityChecker;

    /**
     * Id of the last pending delivery passed to showPendingItemDialog; also written to the saved
     * instance state.
     */
    private long mPendingItemId;
    /**
     * startScanning uses the order scanner; openPod opens the ID scanner before a completion when
     * an ID scan is required.
     */
    private OrderScanManager orderScanManager;
    private ScannerManager scannerManager;

    /**
     * Created in onCreate; onStart asks it to check for an update each time the activity becomes
     * visible.
     */
    private AppUpdateChecker appUpdateChecker;

    /**
     * Gson form of the last DeliveryResponse, handed to the map screen; it stays an empty string
     * until the first refresh reply.
     */
    private String json = "";
    /**
     * Polling timer created in each online onResume. It is static so that ShiftSuccess and
     * endShiftSuccess can cancel it.
     */
    static Timer myTimer;

    /**
     * Use this method to navigate to the Delivery list instance.
     *
     * @param context Pass the activity context which is requesting for the navigation.
     **/
    public static void startFresh(Context context) {
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the new list
        // screen becomes its only entry; firsTime is passed as false.
        Intent returnIntent = new Intent(context,DeliveryListActivity.class)
                .putExtra("firsTime", false)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The context must be an Activity, because it is cast to turn off the transition with
        // overridePendingTransition(0, 0); any other context throws ClassCastException.
        context.startActivity(returnIntent);
        ((Activity)context).overridePendingTransition(0, 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext=this;

        // init must run first. It sets the content view and loads sharedpreferences, which
        // initPODSettings reads, and it creates the views that setupMenu looks up.
        init();
        initScanner();
        initPODSettings();
        // Connectivity registration is delayed; see initInternetChecking.
        initInternetChecking();
        setupMenu();
        checkForAppUpdates();
    }

    /**
     * Only builds the checker; the actual check runs in onStart.
     */
    private void checkForAppUpdates() {
        appUpdateChecker = new AppUpdateChecker(this);
    }

    private void initInternetChecking() {
        // Registration waits ten seconds. The isDestroyed test keeps a finished activity from
        // being added as a listener, because onDestroy would no longer remove it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isDestroyed()) return;
            mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
            mInternetAvailabilityChecker.addInternetConnectivityListener(DeliveryListActivity.this);
        },10_000);
    }

    /**
     * Shows the information dialog for areas without coverage; the View argument is not read.
     */
    private void showNoInternetInfo(View v) {
        FunctionsNew.showInfoDialog(this,getString(R.string.It_seems_that_you_are_in_an_area_with));
    }

    private void initPODSettings() {
        // The backend switch can only force proof of delivery on. A value of "1" writes
        // switch_delivery_proof as "1"; any other value leaves the driver's own setting as it is.
        if (sharedpreferences != null && sharedpreferences.contains("switch_delivery_proof_backend")){
            boolean forceMandatoryPOD = sharedpreferences.getString("switch_delivery_proof_backend", "0").equals("1");

            if (forceMandatoryPOD) {
                sharedpreferences.edit().putString("switch_delivery_proof",  "1").apply();
            }
        }
    }

    private void initScanner() {
        // Both managers are created here, before any click handler can call startScanning or
        // openPod.
        scannerManager = new ScannerManager(this);
        orderScanManager = new OrderScanManager(this);
    }

    private void init() {

        // Analytics exists only when a driver is already loaded, and every later use checks it for
        // null.
        mDataSource = DataSource.getInstance();

        if (mDataSource != null && mDataSource.getDriver() != null)
        {  analytics = new ReviewAnalytics(this, mDataSource.getDriver().id
                , mDataSource.getDriver().compnayId);
        }
        // Marks the shift as running. The profile row and the timer's shift-id poll read this
        // static value.
        LoginSignupActivity.begin_shift_mode=1;
        // No card is selected for completion yet.
        currentSelectedPosition = -1;

        // Reloaded from MyPrefs on every creation; the static field may still hold the previous
        // instance's handle.
        sharedpreferences=getSharedPreferences(MyPREFERENCES,MODE_PRIVATE);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = getLayoutInflater();
        // Custom action bar view, inflated without a parent because setCustomView supplies its own
        // layout params.
        @SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.my_action_bar, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.textView_actionbar_title);
        mTitleTextView.setText(getResources().getString(R.string.Current_Orders));
        mTitleTextView.setMaxWidth((int) getResources().getDimension(R.dimen._140dp));
        pending_order_main=mCustomView.findViewById(R.id.button_pending_orders_number_main);
        imMenu=mCustomView.findViewById(R.id.btn_slide);
        // The menu icon is a three-way toggle. It closes an open start drawer; otherwise it closes
        // the end drawer when that is marked open; otherwise it opens the start drawer and swaps
        // in the back arrow.
        imMenu.setOnClickListener(v -> {
            if(mDrawer.isDrawerOpen(Gravity.START))
            {
                imMenu.setImageResource(R.drawable.menu_icon);
                mDrawer.closeDrawer(Gravity.START);

                // After closing, the drawer's pending badge is refreshed; with no pending items it
                // is left as it was.
                if(mDataSource.getDriver().getPendingItems().size()>0) {
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_orders_number.setText(
                            "(" + mDataSource.getDriver().getPendingItems().size() + ")");
                }

            }
            else if (mDrawer.isDrawerOpen(Gravity.END) && isEndDrawerOpen)
            {
                isEndDrawerOpen = false;
                mDrawer.closeDrawer(Gravity.END);

                if(mDataSource.getDriver().getPendingItems().size()>0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_order_main.setText(
                            "" + mDataSource.getDriver().getPendingItems().size());
                }
            }
            else
            {
                // Opening the drawer hides the action-bar pending badge, and onDrawerClosed shows
                // it again.
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                mDrawer.openDrawer(Gravity.START);

                pending_order_main.setVisibility(View.GONE);
            }
        });
        // MATCH_PARENT in both directions lets the custom bar fill the whole action bar.
        ActionBar.LayoutParams mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        this.getSupportActionBar().setCustomView(mCustomView, mLayoutParams);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);

        setContentView(R.layout.activity_delivery_list);
        // ButterKnife binds the annotated fields of this activity, which needs the content view to
        // exist first.
        ButterKnife.bind(this);
        mDrawer = findViewById(R.id.drawer_layout);
        fabMap = findViewById(R.id.fab_map);
        // The map screen gets the raw JSON of the last list response, which is an empty string
        // before the first reply.
        fabMap.setOnClickListener(v -> {
            Intent intent = new Intent(this, OrderTrackingMapActivity.class);
            intent.putExtra("deliveryData",json);
            startActivity(intent);
        });

        layoutDeliveryListActivity=findViewById(R.id.layout_activity_account);
        // The toggle serves only as a drawer listener that swaps icons and badges; both of its
        // description strings are the app name.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, R.string.Velsalor_Drive,R.string.Velsalor_Drive)
        {

            @Override
            public void onDrawerClosed(View view) {
                // Any close resets the end-drawer mark and brings back the menu icon and the
                // action-bar pending badge.
                isEndDrawerOpen = false;
                imMenu.setImageResource(R.drawable.menu_icon);
                supportInvalidateOptionsMenu();

                if(mDataSource.getDriver().getPendingItems().size()>0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_order_main.setText(
                            "" + mDataSource.getDriver().getPendingItems().size());
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                supportInvalidateOptionsMenu();
                pending_order_main.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the main layout along with the drawer as it slides. Bringing the drawer to
                // the front keeps it drawn above the shifted content.
                FunctionsNew.setCustomTranslationX(drawerView, slideOffset,layoutDeliveryListActivity,mContext);
                mDrawer.bringChildToFront(drawerView);
                mDrawer.requestLayout();
            }
        };
        mDrawer.setDrawerListener(toggle);

        pro_pic = findViewById(R.id.imageView_menu_propic);
        // Sets orderValue in orderPreference to true on each creation. onResume handles a waiting
        // pending delivery only when this value is false, so only a later write of false
        // re-enables that path. The timer writes false when the list is empty, and a completion
        // writes it too.
        SharedPreferences orderPreferences = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editors = orderPreferences.edit();
        editors.putBoolean("orderValue", true);
        editors.apply();


        ivLogout = findViewById(R.id.ivLogout);
        but_current_orders = findViewById(R.id.button_menu_currentorders);
        but_completed_orders = findViewById(R.id.button_menu_completedorders);
        menu_name = findViewById(R.id.textView_menu_name);
        menu_email = findViewById(R.id.textView_menu_email);
        but_waiting_orders=findViewById(R.id.button_menu_waitingorders);
        but_profile=findViewById(R.id.button_menu_profile);
        but_language=findViewById(R.id.button_menu_language);
        but_performance=findViewById(R.id.button_menu_performance);
        but_setting=findViewById(R.id.button_menu_setting);
        but_end_shift=findViewById(R.id.button_menu_endshift);
        relative_profile=findViewById(R.id.relative_profile);
        current_orders_number=findViewById(R.id.button_current_orders_number);
        pending_orders_number=findViewById(R.id.button_pending_orders_number);

        clCurrentOrder=findViewById(R.id.clCurrentOrder);
        clCompleteOrder=findViewById(R.id.clCompleteOrder);
        clWaitingOrder=findViewById(R.id.clWaitingOrder);
        clProfile=findViewById(R.id.clProfile);
        clPerformance=findViewById(R.id.clPerformance);
        clSettings=findViewById(R.id.clSettings);
        clContactSupport=findViewById(R.id.clContactSupport);
        clLanguage = findViewById(R.id.clLanguage);
        clLogout=findViewById(R.id.clLogout);
        clDisplay = findViewById(R.id.clDisplay);
        clMenuProPic=findViewById(R.id.cl_menu_pro_pic);
        tvUserName=findViewById(R.id.tv_user_name);
        // The logout row shows the offline icon, because leaving from here ends the shift.
        ivLogout.setImageResource(R.drawable.ic_offline);

        // The email line comes from the stored user_email and is blank when none is stored.
        if (sharedpreferences.contains("user_email"))
        {

            menu_email.setText(sharedpreferences.getString("user_email",""));
        }
        else
        {
            menu_email.setText("");
        }

        // The name falls back to blank when no driver is loaded; any failure only shows a toast.
        try {
            String name="";
            if (mDataSource != null && mDataSource.getDriver() != null
                    && mDataSource.getDriver().name != null)
            {
                name= mDataSource.getDriver().name;
            }
            menu_name.setText(name);
        }
        catch (Exception exception)
        {
            Toast.makeText(mContext, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        // A stored profile picture path takes priority; otherwise the driver's initials are shown
        // in its place.
        String profile_pic_path = FunctionsNew.getPrefData("user_profile_path",mContext);
        if(profile_pic_path!=null && !profile_pic_path.isEmpty())
        {
            clMenuProPic.setVisibility(View.GONE);
            pro_pic.setVisibility(View.VISIBLE);
            // Glide loads the path into pro_pic and shows ic_user while loading and when loading
            // fails.
            Glide.with(this).load(profile_pic_path)
                    .error(R.drawable.ic_user)
                    .placeholder(R.drawable.ic_user)
                    .into(pro_pic);

        }
        else if(mDataSource != null && mDataSource.getDriver() != null
                && mDataSource.getDriver().name != null && !mDataSource.getDriver().name.trim().isEmpty())
        {
            pro_pic.setVisibility(View.GONE);
            clMenuProPic.setVisibility(View.VISIBLE);

            // Splits the name on runs of whitespace. A single word gives its first two letters in
            // upper case, or its one letter if it has only one, so "al" gives "AL". Two or more
            // words give the first letter of each of the first two words, so "alpha beta gamma"
            // gives "AB".
            String[] nameList = mDataSource.getDriver().name.trim().split("\\s+");
            if(nameList.length  == 1)
            {
                if (!nameList[0].trim().isEmpty() && nameList[0].trim().length() == 1)
                    tvUserName.setText(nameList[0].toUpperCase(Locale.ROOT));
                else if (!nameList[0].trim().isEmpty() && nameList[0].trim().length() > 1)
                    tvUserName.setText(nameList[0].substring(0,2).toUpperCase(Locale.ROOT));
            }
            else
            {
                String first = nameList[0].trim().length() > 0 ? nameList[0].trim().substring(0,1).toUpperCase(Locale.ROOT) : "";
                String second = nameList[1].trim().length() > 0 ? nameList[1].trim().substring(0,1).toUpperCase(Locale.ROOT) : "";
                tvUserName.setText(first + second);
            }
        }

        // The display row is hidden by default and is shown only when theme selection is enabled.
        if (YDelegate.IS_THEME_SELECTION_ENABLE) {
            clDisplay.setVisibility(View.VISIBLE);
        }

        // Opens AccountActivity when no shift is running (mode 0) and AccountActivityProfile
        // during a shift (mode 1); any other mode does nothing.
        relative_profile.setOnClickListener(view -> {
            if(LoginSignupActivity.begin_shift_mode==0)
            {
                startActivity(new Intent(mContext,AccountActivity.class));
            }
            else if(LoginSignupActivity.begin_shift_mode==1)
            {
                startActivity(new Intent(mContext,AccountActivityProfile.class));

            }
        });
        // The current orders row only toggles the start drawer, since this screen already is the
        // current list.
        clCurrentOrder.setOnClickListener(view -> {
            if(mDrawer.isDrawerOpen(Gravity.START))
            {
                imMenu.setImageResource(R.drawable.menu_icon);
                mDrawer.closeDrawer(Gravity.START);

                if(mDataSource.getDriver().getPendingItems().size()>0) {
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_orders_number.setText(
                            "(" + mDataSource.getDriver().getPendingItems().size() + ")");
                }
            }
            else
            {
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                mDrawer.openDrawer(Gravity.START);
                pending_order_main.setVisibility(View.GONE);
            }
            overridePendingTransition(0,0);
        });

        // ChatHelper sets up the messages row from the preferences and the drawer.
        ChatHelper.checkForChatEnablity(this,getApplication(),sharedpreferences, findViewById(R.id.clMessages),mDrawer );

        // This row and the waiting, settings, profile and performance rows read waitingOrderValue
        // from orderPreference and pass it on as the extra orderValue.
        clCompleteOrder.setOnClickListener(view -> {
            Intent intent=new Intent(mContext, ActivitFinshedOrders.class);
            SharedPreferences prefs = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);
            boolean orderValue = prefs.getBoolean("waitingOrderValue", false);
            intent.putExtra("orderValue",orderValue);
            startActivity(intent);

        });

        clWaitingOrder.setOnClickListener(view -> {
            Intent intent=new Intent(mContext,ActivityPendingOrders.class);
            SharedPreferences prefs = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);
            boolean orderValue = prefs.getBoolean("waitingOrderValue", false);
            intent.putExtra("orderValue",orderValue);
            startActivity(intent);
        });

        // Going offline needs the network, because it ends the shift on the server; offlineDialog
        // asks for confirmation first.
        clLogout.setOnClickListener(view -> {

            if (Function.isNetworkAvailable(DeliveryListActivity.this)) {
                offlineDialog(mContext);
            } else {
                Toast.makeText(DeliveryListActivity.this, R.string.Please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });

        clSettings.setOnClickListener(view -> {
            Intent intent=new Intent(mContext,ActivitySettingsNew.class);
            SharedPreferences prefs = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);
            boolean orderValue = prefs.getBoolean("waitingOrderValue", false);
            intent.putExtra("orderValue",orderValue);
            startActivity(intent);
        });

        clContactSupport.setOnClickListener(view -> {
            // Does nothing until a dispatcher support number has been stored.
            if(sharedpreferences.contains("dispatcher_support_number"))
            {
                String number = sharedpreferences.getString("dispatcher_support_number","");
                FunctionsNew.callDispatcherDialog(mContext,number);
            }
        });

        clProfile.setOnClickListener(view -> {
            Intent intent=new Intent(mContext, ActivityProfile.class);
            SharedPreferences prefs = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);
            boolean orderValue = prefs.getBoolean("waitingOrderValue", false);
            intent.putExtra("orderValue",orderValue);
            startActivity(intent);
        });

        // Finishes this screen after starting the language chooser.
        clLanguage.setOnClickListener(view -> {
            startActivity(new Intent(mContext, LanguageChooseActivity.class));
            finish();
        });
        clPerformance.setOnClickListener(view -> {
            Intent intent=new Intent(mContext, ActivityPerformance.class);
            SharedPreferences prefs = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);
            boolean orderValue = prefs.getBoolean("waitingOrderValue", false);
            intent.putExtra("orderValue",orderValue);
            startActivity(intent);
        });

        // Closes the drawer before leaving, so it is shut when the user returns.
        clDisplay.setOnClickListener(view -> {
            mDrawer.closeDrawer(Gravity.START);
            startActivity(new Intent(mContext, AppearanceSettingsActivity.class));
        });
        pb = findViewById(R.id.progressBar_order);

        mRefreshView = findViewById(R.id.refresh);
        mEmptyView = findViewById(R.id.empty_view);

        DeliveryApplication application = (DeliveryApplication) getApplication();
        // mService must be set before any of the adapter's status calls run.
        mService = application.getService();

        // Setup ActionBar
        ActionBar bar = getSupportActionBar();
        bar.setSubtitle(R.string.Delivery);

        // The adapter starts empty. Items arrive through setItems from list events, the timer or
        // offline updates.
        mAdapter = new OrderListAdapter(
                this,mRefreshView,mEmptyView,sharedpreferences.getBoolean("routing",false));

        // With stable ids the RecyclerView relies on getItemId, which returns the position.
        mAdapter.setHasStableIds(true);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setColorSchemeResources(R.color.brand_color, R.color.brand_color_dark, R.color.brand_color_accent);

        RecyclerView list = findViewById(R.id.order_list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        list.setAdapter(mAdapter);

        // Without a loaded driver the account is logged out and the task is replaced by the login
        // screen. With a driver, the drawer badges are filled from the cached deliveries before
        // any refresh.
        if (DataSource.getInstance().getDriver() == null) {
            application.logOutAccount();
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {

            List<Delivery> newDeliveryList = DataSource.getInstance().getDriver().getDeliveries();
            if (newDeliveryList.size() > 0) {
                current_orders_number.setVisibility(View.VISIBLE);
                current_orders_number.setText("(" + newDeliveryList.size() + ")");
            } else {
                current_orders_number.setVisibility(View.GONE);

            }

            List<Delivery> pendingDeliveryList = DataSource.getInstance().getDriver().getPendingItems();
            if(pendingDeliveryList.size()>0) {
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_orders_number.setText("(" + pendingDeliveryList.size() + ")");

                pending_order_main.setVisibility(View.VISIBLE);
                pending_order_main.setText(""+ pendingDeliveryList.size());
            } else {
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }

            // From API 33 on, storage permissions are not checked here, and checkPermission
            // handles the request.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                checkPermission();
            }
            else {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // all four are granted. A single denial gives -1 and triggers the request with
                // code 15.
                if (ContextCompat.checkSelfPermission(DeliveryListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        + ContextCompat.checkSelfPermission(
                        DeliveryListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        + ContextCompat.checkSelfPermission(
                        DeliveryListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        + ContextCompat.checkSelfPermission(
                        DeliveryListActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(DeliveryListActivity.this,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CALL_PHONE},15);
                }
            }

        }

    }
    /**
     * Returns true only when every permission checked for this API level is already granted.
     * Otherwise it requests the missing set with code 15 and returns false; the answer arrives
     * later in onRequestPermissionsResult.
     */
    public boolean checkPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and newer only fine location and phone are required; the sum of the two
            // checks is 0 only when both are granted.
            if (ContextCompat.checkSelfPermission(DeliveryListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    + ContextCompat.checkSelfPermission(
                    DeliveryListActivity.this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
            } else {
                ActivityCompat.requestPermissions(DeliveryListActivity.this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CALL_PHONE},15);
                return false;
            }
        } else {
            // Below API 33, storage read and write are part of the same all-zero sum check.
            if (ContextCompat.checkSelfPermission(DeliveryListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    + ContextCompat.checkSelfPermission(
                    DeliveryListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(
                    DeliveryListActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(
                    DeliveryListActivity.this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
            } else {
                ActivityCompat.requestPermissions(DeliveryListActivity.this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CALL_PHONE},15);

                return false;
            }
        }
        return true;
    }
    /**
     * Reloads the shared preference handle when a configuration change reaches this activity
     * without recreating it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        sharedpreferences=getSharedPreferences(MyPREFERENCES,MODE_PRIVATE);

    }

    /**
     * Handles the periodic shift lookup. A successful reply stores its shift id as text under
     * shift_id for later endShift calls; an unsuccessful one treats the shift as over and tears it
     * down.
     */
    private void ShiftSuccess(ShiftResponse response) {

        if(response.isSuccessful())
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("shift_id",""+response.shiftId);
            editor.apply();
        }
        else {

            // Teardown runs only when a driver is loaded. It stops polling, marks orders finished,
            // leaves demo mode, deletes the stored shift, stops the location service, resets the
            // login flags and shift status, and then replaces the task with AccountActivity.
            if (mDataSource != null && mDataSource.getDriver() != null) {
                LoginSignupActivity.begin_shift_mode=0;
                // myTimer is already set here, because only the timer's own task starts this
                // lookup.
                myTimer.cancel();
                mDataSource.getDriver().setfinishedorders();
                LocationUpdateEvent.setEnableDemoMode(false);

                // Storage and service failures are ignored, so the rest of the teardown still
                // runs.
                try {
                    Storage storage = Storage.getInstance();
                    storage.deleteSHIFT(getApplicationContext());
                    stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
                } catch (Exception e) {
                }
                LoginSignupActivity.flag_demomode = 0;
                LoginSignupActivity.flag_latlong=0;

                ((DeliveryApplication) getApplication()).updateShiftStatus(false);

                // CLEAR_TASK removes this screen as the account screen takes over the task.
                Intent returnIntent = new Intent(this, AccountActivity.class);
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(returnIntent);
            }
        }
    }

    /**
     * Checks for app updates on each start, then registers for bus events. Registration must come
     * before DataSource posts for this activity to receive list, pending and service events;
     * onStop undoes it.
     */
    @Override
    protected void onStart() {
        if (appUpdateChecker != null){
            appUpdateChecker.checkForUpdate();
        }
        try {
            mDataSource.eventBus.register(this);
        }
        catch (Exception e)
        {
            // If registration throws, for example because mDataSource is null, a fresh instance of
            // this activity is started instead.
            DeliveryListActivity.this.startActivity(new Intent(DeliveryListActivity.this,DeliveryListActivity.class)
                    .putExtra("firsTime", false));
        }
        super.onStart();
    }

    /**
     * Scans the running services for one whose class name matches. On newer Android versions this
     * list holds only the app's own services, which covers the location service checked here.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Push message callback. It is set in onResume and cleared in onPause, so it fires only while
     * the screen is in front; it refreshes the list and re-checks pending deliveries.
     */
    @Override
    public void onEventArrived(String message) {
        refreshList();
        ((DeliveryApplication) getApplication()).checkPendingDeliveries();
    }

    @Override
    protected void onResume() {

        // The location service's stop hook runs first; the service is then started again below
        // unless the activity manager still lists it as running.
        FuseLocationUpdatesService.stop();
        MessagingService.onFCMMessageArrived = this;

        if (!isMyServiceRunning(FuseLocationUpdatesService.class)) {
            try {

                startService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));

            } catch (Exception e) {

                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        }

        // Fills both pending badges from the driver before any network reply arrives.
        if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().getPendingItems().size() > 0) {

            pending_order_main.setVisibility(View.VISIBLE);

            pending_orders_number.setVisibility(View.VISIBLE);

            pending_order_main.setText(String.valueOf(mDataSource.getDriver().getPendingItems().size()));

            pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");

        }
        else
        {
            pending_order_main.setVisibility(View.GONE);
            pending_orders_number.setVisibility(View.GONE);
        }

        // Start a new thread which will run in background
        handlerThread = new HandlerThread("ht");
        // Each resume creates a new thread that gives the receiver a background looper; onPause
        // quits it.
        handlerThread.start();
        // Create looper from the thread
        looper = handlerThread.getLooper();
        // Create Handler from the looper
        handler = new Handler(looper) ;

        // Broadcasts that update the order badges. The extra "pending" carries the count; type
        // "pending" selects the pending badges, and any other type selects the current-orders
        // badge.
        filter = new IntentFilter(CounterBroadCastReceiver.ACTION_LOCATION_BROADCAST);
        // use HandlerThread handler to execute broadcast
         receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {



                // The receiver runs on the background handler, so view changes are posted to the
                // UI thread. A count of 0 hides the chosen badge; pending 3 with type "pending"
                // shows 3 in the action bar and (3) in the drawer. Every broadcast ends with a
                // list refresh.
                runOnUiThread(() -> {
                    int counterValue = intent.getIntExtra("pending", 0);
                    String type = intent.getStringExtra("type");

                    if (counterValue == 0)
                    {
                        if (type != null && type.equals("pending"))
                        {
                            pending_order_main.setVisibility(View.GONE);
                            pending_orders_number.setVisibility(View.GONE);
                        }
                        else
                        {
                            current_orders_number.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (type != null && type.equals("pending"))
                        {
                            pending_order_main.setVisibility(View.VISIBLE);

                            pending_orders_number.setVisibility(View.VISIBLE);

                            pending_order_main.setText(""+ counterValue);

                            pending_orders_number.setText(
                                    "(" + counterValue + ")");

                        }
                        else
                        {
                            current_orders_number.setVisibility(View.VISIBLE);

                            current_orders_number.setText(
                                    "(" + counterValue + ")");
                        }


                    }

                    refreshList();

                });


            }
        };
        // use HandlerThread hander to register the receiver
        registerReceiver(receiver, filter, null, handler);
        super.onResume();

        // Online, the code may handle a waiting pending delivery, then blocks touches behind the
        // progress bar, refreshes and starts polling. Offline, it shows only the cached list.
        if (Function.isNetworkAvailable(this)) {

            // Runs only when PendingDeliveryItemEvent holds a delivery, flag_popup is 0 and
            // orderValue is false. It then sets orderValue and flag_popup to 1, so a later resume
            // skips this block.
            if (PendingDeliveryItemEvent.getDelivery() != null && LoginSignupActivity.flag_popup == 0 && !getSharedPreferences("orderPreference", Context.MODE_PRIVATE).getBoolean("orderValue", false)){

                // Create an editor object
                SharedPreferences.Editor editor = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).edit();
                editor.putBoolean("orderValue", true);
                editor.apply();
                Log.d("checkApiCall", "onResume:pending dialog from onResume");
                showPendingItemDialog(PendingDeliveryItemEvent.getDelivery());
                LoginSignupActivity.flag_popup = 1;
            }

            // Touches stay blocked until FLAG_NOT_TOUCHABLE is cleared, which deliveryListSuccess
            // does for a successful reply.
            pb.setVisibility(View.VISIBLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            refreshList();

            // The first run comes after one second, then one every 30 seconds. TimerTask runs on
            // the timer's own thread, so its body is posted to the UI thread.
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Delivery> list = new ArrayList<>();
                            // Recomputes ordertime, in whole minutes since placement, for every
                            // delivery that is not completed and has a nonzero starttime.
                            if (mDataSource != null && mDataSource.getDriver() != null) {

                                if (DataSource.getInstance().getDriver().getDeliveries().size() > 0) {
                                    list = DataSource.getInstance().getDriver().getDeliveries();

                                    for (int i = 0; i < list.size(); i++) {
                                        if (!(DataSource.getInstance().getDriver().getDeliveries().get(i).status == Delivery.Status.COMPLETED)) {
                                            if (!(DataSource.getInstance().getDriver().getDeliveries().get(i).starttime == 0)) {
                                                // Builds yyyy:MM:dd HH:mm:ss text from the parts of
                                                // placementTime; parsing accepts single-digit months
                                                // and days as well.
                                                String current = list.get(i).placementTime.year + ":" +
                                                        list.get(i).placementTime.month + ":" +
                                                        list.get(i).placementTime.day + " " +
                                                        list.get(i).placementTime.hour + ":" +
                                                        list.get(i).placementTime.min + ":" +
                                                        list.get(i).placementTime.sec;

                                                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                                                // placement time is given in UTC
                                                formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                Date date;
                                                try {
                                                    date = formatter1.parse(current);
                                                    //Setting the TimeZone to Device TimeZone
                                                    // before calling format method
                                                    formatter1.setTimeZone(TimeZone.getDefault());
                                                    // This format method automatically formats the time to configured time zone
                                                    String placedTime = formatter1.format(date);

                                                    // Both times are formatted and parsed again in the
                                                    // device zone, so their difference equals now minus
                                                    // placement, cut to whole seconds.
                                                    String currentTime = formatter1.format(new Date());

                                                    Date d1 = formatter1.parse(currentTime);
                                                    Date d2 = formatter1.parse(placedTime);

                                                    // diff is in milliseconds. toSeconds followed by /60
                                                    // gives whole minutes, which are split into minutes,
                                                    // hours and days and then added back together. For
                                                    // example, 5,400,000 ms gives 5400 s and then 90, so
                                                    // 30 minutes, 1 hour, 0 days and min = 90.
                                                    long diff = d1.getTime() - d2.getTime();
                                                    long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
                                                    long diffMinutes = diffSeconds % 60;
                                                    long diffHours = (diffSeconds / 60) % 24;
                                                    long diffDays = (diffSeconds / 60) / 24;
                                                    long min = (diffDays * 24 * 60) + (diffHours * 60) + diffMinutes;
                                                    // A result of zero or less, as for a placement under
                                                    // a minute ago or in the future, leaves ordertime as
                                                    // it was.
                                                    if (min > 0) {
                                                        DataSource.getInstance().getDriver().getDeliveries().get(i).ordertime = min;
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                            // With deliveries present, orderValue is set to true; with none, it is
                            // set to false. Both writes happen only when waitingOrderValue is
                            // false. The adapter receives the list only when deliveries exist.
                            if (list.size() > 0) {
                                boolean orderValue = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).getBoolean("waitingOrderValue", false);

                                if(!orderValue) {
                                    SharedPreferences prefs = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("orderValue", true);
                                    editor.apply();
                                }

                                mAdapter.setItems(DataSource.getInstance().getDriver().getDeliveries());
                                mRefreshView.setRefreshing(false);

                            } else {
                                boolean orderValue = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).getBoolean("waitingOrderValue", false);

                                if(!orderValue) {
                                    SharedPreferences prefs = getSharedPreferences("orderPreference", Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("orderValue", false);
                                    editor.apply();
                                }
                            }

                            try {

                                DeliveryApplication application = (DeliveryApplication) getApplication();
                                // During a shift the server's shift id is polled, and ShiftSuccess
                                // either stores it or ends the shift.
                                if(LoginSignupActivity.begin_shift_mode==1) {
                                    application.getService().getShiftId()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<ShiftResponse>(DeliveryListActivity.this.mContext) {
                                                @Override
                                                public void onNext(ShiftResponse response) {
                                                    ShiftSuccess(response);
                                                }
                                            });
                                }

                                Date now = Calendar.getInstance().getTime();
                                // After eight hours on shift, the shift is ended on the server
                                // with the stored shift id, and endShiftSuccess then tears it down
                                // locally.
                                boolean isShiftOnMoreThanEightHours = DeliveryApplication.isShiftOnMoreThanEightHours(now);

                                if (isShiftOnMoreThanEightHours) {

                                    application.getService()
                                            .endShift(sharedpreferences.getString("shift_id", ""))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<StandardResponse>(DeliveryListActivity.this) {
                                                @Override
                                                public void onNext(StandardResponse response) {
                                                    endShiftSuccess(response);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    super.onError(e);
                                                }
                                            });

                                }


                            } catch (Exception e) {
                                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            // With location services off, a GPSTracker fix is posted as a
                            // LocationUpdateEvent. With no fix, or a fix at exactly 0,0, a toast
                            // appears and 0,0 is posted.
                            if (!DeliveryApplication.isLocationEnabled(mContext)) {

                                GPSTracker gps = new GPSTracker(
                                        getApplicationContext());
                                android.location.Location loc = gps.getLocation();
                                LatLng position;
                                if (loc != null &&
                                        (loc.getLatitude()!=0.0 || loc.getLongitude()!= 0.0))
                                {
                                    position = new LatLng(loc.getLatitude(), loc.getLongitude());

                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_LONG).show();
                                    position=new LatLng(0,0);
                                }
                                mDataSource.eventBus.post(new LocationUpdateEvent(position));
                            }
                        }
                    });

                }
            },1000, 30000);
        } else {

            // The offline path uses cached deliveries and starts no timer.
            updateListForOffline();
        }
         // One-shot flag: it opens chat once and is cleared so that later resumes do not open it
         // again.
         if (YDelegate.shouldOpenChatDirectly){
             startActivity(new Intent(this, MessageMainActivity.class));
             YDelegate.shouldOpenChatDirectly = false;
         }
    }

    private void updateListForOffline() {
        // Posted to the main looper, so the connectivity callback can call it too. It updates the
        // badge and the adapter from cached deliveries and ignores any failure.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                updateOrderCount();

                if (DataSource.getInstance().getDriver() != null) {
                    mAdapter.setItems(DataSource.getInstance().getDriver().getDeliveries());
                }
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        });
    }

    /**
     * Lets an open scan success dialog reload after a status change; nothing happens when that
     * dialog is closed or was never created.
     */
    private void informScanDialog() {
        if (orderScanSuccessDialog != null && orderScanSuccessDialog instanceof OrderScanSuccessDialog) {
            if (orderScanSuccessDialog.isShowing()){
                ((OrderScanSuccessDialog)orderScanSuccessDialog).newDataArrived();
            }
        }
    }

    /**
     * Proof of delivery for mDelivery. Where the company allows failed deliveries the driver first
     * chooses between completing and failing it.
     */
    public void openPodDialog(Context mContext, OrderListAdapter orderListAdapter) {
        // With failed deliveries disabled, the choice dialog is skipped and the completion proof
        // starts directly.
        if (!new SettingsManager(mContext).getFailDeliveryEnabled()) {
            openPod("DeliveryListActivity");
            return;
        }
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_pod_choice);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Each button dismisses the chooser first; "complete" and "failed" differ only in the from
        // value passed to openPod.
        mDialog.findViewById(R.id.btn_pod_complete).setOnClickListener(v -> {
            mDialog.dismiss();
            openPod("DeliveryListActivity");
        });
        mDialog.findViewById(R.id.btn_pod_failed).setOnClickListener(v -> {
            mDialog.dismiss();
            openPod("DeliveryListActivityFailed");
        });
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> mDialog.dismiss());
        mDialog.show();
    }

    /**
     * A completion needs the ID scan first when the company requires it; the scan result then
     * opens PODActivity itself.
     */
    private void openPod(String from) {
        // Only the completion source triggers the ID scan, which receives the dropoff name; a
        // failed delivery always goes straight to PODActivity. mDelivery must already be set by
        // the card action.
        if (from.equals("DeliveryListActivity") && sharedpreferences.getBoolean(YDelegate.ID_SCAN_REQUIRED, false)) {
            scannerManager.openMlkitScanner(mDelivery.dropOff.name, null, false);
        } else {
            // Passes the from value along with mDelivery's id.
            startActivity(new Intent(this, PODActivity.class)
                    .putExtra(PODActivity.EXTRA_DELIVERY_ID, mDelivery.id)
                    .putExtra("from", from));
        }
    }

    @Override
    protected void onPause() {
        // Stops push callbacks from reaching a paused screen.
        MessagingService.onFCMMessageArrived = null;
       if (receiver != null) {
           // unregister receiver when activity pause
           try {
               // Unregistering throws if the receiver was never registered, and that is ignored.
               unregisterReceiver(receiver);
           } catch (Exception e) {
           }

           // Each resume starts a new HandlerThread, so quitting here stops threads from piling up
           // across pause and resume cycles.
           if (looper != null) {
               // using quitSafely to avoid quit before the receiver unregister
               looper.quitSafely();
           }
       }
        super.onPause();
        // cancel stops further runs and purge drops the cancelled task; onResume builds a new
        // timer.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
    }

    @Override
    protected void onStop() {

        // Pairs with the registration in onStart. A failure here, such as when registration never
        // succeeded, is ignored.
        try {
            mDataSource.eventBus.unregister(this);
        }
        catch (Exception e)
        {

        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(STATE_PENDING_ITEM, mPendingItemId);
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Re-checks pending items and hides the pending badges when none remain. It then fetches the
     * assigned deliveries off the main thread and handles the reply on the main thread.
     */
    public void refreshList() {
        try {

            DeliveryApplication app = (DeliveryApplication) getApplication();
            app.checkPendingDeliveries();

            // Throws when no driver is loaded, and the catch turns that into a toast.
            if(mDataSource.getDriver().getPendingItems().size() == 0) {
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }

            app.getService().assignedDeliveryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(DeliveryListActivity.this) {
                        @Override
                        public void onNext(DeliveryResponse response) {
                            Gson gson = new Gson();
                            // keep the response as JSON for the map screen
                             json = gson.toJson(response);
                            // Every reply is stored and applied, marks the app as online and hides
                            // the offline icon, even when the response itself reports failure.
                            deliveryListSuccess(response);
                            app.isInternetAvailable = true;
                            findViewById(R.id.iv_offline).setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On error only the swipe spinner stops, after ResponseObserver's own
                            // error handling has run.
                            super.onError(e);
                            mRefreshView.setRefreshing(false);
                        }
                    });
        }
        catch (Exception exception)
        {
            Toast.makeText(mContext, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Wires the action bar icons: map repeats the floating button's click, scan starts the order
     * scanner, and routing opens route options. The scan icon is always hidden here, and routing
     * is shown only when the routing preference is true.
     */
    public void setupMenu(){

        ImageView iv_map = findViewById(R.id.iv_map);
        ImageView iv_routing = findViewById(R.id.iv_routing);
        ImageView iv_scan = findViewById(R.id.iv_id_scan);

        iv_map.setOnClickListener(v -> {
             fabMap.performClick();
        });

        iv_scan.setOnClickListener(v -> {
            startScanning();
        });

        iv_routing.setOnClickListener(v -> {
            routeOptionsDialog(mContext);
        });

        iv_scan.setVisibility(View.GONE);

        boolean isRoutingEnabled = sharedpreferences.getBoolean("routing", false);
        if (!isRoutingEnabled)
        {
            iv_routing.setVisibility(View.GONE);
        }
        else
        {
            iv_routing.setVisibility(View.VISIBLE);
        }
        iv_map.setVisibility(View.VISIBLE);

    }

    private void startScanning() {
        // A null result opens the failure dialog, whose retry starts the scanner again. A non-null
        // result opens the success dialog, which is kept in orderScanSuccessDialog for
        // informScanDialog.
        orderScanManager.openMlkitScanner(result -> {
            if (result != null) {
                orderScanSuccessDialog = new OrderScanSuccessDialog(result,DeliveryListActivity.this);
                orderScanSuccessDialog.show();
            }else {
                new OrderScanFailedDialog(DeliveryListActivity.this,v -> {
                    startScanning();
                }).show();
            }
        });
    }

    /**
     * Handles results by request code: 1 comes from checkLocationPermission, 2 from the call
     * buttons, and 3 is the camera code. Code 15 from the startup requests has no case here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, getResources().getString(R.string.Cant_call_without_permission), Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_PERMISSION_STORAGE_AND_CAMERA:

                if (grantResults.length > 0
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // The capture is written to Myfolder/mypicnew.jpg under the app's external
                    // files dir, and the folder is created when missing; outputX and outputY of
                    // 400 go along as extras.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(getExternalFilesDir(null), "Myfolder");

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File photoFile = new File(file, "mypicnew.jpg");
                    int outputX = 400;
                    int outputY = 400;
                    cameraIntent.putExtra("outputX", outputX);
                    cameraIntent.putExtra("outputY", outputY);

                    // A content Uri of the app's FileProvider: a file Uri in the intent throws on
                    // Android 7 and newer.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider", photoFile));
                    // The read and write grants let the camera app write through the content Uri.
                    // The capture starts with request code 1 only if some app resolves the intent.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(cameraIntent, 1);
                    }

                } else {
                    Toast.makeText(this, getResources().getString(R.string.Need_Camera_Permission), Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Applies a list response only when a driver is loaded; an unsuccessful response shows the
     * server's response text.
     */
    private void deliveryListSuccess(DeliveryResponse response) {

        if(mDataSource != null && mDataSource.getDriver() != null) {
            if (response.isSuccessful()) {
                // Deliveries are updated in memory and saved offline through SessionManager.
                // DeliveryListUpdateEvent then makes deliveryListUpdate refill the adapter.
                mDataSource.getDriver().updateDeliveries(response.deliveries);
                mDataSource.getDriver().storeDeliveriesOffline(new SessionManager(getApplicationContext()), response.deliveries);

                // List Adapter Update
                mDataSource.eventBus.post(new DeliveryListUpdateEvent());
                if (mDataSource != null && mDataSource.getDriver() != null
                        && mDataSource.getDriver().getPendingItems().size() > 0) {

                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_order_main.setText(String.valueOf(mDataSource.getDriver().getPendingItems().size()));
                    pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");
                } else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }

                // new_list keeps the latest deliveries for hasItem.
                new_list = mDataSource.getDriver().getDeliveries();
                mAdapter.notifyDataSetChanged();

                // Ends the touch block and the progress bar set by onResume or informDialog.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (pb != null && pb.isShown())
                    pb.setVisibility(View.GONE);

                // Shows the review prompt when the completed count is positive, is a multiple of
                // REVIEW_DIALOG_SHOW_COUNT and no prompt is open, and only if the driver has never
                // rated. The count is then raised by one so later refreshes do not repeat the
                // prompt. With a show count of 5, a count of 10 prompts once and becomes 11.
                int completedOrderCount = FunctionsNew.getPrefIntData(Constant.COMPLETED_ORDER_COUNT, mContext);
                if (completedOrderCount > 0 &&
                        completedOrderCount % Constant.REVIEW_DIALOG_SHOW_COUNT == 0 && !Constant.IS_REVIEW_DIALOG_OPENED) {

                    boolean ratingGiven = FunctionsNew.getBooleanPrefData(Constant.ONCE_GIVEN_RATING, mContext);

                    if (!ratingGiven)
                        rattingReviewDialog(mContext, getString(R.string.Enjoying_this_app),"enjoying_app");

                    completedOrderCount += 1;
                    FunctionsNew.setPrefIntData(Constant.COMPLETED_ORDER_COUNT, completedOrderCount, mContext);
                }

            }

            else {
                Toast.makeText(this, response.response, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * On success the shift ends locally: polling stops, orders are marked finished, demo mode
     * ends, the stored shift and the location service go, and the login flags, shift status and
     * shift_id are cleared. Every notification is cancelled and the task is replaced with
     * AccountActivity. On failure only the server text is shown.
     */
    private void endShiftSuccess(StandardResponse response) {

        if(response.isSuccessful())
        {
            try {

                LoginSignupActivity.begin_shift_mode = 0;

                // The timer is still null if no online resume has happened yet.
                if(myTimer !=null) {
                    myTimer.cancel();
                }

                mDataSource.getDriver().setfinishedorders();
                LocationUpdateEvent.setEnableDemoMode(false);

                // Storage and service errors are ignored, so the teardown carries on.
                try {
                    Storage storage = Storage.getInstance();
                    storage.deleteSHIFT(getApplicationContext());
                    stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
                } catch (Exception e) {
                }

                LoginSignupActivity.flag_demomode = 0;
                LoginSignupActivity.flag_latlong=0;

                ((DeliveryApplication)getApplication()).updateShiftStatus(false);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("shift_id","");
                editor.apply();

                Toast.makeText(this, response.response, Toast.LENGTH_SHORT).show();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }

                FuseLocationUpdatesService.stop();

                Intent returnIntent = new Intent(this, AccountActivity.class);
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(returnIntent);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }
        else
        {
            Toast.makeText(this, response.response, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Bus handler for DeliveryListUpdateEvent. It updates the current-orders badge, hands the
     * driver's deliveries to the adapter and stops the swipe spinner; it assumes a loaded driver.
     */
    @Subscribe
    public void deliveryListUpdate(DeliveryListUpdateEvent event)
    {
        List<Delivery> list = mDataSource.getDriver().getDeliveries();
        if (list.size() > 0) {
            current_orders_number.setVisibility(View.VISIBLE);
            current_orders_number.setText("(" + list.size() + ")");

        } else {
            current_orders_number.setVisibility(View.GONE);
        }

        mAdapter.setItems(list);
        mRefreshView.setRefreshing(false);
    }

    /**
     * Makes the same updates as deliveryListUpdate for the offline path and ignores any failure.
     */
    public void updateOrderCount() {
        try {

            List<Delivery> list = mDataSource.getDriver().getDeliveries();
            if (list.size() > 0) {
                current_orders_number.setVisibility(View.VISIBLE);
                current_orders_number.setText("(" + list.size() + ")");

            } else {
                current_orders_number.setVisibility(View.GONE);
            }
            mAdapter.setItems(list);
            mRefreshView.setRefreshing(false);
        }catch (Exception e){

        }
    }
    /**
     * Auto-accepts a pending delivery. It records the id and returns unless auto_accept_status is
     * "1"; when offline it returns with a toast. Otherwise it sends acceptOrder with the driver id
     * as carrier id and passes the reply to handlePendingItem.
     */
    private void showPendingItemDialog(Delivery delivery) {
        mPendingItemId = delivery.id;
        if (!sharedpreferences.contains("auto_accept_status") || !sharedpreferences.getString("auto_accept_status", "").equals("1")) {
            return;
        }

        if (!Function.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.Please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        DeliveryApplication application;
        ResponseObserver<StandardResponse> observer;
        JSONObject jsonObject;
        try {
            application = (DeliveryApplication) getApplication();

            observer = new ResponseObserver<StandardResponse>(this) {
                @Override
                public void onNext(StandardResponse response) {
                    handlePendingItem(response, delivery.id, true);
                }

                @Override
                public void onError(Throwable e) {
                    // A failure only closes pendingDialog if it is showing.
                    super.onError(e);
                    if (pendingDialog != null && pendingDialog.isShowing()) {
                        pendingDialog.dismiss();
                    }
                }
            };

            LoginSignupActivity.flag_popup = 0;

            jsonObject = new JSONObject();
        } catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            jsonObject.put("carrierId",  mDataSource.getDriver().id);

            BodyDataOrder data = new BodyDataOrder();
            // Integer.parseInt throws for a non-numeric driver id, and the catch then drops the
            // request without notice.
            data.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));

            application.getService().acceptOrder(mPendingItemId, data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } catch (Exception e) {
        }
    }

    /**
     * Bus handler for a pending delivery. With auto-accept on, it accepts the delivery at once.
     * Otherwise it refreshes the pending badges; when flag_popup is 0 or 2 and waitingOrderValue
     * is false, it marks orderValue and flag_popup as handled.
     */
    @Subscribe
    public void pendingItemsUpdate(PendingDeliveryItemEvent event) {

        if (PendingDeliveryItemEvent.delivery != null) {

            if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
                showPendingItemDialog(PendingDeliveryItemEvent.delivery);
            } else {
                List<Delivery> pending = mDataSource.getDriver().getPendingItems();

                if (pending.size() > 0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_orders_number.setText("(" + pending.size() + ")");
                    pending_order_main.setText(""+ pending.size());
                }
                else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }

                if (LoginSignupActivity.flag_popup==0 || LoginSignupActivity.flag_popup==2) {

                    boolean orderValue = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).getBoolean("waitingOrderValue", false);

                    if (!orderValue) {
                        // Create an editor object
                        SharedPreferences.Editor editor = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("orderValue", true);
                        editor.apply();

                        // Auto-accept is off in this branch, so showPendingItemDialog only records
                        // mPendingItemId and then returns.
                        showPendingItemDialog(PendingDeliveryItemEvent.delivery);
                        LoginSignupActivity.flag_popup = 1;
                    } else {
                        Log.d("checkFlag", "not running");
                    }
                }
            }
        }
    }

    /**
     * A successful accept removes the item from the driver's pending list and refreshes the list.
     * When no pending items remain, all notifications are cancelled and
     * FuseLocationUpdatesService.stop() is called. A failed reply changes nothing.
     */
    private void handlePendingItem(StandardResponse response, long pendingItemID, boolean acceptedAutomatically) {
        if (response.isSuccessful()) {
            mDataSource.getDriver().removePendingItem(pendingItemID);
            List<Delivery> pending = mDataSource.getDriver().getPendingItems();
            if (pending.size()>0) {
                pending_order_main.setVisibility(View.VISIBLE);
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_orders_number.setText("(" + pending.size() + ")");
                pending_order_main.setText(String.valueOf(pending.size()));
            } else {

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                FuseLocationUpdatesService.stop();

                 pending_order_main.setVisibility(View.GONE);
                 pending_orders_number.setVisibility(View.GONE);
            }
            refreshList();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * When connected, only the offline icon is hidden. When disconnected, ongoing requests are
     * cancelled, and the progress bar and touch block are dropped so the cached list stays usable
     * and is shown. The state is stored on the application in both cases.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            findViewById(R.id.iv_offline).setVisibility(View.GONE);
        } else {
            mMyApp.cancelAllOnGoingRequests();

            if (pb != null && pb.getVisibility() == View.VISIBLE){
                pb.setVisibility(View.GONE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            updateListForOffline();
        }

        mMyApp.isInternetAvailable = isConnected;
    }

    /**
     * Confirms a status change with a toast; ARRIVED uses the "On the way" text and STARTED the
     * "Accepted" text. It then announces the change for mDelivery with DeliveryStatusUpdateEvent
     * and ends the touch block and the progress bar.
     */
    private void onChangeStatusSuccess(Delivery.Status status) {

        if (status == Delivery.Status.PICKED_UP) {
            Toast.makeText(mContext, getResources().getString(R.string.Order_Status_Changed_to_PICKED_UP), Toast.LENGTH_SHORT).show();
        }

        if(status == Delivery.Status.ARRIVED) {
            Toast.makeText(mContext, getResources().getString(R.string.Order_Status_Changed_to_On_The_Way), Toast.LENGTH_SHORT).show();
        }
        if(status == Delivery.Status.STARTED) {
            Toast.makeText(mContext, getResources().getString(R.string.Order_Status_Changed_to_Accepted), Toast.LENGTH_SHORT).show();
        }

        mDataSource.eventBus.post(new DeliveryStatusUpdateEvent(mDelivery.id, status));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        if (pb.isShown())
            pb.setVisibility(View.GONE);

    }

    /**
     * Set by deliveryListSuccess; null until the first successful list reply.
     */
    List<Delivery> new_list;

    /**
     * Returns the first delivery in new_list with the given invoice number, or null. Call it only
     * after a successful list reply, because new_list is null before that.
     */
    public Delivery hasItem(String invoice) {
        for (Delivery o : new_list) {
            if ((o.invoiceNumber).equals(invoice)) {
                return o;
            }
        }
        return null;
    }
    /**
     * Builds a separate adapter with the same refresh and empty views and routing false; it is not
     * attached to the list.
     */
    public OrderListAdapter getNewAdapter()
    {
        return new OrderListAdapter(this,mRefreshView,mEmptyView,false);
    }

    /**
     * Deletes cached proof-of-delivery images when there is nothing left to sync, meaning no
     * unsynced POD data or empty delivery data. Any failure is ignored.
     */
    private void clearPodCache() {
        try {
            SessionManager manager = new SessionManager(this);

            if (manager.fetchUnSyncedPodData() == null || manager.fetchDeliveryData().equals(""))
            FunctionsNew.clearCacheDirPODImages(mContext);

        }catch (Exception e){}
    }

    /**
     * ButterKnife binds these ids from whichever card layout the view type chose, so each of the
     * four card layouts must contain every bound id.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_order_number) public TextView tvOrderNumber;
        @BindView(R.id.tv_order) public TextView tvOrder;

        @BindView(R.id.tv_pick_up_date) public TextView tvPickUpDate;
        @BindView(R.id.tv_pick_up_time) public TextView tvPickUpTime;
        @BindView(R.id.tv_pick_up_name) public TextView tvPickUpName;
        @BindView(R.id.tv_pick_up_address) public TextView tvPickUpAddress;
        @BindView(R.id.tv_destination_date) public TextView tvDestinationDate;
        @BindView(R.id.tv_destination_time) public TextView tvDestinationTime;
        @BindView(R.id.tv_destination_name) public TextView tvDeliveryName;
        @BindView(R.id.tv_destination_address) public TextView tvDeliveryAddress;
        @BindView(R.id.ll_navigation) public LinearLayout llNavigation;
        @BindView(R.id.iv_tick) ImageView ivTick;


        @BindView(R.id.ll_ready) public LinearLayout llReady;
        @BindView(R.id.iv_ready) public ImageView ivReady;
        @BindView(R.id.tv_ready) public TextView tvReady;


        @BindView(R.id.tv_status)public TextView tvStatus;
        @BindView(R.id.iv_order_back) public ImageView ivOrderBack;

        @BindView(R.id.ll_call) public LinearLayout llCall;
        @BindView(R.id.tv_order_cash) public TextView tvOrderCash;
        @BindView(R.id.tv_next_status) public TextView tvNextStatus;
        @BindView(R.id.ll_update_status) LinearLayout llUpdateStatus;

        @BindView(R.id.cl_main)
        CardView clMain;

        public OrderViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Shows non-completed deliveries with one card layout per status and turns card taps into
     * status changes, calls, navigation and proof of delivery. It works through the activity's
     * mDelivery, pb and services.
     */
    public class OrderListAdapter extends RecyclerView.Adapter<OrderViewHolder> implements
            View.OnClickListener
            {
        /**
         * View types: 0 for placed, 1 for started, 2 for picked up, and 3 for arrived or any other
         * status.
         */
        private static final int VIEW_TYPE_PENDING = 0;
        private static final int VIEW_TYPE_START = 1;
        private static final int VIEW_TYPE_PICKUP = 2;
        private static final int VIEW_TYPE_ARRIVED = 3;

        /**
         * Filtered copy filled by setItems; the card listeners capture positions into this list.
         */
        private final List<Delivery> mItems;
        private final LayoutInflater mInflater;
        private final View mEmptyView;
        private final View mRefreshView;
        private OrderStateChangeClickedListener orderStateChangeClickedListener;
        public Context mContext;
        private boolean isLateStatus;
        private SettingsManager settingsManager;

                /**
                 * Moves an arrived delivery back to picked up through backToPickUp; on a reply,
                 * mDelivery is also saved offline. When offline it only shows a toast.
                 */
                private void submitDeliveryStatusBack() {
                    if (Function.isNetworkAvailable(DeliveryListActivity.this)) {
                        pb.setVisibility(View.VISIBLE);
                        try {

                            mService.backToPickUp(mDelivery.id, "")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseObserver<StandardResponse>(mContext) {
                                        @Override
                                        public void onNext(StandardResponse response) {
                                            updateStatusOnSuccess(response, Delivery.Status.PICKED_UP);
                                            mDataSource.getDriver().updateDeliveryItemOffline(mContext, mDelivery);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (pb.isShown())
                                                pb.setVisibility(View.GONE);
                                        }
                                    });
                        } catch (Exception e) {
                            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(DeliveryListActivity.this, getResources().getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

                /**
                 * Moves a picked-up delivery back to started through backToAccept, with the same
                 * offline save and error handling.
                 */
                private void submitDeliveryStatusBackToAccepted()
                {
                    if (Function.isNetworkAvailable(DeliveryListActivity.this)) {
                        pb.setVisibility(View.VISIBLE);
                        try {

                            mService.backToAccept(mDelivery.id, "")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseObserver<StandardResponse>(mContext) {
                                        @Override
                                        public void onNext(StandardResponse response) {
                                            updateStatusOnSuccess(response, Delivery.Status.STARTED);
                                            mDataSource.getDriver().updateDeliveryItemOffline(mContext, mDelivery);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            if (pb.isShown())
                                                pb.setVisibility(View.GONE);
                                        }
                                    });
                        } catch (Exception e) {
                            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(DeliveryListActivity.this, getResources().getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

                /**
                 * Sends the server call for the target status of mDelivery. STARTED accepts the
                 * order. ARRIVED and PICKED_UP need a last known location and send its latitude
                 * and longitude. COMPLETED only hides the progress bar, because completion itself
                 * goes through completeDelivery.
                 */
                public void submitDeliveryStatusChangeRequest(Delivery.Status status) {

                    switch (status) {
                        case STARTED:
                            // A PLACED card starts its order through the waiting orders' accept call.
                            BodyDataOrder bodyDataOrder = new BodyDataOrder();
                            bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                            // Both outcomes refresh the list; an error also ends the touch block
                            // set by the PLACED card.
                            mService.acceptOrder(mDelivery.id, bodyDataOrder)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseObserver<StandardResponse>(mContext) {
                                        @Override
                                        public void onNext(StandardResponse response) {
                                            updateStatusOnSuccess(response, Delivery.Status.STARTED);
                                            refreshList();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            refreshList();
                                        }
                                    });
                            break;
                        // ARRIVED is the step after picked up, and the cards label it "On the
                        // way".
                        case ARRIVED:

                            try {
                                // Without a last location, no request is sent and the progress bar
                                // is hidden.
                                if (mDataSource == null || mDataSource.getLastLocation() == null) {
                                    Toast.makeText(mContext,getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                    pb.setVisibility(View.GONE);
                                } else if (Function.isNetworkAvailable(DeliveryListActivity.this)) {

                                    try {

                                        // The coordinates are sent as decimal text built by string
                                        // concatenation.
                                        mService.arrivedAtDestination(mDelivery.id, "" + mDataSource.getLastLocation().latitude,
                                                "" + mDataSource.getLastLocation().longitude, "1")
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new ResponseObserver<StandardResponse>(mContext) {
                                                    @Override
                                                    public void onNext(StandardResponse response) {

                                                        updateStatusOnSuccess(response, Delivery.Status.ARRIVED);
                                                        refreshList();

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        if (pb.isShown())
                                                            pb.setVisibility(View.GONE);
                                                        refreshList();
                                                    }
                                                });
                                    } catch (Exception e) {
                                    }
                                } else {
                                    {
                                        if (DataSource.getInstance().getDriver() != null) {

                                            try {
                                                if (mDelivery != null) {

                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                        // Offline, the request is skipped with a toast, and the
                                        // progress bar and touch block are cleared.
                                        Toast.makeText(DeliveryListActivity.this, getResources().getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                                        pb.setVisibility(View.GONE);
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                {
                                    // Any exception in this branch is reported to the user as a
                                    // location problem.
                                    Toast.makeText(mContext, getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                    pb.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case PICKED_UP:
                            try {

                                if (mDataSource == null || mDataSource.getLastLocation() == null) {
                                    Toast.makeText(mContext,getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                    pb.setVisibility(View.GONE);
                                } else if (Function.isNetworkAvailable(DeliveryListActivity.this)) {

                                    try {

                                        mService.pickedUpDelivery(mDelivery.id, "" + mDataSource.getLastLocation().latitude,
                                                "" + mDataSource.getLastLocation().longitude, "1")
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new ResponseObserver<StandardResponse>(mContext) {
                                                    @Override
                                                    public void onNext(StandardResponse response) {

                                                        updateStatusOnSuccess(response, Delivery.Status.PICKED_UP);
                                                        refreshList();

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        if (pb.isShown())
                                                            pb.setVisibility(View.GONE);
                                                        refreshList();
                                                    }
                                                });
                                    } catch (Exception e) {
                                    }
                                } else {
                                    {
                                        if (DataSource.getInstance().getDriver() != null) {

                                            try {
                                                if (mDelivery != null) {

                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                        Toast.makeText(mContext, getResources().getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                                        pb.setVisibility(View.GONE);
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                {
                                    Toast.makeText(mContext, getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                    pb.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case COMPLETED:

                            pb.setVisibility(View.GONE);
                            break;
                    }

            }
            /**
             * Interprets a status reply. A successful reply ends the touch block: the text OUTSIDE
             * shows the "not arrived yet" dialog, other text counts as a real change for
             * onChangeStatusSuccess, and no text only hides the progress bar. An unsuccessful
             * reply hides the progress bar and shows the same dialog for OUTSIDE. The scan dialog
             * is told in every case.
             */
            private void updateStatusOnSuccess(StandardResponse response, Delivery.Status status) {

               if (response.isSuccessful()) {
                   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                   if (response.response != null) {
                       if (response.response.equals("OUTSIDE")) {
                           FunctionsNew.showInfoDialog(mContext,getResources().getString(R.string.Not_arrived_yet_Please_try_again));
                           if (pb.isShown())
                               pb.setVisibility(View.GONE);
                       } else {
                           onChangeStatusSuccess(status);
                       }
                   } else {
                       if (pb.isShown())
                           pb.setVisibility(View.GONE);
                   }
               }
               else {
                   if (pb.isShown())
                       pb.setVisibility(View.GONE);
                   if ("OUTSIDE".equals(response.response)) {
                       FunctionsNew.showInfoDialog(mContext,getResources().getString(R.string.Not_arrived_yet_Please_try_again));
                   }
               }
               informScanDialog();
            }

            /**
             * Finishes mDelivery on the server with the location service's current coordinates;
             * nothing is sent when mDelivery is null. When offline it only shows a toast.
             */
            public void completeDelivery()

                    {
                        if (Function.isNetworkAvailable(DeliveryListActivity.this)) {

                            // The progress bar is shown only while the activity is not finishing,
                            // and a BadTokenException from a dead window is ignored.
                            runOnUiThread(() -> {
                                if (!((Activity) mContext).isFinishing()) {
                                    try {
                                        pb.setVisibility(View.VISIBLE);
                                    } catch (WindowManager.BadTokenException e) {

                                    }
                                }
                            });
                            DeliveryApplication application = (DeliveryApplication) getApplication();
                            try {
                                if (mDelivery != null) {

                                    application.getService().finishDelivery(
                                            mDelivery.id, "1", FuseLocationUpdatesService.currentLat, FuseLocationUpdatesService.currentLong)

                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<StandardResponse>(mContext) {
                                                @Override
                                                public void onNext(StandardResponse response) {
                                                    // The progress bar is hidden only if the activity
                                                    // still exists; a failed reply shows a generic
                                                    // "failed" toast.
                                                    if (!((Activity) mContext).isDestroyed()) {
                                                        pb.setVisibility(View.GONE);
                                                    }
                                                    if (response.isSuccessful()) {
                                                        onDeliveryFinishSuccess();
                                                    } else {
                                                        Toast.makeText(DeliveryListActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    super.onError(e);
                                                    if (!((Activity) mContext).isDestroyed()) {
                                                        pb.setVisibility(View.GONE);
                                                    }
                                                }
                                            });

                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else

                        {

                            DeliveryListActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run()

                                {
                                    if (DataSource.getInstance().getDriver() != null) {

                                        try {
                                            if (mDelivery != null) {

                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    Toast.makeText(DeliveryListActivity.this, getResources().getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();

                                }
                            });

                        }
                    }

            /**
             * After a finish, this raises the completed count used by the review prompt, clears
             * the selected position and adds mDelivery to the finished orders. With tips enabled,
             * the task is replaced by FeedbackActivity for this delivery; otherwise a toast and a
             * refresh follow.
             */
            private void onDeliveryFinishSuccess() {

                int currentCount = FunctionsNew.getPrefIntData(Constant.COMPLETED_ORDER_COUNT, mContext);
                currentCount += 1;
                FunctionsNew.setPrefIntData(Constant.COMPLETED_ORDER_COUNT, currentCount, mContext);

                currentSelectedPosition = -1;
                mDataSource.getDriver().addfinishedorders(mDelivery);

                if (sharedpreferences.contains("switch_add_tip")
                        && sharedpreferences.getString("switch_add_tip", "").equals("1")) {
                    startActivity(new Intent(mContext, FeedbackActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("delivery_id", mDelivery.id));
                } else {
                    Toast.makeText(DeliveryListActivity.this, getResources().getString(R.string.Order_Complete_Success), Toast.LENGTH_SHORT).show();
                    refreshList();
                }
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }

            /**
             * The views passed in are the activity's swipe layout and empty view, and setItems
             * switches between them.
             */
            public OrderListAdapter(Context context, View refreshView, View emptyView, boolean mRouting) {
                mContext = context;
                mRefreshView = refreshView;
                mEmptyView = emptyView;
                mInflater = LayoutInflater.from(context);
                mItems = new ArrayList<>();
                settingsManager = new SettingsManager(context);
            }
            /**
             * Rebuilds mItems from the given list and skips completed deliveries. Any STARTED
             * delivery clears the route_optimized flag. An empty result shows the empty view and
             * hides the list; three deliveries with one completed give two cards.
             */
            public void setItems(List<Delivery> items) {

                mItems.clear();
                boolean isRouteOptimized = FunctionsNew.getBooleanPrefData("route_optimized", DeliveryListActivity.this);

                for (Delivery item : items) {

                    if (item.status == Delivery.Status.COMPLETED) continue;

                    if (isRouteOptimized && item.status == Delivery.Status.STARTED) {
                        FunctionsNew.setBooleanPrefData("route_optimized", false, DeliveryListActivity.this);
                    }

                    mItems.add(item);
                }

                boolean isEmpty = mItems.isEmpty();
                mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                mRefreshView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                notifyDataSetChanged();
            }


                /**
                 * Overlays any offline status onto the item, writing it back to the item, before
                 * choosing the type. STARTED, PLACED and PICKED_UP each map to their own type, and
                 * every other status maps to the arrived card.
                 */
                @Override
                public int getItemViewType(int position) {

                    Delivery item = mItems.get(position);
                    item.status = checkOfflineItemStatus(item);

                    if (item.ordertime <= 0) {
                        String current = item.placementTime.year + ":" +
                                item.placementTime.month + ":" +
                                item.placementTime.day + " " +
                                item.placementTime.hour + ":" +
                                item.placementTime.min + ":" +
                                item.placementTime.sec;

                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                        // placement time is given in UTC
                        formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date;
                        try {
                            date = formatter1.parse(current);
                            //Setting the TimeZone to Device TimeZone
                            // before calling format method
                            formatter1.setTimeZone(TimeZone.getDefault());
                            // This format method automatically formats the time to configured time zone
                            String placedTime = formatter1.format(date);

                            String currentTime = formatter1.format(new Date());

                            Date d1 = formatter1.parse(currentTime);
                            Date d2 = formatter1.parse(placedTime);

                            long diff = d1.getTime() - d2.getTime();
                            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
                            long diffMinutes = diffSeconds % 60;
                            long diffHours = (diffSeconds / 60) % 24;
                            long diffDays = (diffSeconds / 60) / 24;
                        } catch (ParseException e) {
                        }

                    }

                    if (item.status == Delivery.Status.STARTED) {
                        return VIEW_TYPE_START;
                    } else if (item.status == Delivery.Status.PLACED) {
                        return VIEW_TYPE_PENDING;
                    } else if (item.status == Delivery.Status.PICKED_UP) {
                        return VIEW_TYPE_PICKUP;
                    } else {
                        return VIEW_TYPE_ARRIVED;
                    }
                }

                public void setOrderStateChangeClickedListener(OrderStateChangeClickedListener orderStateChangeClickedListener) {
                    this.orderStateChangeClickedListener = orderStateChangeClickedListener;
                }

                /**
                 * Inflates the card for the view type. The adapter click listener set here is
                 * replaced in onBindViewHolder, and the holder is stored as the view's tag.
                 */
                @NonNull
                @Override
                public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                    View itemView;

                    if (viewType == VIEW_TYPE_PENDING) {
                        isLateStatus = false;
                        itemView = mInflater.inflate(R.layout.card_delivery_pending, parent, false);
                    } else if (viewType == VIEW_TYPE_START) {
                        isLateStatus = false;
                        itemView = mInflater.inflate(R.layout.card_delivery_active, parent, false);
                    } else if (viewType == VIEW_TYPE_PICKUP) {
                        isLateStatus = false;
                        itemView = mInflater.inflate(R.layout.card_delivery_pickedup, parent, false);
                    } else {
                        isLateStatus = false;
                        itemView = mInflater.inflate(R.layout.card_delivery_arrived, parent, false);
                    }

                    itemView.setOnClickListener(this);

                    OrderViewHolder holder = new OrderViewHolder(itemView);
                    itemView.setTag(holder);
                    return holder;
                }

                /**
                 * Fills a card from mItems at the bound position and attaches its listeners. The
                 * status used is the offline overlay, which is written back into the item.
                 */
                @Override
                public void onBindViewHolder(@NonNull OrderViewHolder holder, final int position) {

                    if (isLateStatus) {

                        Delivery.Status status = checkOfflineItemStatus(mItems.get(position));

                        int sdk = Build.VERSION.SDK_INT;
                        switch (status) {
                            case PICKED_UP:

                                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                    holder.llUpdateStatus.setBackgroundDrawable(ContextCompat.getDrawable(DeliveryListActivity.this, R.drawable.bg_button_pickup));
                                } else {
                                    holder.llUpdateStatus.setBackground(ContextCompat.getDrawable(DeliveryListActivity.this, R.drawable.bg_button_pickup));
                                }
                                break;
                            case STARTED:

                                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                    holder.llUpdateStatus.setBackgroundDrawable(ContextCompat.getDrawable(DeliveryListActivity.this, R.drawable.bg_button_active));

                                } else {
                                    holder.llUpdateStatus.setBackground(ContextCompat.getDrawable(DeliveryListActivity.this, R.drawable.bg_button_active));
                                }

                                break;
                            case ARRIVED:

                                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                    deliveryClick = true;
                                    holder.llUpdateStatus.setBackgroundDrawable(
                                            ContextCompat.getDrawable(DeliveryListActivity.this, R.drawable.bg_button_arrived));
                                }
                                else {
                                    deliveryClick = true;
                                    holder.llUpdateStatus.setBackground(ContextCompat.getDrawable(DeliveryListActivity.this, R.drawable.bg_button_arrived));
                                }
                                break;
                        }
                    }
                    String currencySymbol = "";
                    Delivery delivery = mItems.get(position);
                    delivery.status = checkOfflineItemStatus(delivery);

                    if (sharedpreferences.contains("currency_symbol")) {
                        currencySymbol = sharedpreferences.getString("currency_symbol", "");
                    }

                    holder.tvOrderNumber.setText(delivery.invoiceNumber);

                    try {
                        // Pickup and dropoff both join expectedDeliveryDate with their own time.
                        // Function.utcToLocalDate renders each as day and month, 12-hour time, and
                        // a full value that feeds the comparison below.
                        String puEta = delivery.expectedDeliveryDate + " " + delivery.expectedPickUpTime;
                        String doEta = delivery.expectedDeliveryDate + " " + delivery.expectedDeliveryTime;
                        String puDateID = Function.utcToLocalDate(puEta, "dd MMMM", "yyyy-MM-dd HH:mm");
                        String puTimeID = Function.utcToLocalDate(puEta, "hh:mm a", "yyyy-MM-dd HH:mm");

                        String doDateID = Function.utcToLocalDate(doEta, "dd MMMM", "yyyy-MM-dd HH:mm");
                        String doTimeID = Function.utcToLocalDate(doEta, "hh:mm a", "yyyy-MM-dd HH:mm");

                        String puEtaID = Function.utcToLocalDate(puEta, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
                        String doEtaID = Function.utcToLocalDate(doEta, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");

                        holder.tvPickUpDate.setText(puDateID);
                        holder.tvPickUpTime.setText(puTimeID);

                        holder.tvDestinationDate.setText(doDateID);
                        holder.tvDestinationTime.setText(doTimeID);

                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        Date pickup_date = sdf.parse(Function.showDate(puEtaID, "dd/MM/yyyy", "yyyy-MM-dd HH:mm"));
                        Date destination_date = sdf.parse(Function.showDate(doEtaID, "dd/MM/yyyy", "yyyy-MM-dd HH:mm"));
                        String format = sdf.format(System.currentTimeMillis());
                        Date today = sdf.parse(format);

                        // A dropoff date equal to today hides both dates. A pickup date later than
                        // the dropoff date shows both, with the pickup line showing the dropoff
                        // date. In every other case both dates show. A parse error leaves the text
                        // and visibility already set.
                        if (today.getTime() == destination_date.getTime()) {

                            holder.tvPickUpDate.setVisibility(View.GONE);
                            holder.tvDestinationDate.setVisibility(View.GONE);
                        }else if(pickup_date.getTime() > destination_date.getTime()) {

                            holder.tvPickUpDate.setVisibility(View.VISIBLE);
                            holder.tvDestinationDate.setVisibility(View.VISIBLE);
                            holder.tvPickUpDate.setText(doDateID);
                        }
                        else {
                            holder.tvPickUpDate.setVisibility(View.VISIBLE);
                            holder.tvDestinationDate.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {

                    }

                    holder.tvPickUpName.setText(delivery.pickUp.name);
                    holder.tvPickUpAddress.setText(delivery.pickUp.address);


                    holder.tvDeliveryName.setText(delivery.dropOff.name);
                    holder.tvDeliveryAddress.setText(delivery.dropOff.address);

                    // Cash orders show the currency symbol badge. The match ignores case, so
                    // "cash" and "CASH" both count.
                    if (delivery.paymentmethod.equalsIgnoreCase("cash")) {
                        holder.tvOrderCash.setVisibility(View.VISIBLE);
                        holder.tvOrderCash.setText(currencySymbol);
                    }else {
                        holder.tvOrderCash.setVisibility(View.GONE);
                    }
                    // Tapping a card looks up the delivery by id from the driver, stores it in
                    // mDelivery and opens OrderActivity. The size check guards against a list that
                    // shrank after binding.
                    holder.itemView.setOnClickListener(v -> {
                        if (position < mItems.size() && mItems.get(position)!= null) {

                            try {
                                mDelivery = mDataSource.getDriver().getDelivery(mItems.get(position).id);

                                startActivity(new Intent(mContext, OrderActivity.class).putExtra("delivery_id", mDelivery.id));
                            } catch (Exception e) {
                                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Without the CALL_PHONE permission, it is requested with code 2 and the tap
                    // ends there. With it, the pickup and dropoff phones are stored statically and
                    // callDialog opens. A missing delivery raises a NullPointerException, which is
                    // shown as a toast when it has a message.
                    holder.llCall.setOnClickListener(v -> {

                        if (ActivityCompat.checkSelfPermission(DeliveryListActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(DeliveryListActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_PHONE_STATE);
                        } else {
                            try {
                                Delivery pickUpDelivery = mDataSource.getDriver().getDelivery(mItems.get(position).id);
                                Objects.requireNonNull(pickUpDelivery);
                                restaurant_no = pickUpDelivery.pickUp.phone;
                                Delivery dropOffDelivery = mDataSource.getDriver().getDelivery(mItems.get(position).id);
                                Objects.requireNonNull(dropOffDelivery);
                                customer_no = dropOffDelivery.dropOff.phone;

                                callDialog(mContext, customer_no, restaurant_no);

                            } catch (Exception e) {
                                if (e.getLocalizedMessage() != null)
                                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Stores the card's pickup and dropoff locations statically and opens
                    // navigateDialog; failures are only logged.
                    holder.llNavigation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                res_loc = mDataSource.getDriver().getDelivery(mItems.get(position).id).pickUp;
                                cus_loc = mDataSource.getDriver().getDelivery(mItems.get(position).id).dropOff;

                                navigateDialog(mContext, cus_loc, res_loc);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    if (delivery.ordertime <= 0) {
                        String current = delivery.placementTime.year + ":" +
                                delivery.placementTime.month + ":" +
                                delivery.placementTime.day + " " +
                                delivery.placementTime.hour + ":" +
                                delivery.placementTime.min + ":" +
                                delivery.placementTime.sec;

                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                        // placement time is given in UTC
                        formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date;
                        try {
                            date = formatter1.parse(current);
                            //Setting the TimeZone to Device TimeZone
                            // before calling format method
                            formatter1.setTimeZone(TimeZone.getDefault());
                            // This format method automatically formats the time to configured time zone
                            String placedTime = formatter1.format(date);

                            String currentTime = formatter1.format(new Date());

                            Date d1 = formatter1.parse(currentTime);
                            Date d2 = formatter1.parse(placedTime);

                            long diff = d1.getTime() - d2.getTime();
                            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
                            long diffMinutes = diffSeconds % 60;
                            long diffHours = (diffSeconds / 60) % 24;
                            long diffDays = (diffSeconds / 60) / 24;


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                // The back arrow is hidden on started cards. On other cards, a tap moves arrived
                // back to picked up (code 1224) or picked up back to started (code 1225), with a
                // confirmation first when switch_status is "1".
                if (delivery.status != Delivery.Status.STARTED) {
                    holder.ivOrderBack.setOnClickListener(v -> {
                        try {
                            // When online, an unsynced offline change for this delivery stops the
                            // tap; when offline, the check is skipped and the change goes ahead.
                            if (Function.isNetworkAvailable(mContext) && shouldAllowToChange(mItems.get(position).id))
                                return;

                            if (orderStateChangeClickedListener != null) {
                                orderStateChangeClickedListener.onStateChangeClicked();
                            }

                            mDelivery = mDataSource.getDriver().getDelivery(mItems.get(position).id);

                            if (sharedpreferences.contains("switch_status")
                                    && sharedpreferences.getString("switch_status", "").equals("1")) {

                                if (mDelivery.status == Delivery.Status.ARRIVED) {

                                    changeStatusConfirmationDialog(mContext, getResources()
                                                    .getString(R.string.Please_confirm_order_status_change_to_Picked_Up),
                                            Delivery.Status.ARRIVED, 1224);
                                }

                                else if (mDelivery.status == Delivery.Status.PICKED_UP) {

                                    changeStatusConfirmationDialog(mContext, getResources()
                                                    .getString(R.string.Please_confirm_order_status_change_to_Accepted),
                                            Delivery.Status.PICKED_UP, 1225);
                                }
                            } else {
                                if (mDelivery.status == Delivery.Status.ARRIVED)
                                    submitDeliveryStatusBack();
                                else if (mDelivery.status == Delivery.Status.PICKED_UP)
                                    submitDeliveryStatusBackToAccepted();

                            }

                        } catch (Exception ignored) {

                        }
                    });
                } else {
                    holder.ivOrderBack.setVisibility(View.GONE);
                }

                    // Main status button; it moves the card one step forward. PLACED accepts,
                    // STARTED picks up, PICKED_UP marks on the way and ARRIVED completes. Each
                    // step needs location services on, and every step except ARRIVED tells the
                    // state listener first.
                    holder.llUpdateStatus.setOnClickListener(v -> {
                        try {

                            if (position < mItems.size()) {

                                // When online, an unsynced offline change for this delivery stops
                                // the tap with a toast.
                                if (Function.isNetworkAvailable(mContext) && shouldAllowToChange(mItems.get(position).id))
                                    return;

                                try {
                                    mDelivery = mDataSource.getDriver().getDelivery(mItems.get(position).id);
                                } catch (Exception e) {

                                }


                                // The card's status, already overlaid with offline changes during
                                // binding, chooses the step.
                                Delivery.Status orderStatus = mItems.get(position).status;

                            switch (orderStatus) {

                                case PLACED:

                                    if (orderStateChangeClickedListener != null) {
                                        orderStateChangeClickedListener.onStateChangeClicked();
                                    }

                                    if (!DeliveryApplication.isLocationEnabled(mContext)) {
                                        Toast.makeText(mContext, getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                        break;
                                    }

                                    // Accepting blocks touches until updateStatusOnSuccess or the
                                    // error path clears the flag. A missing location permission is
                                    // requested and the tap ends.
                                    if (checkLocationPermission(DeliveryListActivity.this)) {

                                        getWindow().setFlags(
                                                android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        submitDeliveryStatusChangeRequest(Delivery.Status.STARTED);
                                    }
                                    break;
                                case STARTED:

                                    if (orderStateChangeClickedListener != null) {
                                        orderStateChangeClickedListener.onStateChangeClicked();
                                    }

                                    if (!DeliveryApplication.isLocationEnabled(mContext)) {
                                        Toast.makeText(mContext, getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                        break;
                                    }

                                    // The pickup step, in order of precedence: the enforced item
                                    // check through pickupItemsCheckDialog, a confirmation when
                                    // switch_status is "1", or a direct PICKED_UP request with
                                    // progress bar and touch block.
                                    View.OnClickListener listener = clickedView -> {
                                        if (checkLocationPermission(DeliveryListActivity.this)) {

                                            if (new SettingsManager(DeliveryListActivity.this).getEnforcedPickupItemsCheck()){
                                                pickupItemsCheckDialog(
                                                        mContext,
                                                        mItems.get(position).id,
                                                        Delivery.Status.PICKED_UP,1223);
                                            }else if (sharedpreferences.contains("switch_status")
                                                    && sharedpreferences.getString("switch_status", "").equals("1")) {

                                                changeStatusConfirmationDialog(
                                                        mContext,
                                                        getString(R.string.Please_confirm_order_status_change_to_Picked_Up),
                                                        Delivery.Status.PICKED_UP,1223);

                                            } else {

                                                pb.setVisibility(View.VISIBLE);
                                                getWindow().setFlags(
                                                        android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                        android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                submitDeliveryStatusChangeRequest(Delivery.Status.PICKED_UP);
                                            }
                                        }
                                    };

                                    // When the last location is not outside the pickup radius, the
                                    // step runs at once. Otherwise the listener is handed to
                                    // LocationChecker and this code does not call it.
                                    if (!LocationChecker.Companion.isNotWithinRadius(
                                            mContext,
                                            settingsManager,
                                            DataSource.getInstance().getLastLocation(),
                                            mItems.get(position).pickUp.geoPoint,
                                            true,
                                            listener)) {
                                        listener.onClick(null);
                                    }

                                    break;
                                case PICKED_UP:

                                    if (orderStateChangeClickedListener != null) {
                                        orderStateChangeClickedListener.onStateChangeClicked();
                                    }

                                    if (!DeliveryApplication.isLocationEnabled(mContext)) {
                                        Toast.makeText(mContext, getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                        break;
                                    }

                                    // Marking "on the way" sends ARRIVED, with a confirmation
                                    // first when switch_status is "1".
                                    if (checkLocationPermission(DeliveryListActivity.this)) {

                                        if (sharedpreferences.contains("switch_status")
                                                && sharedpreferences.getString("switch_status", "").equals("1")) {

                                            changeStatusConfirmationDialog(mContext, getString(R.string.Please_confirm_order_status_change_to_On_The_Way), Delivery.Status.ARRIVED, 1223);

                                        } else {
                                            pb.setVisibility(View.VISIBLE);
                                            getWindow().setFlags(
                                                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            submitDeliveryStatusChangeRequest(Delivery.Status.ARRIVED);
                                        }

                                    }
                                    break;

                                case ARRIVED:


                                    if (!DeliveryApplication.isLocationEnabled(mContext)) {
                                        Toast.makeText(mContext, getResources().getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
                                        break;
                                    }

                                    // Completion: with switch_status "1", a confirmation (code
                                    // 1226) leads to the same choices. Cash orders go to
                                    // cashDialog with the amount prepared. Other orders submit
                                    // COMPLETED and remember the position, then open the proof
                                    // choice when switch_delivery_proof is "1" or finish directly
                                    // otherwise.
                                    View.OnClickListener completeListener = clickedView -> {
                                        if (checkLocationPermission(DeliveryListActivity.this)) {

                                            if (sharedpreferences.contains("switch_status")
                                                    && sharedpreferences.getString("switch_status", "").equals("1")) {

                                                changeStatusConfirmation(
                                                        mContext,
                                                        getString(R.string.Please_confirm_order_status_change_to_Complete),
                                                        Delivery.Status.COMPLETED,
                                                        1226, delivery,
                                                        position);

                                            } else {

                                                if (delivery.paymentmethod.equalsIgnoreCase("CASH")) {

                                                    String currencySym = "";

                                                    if (sharedpreferences.contains("currency_symbol")) {
                                                        currencySym = sharedpreferences.getString("currency_symbol", "");// get the saved symbol
                                                    }

                                                    // The amount is the currency symbol followed by two
                                                    // decimals in the default locale, so 12.5 gives
                                                    // 12.50 after the symbol; a negative amount gives
                                                    // N/A.
                                                    item_order_total_amount = delivery.orderAmount >= 0 ? currencySym + String.format("%.2f", delivery.orderAmount) : "N/A";

                                                    cashDialog(mContext, (DeliveryApplication) getApplication(), mAdapter);
                                                } else {
                                                    submitDeliveryStatusChangeRequest(Delivery.Status.COMPLETED);
                                                    currentSelectedPosition = position;

                                                    if (sharedpreferences.contains("switch_delivery_proof")
                                                            && sharedpreferences.getString("switch_delivery_proof", "").equals("1")) {

                                                        openPodDialog(mContext, mAdapter);
                                                    } else {

                                                        // orderValue is set to false before a direct finish,
                                                        // unless waitingOrderValue is true.
                                                        boolean orderVal = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).getBoolean("waitingOrderValue", false);

                                                        if (!orderVal) {
                                                            // Create an editor object

                                                            SharedPreferences.Editor editor = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).edit();
                                                            editor.putBoolean("orderValue", false);
                                                            editor.apply();
                                                        }
                                                        completeDelivery();
                                                        informScanDialog();
                                                    }


                                                }
                                            }

                                        }
                                    };

                                    // The dropoff radius check works like the pickup one, with
                                    // false as its flag.
                                    if (!LocationChecker.Companion.isNotWithinRadius(
                                            mContext,
                                            settingsManager,
                                            DataSource.getInstance().getLastLocation(),
                                            mItems.get(position).dropOff.geoPoint,
                                            false,
                                            completeListener)) {
                                        completeListener.onClick(null);
                                    }

                                    break;

                            }
                        }
                    }catch(
                    Exception e)

                    {
                        Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                });
                // Status label and colours: PLACED reads "Not started yet" and STARTED reads
                // "Started", both in the started style. STARTED also shows the ready badge when
                // the admin status, with quotes removed, equals READY_TO_PICKUP ignoring case.
                if (delivery.status == Delivery.Status.PLACED) {
                    if (isLateStatus) {
                        holder.llUpdateStatus.setVisibility(View.VISIBLE);
                    }
                    holder.tvStatus.setText(getResources().getString(R.string.Not_started_yet));
                    holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_started_new));
                    holder.tvStatus.setTextColor(getResources().getColor(R.color.order_started_text));
                }

                else if (delivery.status == Delivery.Status.STARTED) {
                    if(delivery.orderStatusAdmin!=null && !delivery.orderStatusAdmin.isEmpty() && delivery.orderStatusAdmin.replace("\"", "").equalsIgnoreCase(Constant.READY_TO_PICKUP))
                    {
                        holder.llReady.setVisibility(View.VISIBLE);
                        holder.ivReady.setImageResource(R.drawable.ic_checkmark);
                        holder.tvReady.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.llReady.setVisibility(View.GONE);
                    }
                if (isLateStatus) {
                    holder.llUpdateStatus.setVisibility(View.VISIBLE);
                }
                holder.tvStatus.setText(getResources().getString(R.string.Started));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_started_new));
                holder.tvStatus.setTextColor(getResources().getColor(R.color.order_started_text));
            }
            else if (delivery.status == Delivery.Status.PICKED_UP) {
                if (isLateStatus) {
                    holder.llUpdateStatus.setVisibility(View.VISIBLE);
                }

                // Picked-up cards offer "Mark as On the way" and show the "Picked up" label.
                holder.tvNextStatus.setText(getString(R.string.Mark_as)+" "+getResources().getString(R.string.On_the_way));
                holder.llUpdateStatus.setBackground(getResources().getDrawable(R.drawable.bg_button_pickup));
                holder.tvStatus.setText(getResources().getString(R.string.Picked_up));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_pick_up_new));
                holder.tvStatus.setTextColor(getResources().getColor(R.color.order_pick_up_text));
            }
            else {
                if (isLateStatus) {
                    holder.llUpdateStatus.setVisibility(View.VISIBLE);
                }

                // Any other status gets the arrived card, labelled "On the way". It offers "Mark
                // as Complete" with a tick when proof of delivery is on, and "Mark as Done"
                // otherwise.
                if (sharedpreferences.contains("switch_delivery_proof") && sharedpreferences.getString("switch_delivery_proof", "").equals("1")) {
                    holder.tvNextStatus.setText(getString(R.string.Mark_as)+" "+getResources().getString(R.string.Complete));
                    holder.llUpdateStatus.setBackground(getResources().getDrawable(R.drawable.bg_button_arrived));
                    holder.ivTick.setVisibility(View.VISIBLE);
                } else {
                    holder.tvNextStatus.setText(getString(R.string.Mark_as)+" "+getResources().getString(R.string.Done));

                    holder.llUpdateStatus.setBackground(getResources().getDrawable(R.drawable.bg_button_arrived));
                    holder.ivTick.setVisibility(View.GONE);
                }
                holder.tvStatus.setText(getResources().getString(R.string.On_the_way));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.order_status_on_the_way_new));
                holder.tvStatus.setTextColor(getResources().getColor(R.color.order_on_the_way_text_new));

            }
        }

                /**
                 * Returns true, after a toast, when the driver holds a non-null offline status
                 * change for this id. Callers then stop, so a delivery is not changed again before
                 * that change syncs.
                 */
                private boolean shouldAllowToChange(long id) {

                    HashMap<Long, StatusData> hashMap = mDataSource.getDriver().getOfflineChangedDeliveries();

                    if (hashMap.containsKey(id)) {
                        if (hashMap.get(id) != null) {
                            Toast.makeText(mContext, "Please wait. Offline data needs to sync first.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }

                    return false;

                }

                /**
                 * Returns the offline status recorded for the item when one is present and
                 * non-null, and otherwise the item's own status.
                 */
                private Delivery.Status checkOfflineItemStatus(Delivery item) {
                    HashMap<Long, StatusData> hashMap = mDataSource.getDriver().getOfflineChangedDeliveries();
                    if (hashMap.containsKey(item.id)) {
                        if (hashMap.get(item.id) != null)
                            return hashMap.get(item.id).getStatus();
                    }

                    return item.status;
                }

                /**
                 * Ids are positions, so the same delivery at a new position counts as a different
                 * item.
                 */
                @Override
                public long getItemId(int position) {
                    return position;
                }


                    @Override
                    public void onClick(View v) {
                    }

    }

    /**
     * Cash confirmation showing the symbol and item_order_total_amount, which the caller must set
     * first. Confirm submits COMPLETED, which only hides the progress bar. It then finishes
     * directly when switch_delivery_proof is "0" and opens the proof choice for any other value,
     * including when the key is missing. Cancel leaves the delivery unchanged.
     */
    public void cashDialog(Context mContext,final DeliveryApplication application, OrderListAdapter orderListAdapter){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.activity_cash_dialog_new);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button btn_confirm = mDialog.findViewById(R.id.btn_confirm);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        TextView tv_amount = mDialog.findViewById(R.id.tv_amount);
        TextView tv_cash_order = mDialog.findViewById(R.id.tv_cash_order);

        String currencySym = "";

        if (sharedpreferences.contains("currency_symbol")) {
            currencySym = sharedpreferences.getString("currency_symbol", "");// get the saved symbol
        }

        tv_cash_order.setText(getString(R.string.Cash_Order)+" "+currencySym);
        tv_amount.setText(item_order_total_amount);

        btn_confirm.setOnClickListener(view -> {

            orderListAdapter.submitDeliveryStatusChangeRequest(Delivery.Status.COMPLETED);

            if (sharedpreferences.contains("switch_delivery_proof")
                    && sharedpreferences.getString("switch_delivery_proof", "").equals("0")) {

                orderListAdapter.completeDelivery();
                informScanDialog();
            } else {

                try {
                    openPodDialog(mContext, orderListAdapter);

                } catch (Exception ignored) {

                }
            }

            mDialog.dismiss();
        });

        btn_cancel.setOnClickListener(view -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }


    /**
     * Bottom dialog to dial the pickup or the customer, or to text the customer. ACTION_DIAL only
     * opens the dialer with the number filled in, and texting opens an SMS composer with an empty
     * body.
     */
    public void callDialog(Context mContext, String customerNumber, String pickUpNumber){

        final Dialog mDialog = new Dialog(mContext,R.style.anim_dialogue);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialogue_call);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ConstraintLayout cl_call_customer = mDialog.findViewById(R.id.cl_call_customer);
        ConstraintLayout cl_call_pickup = mDialog.findViewById(R.id.cl_call_pickup);
        ConstraintLayout cl_text_customer = mDialog.findViewById(R.id.cl_text_customer);
        ConstraintLayout cl_cancel = mDialog.findViewById(R.id.cl_cancel);

        TextView tv_customer_number = mDialog.findViewById(R.id.tv_customer_number);
        TextView tv_pickup_number= mDialog.findViewById(R.id.tv_pickup_number);
        TextView tv_text_customer_number= mDialog.findViewById(R.id.tv_text_customer_number);

        // customerNumber fills the customer call row, the text row and the SMS target.
        tv_customer_number.setText(customerNumber);
        tv_text_customer_number.setText(customerNumber);
        tv_pickup_number.setText(pickUpNumber);

        cl_call_pickup.setOnClickListener(v -> {

            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", pickUpNumber, null));
            startActivity(callIntent);
            mDialog.dismiss();
        });

        cl_call_customer.setOnClickListener(v -> {

            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", customerNumber, null));
            startActivity(callIntent);
            mDialog.dismiss();
        });

        cl_text_customer.setOnClickListener(view -> {

            Uri uri = Uri.parse("smsto:" + customerNumber);

            Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
            shareIntent.putExtra("sms_body", "");
            startActivity(shareIntent);
            overridePendingTransition(0,0);
            mDialog.dismiss();
        });

        cl_cancel.setOnClickListener(v -> {
            mDialog.dismiss();

        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Bottom dialog to navigate to the pickup or the customer. The app is the first of
     * waze_status, yandex_status and gis_status whose value is "1", or else the default maps app.
     * address_status "1" sends the encoded address instead of coordinates for the waze_status app
     * and the default. A missing app leads to its store page, or to a toast for the default.
     */
    public void navigateDialog(Context context, Location cus_loc, Location res_loc) {

        final Dialog mDialog = new Dialog(context, R.style.anim_dialogue);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialogue_navigation);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ConstraintLayout cl_navigation_to_customer = mDialog.findViewById(R.id.cl_navigation_to_customer);
        ConstraintLayout cl_navigate_to_pick_up = mDialog.findViewById(R.id.cl_navigate_to_pick_up);
        ConstraintLayout cl_cancel = mDialog.findViewById(R.id.cl_cancel);

        cl_navigate_to_pick_up.setOnClickListener(view -> {

            LatLng res = new LatLng(res_loc.geoPoint.latitude, res_loc.geoPoint.longitude);

            if (sharedpreferences.contains("waze_status") &&
                    sharedpreferences.getString("waze_status", "").equals("1")) {
                 String uri;
                try {
                    if(sharedpreferences.getString("address_status", "").equals("1")) {
                        uri = "waze://?q=" + Uri.encode(res_loc.address) + "&navigate=yes";
                    } else {
                        uri = "waze://?q=" + res.latitude + "," + res.longitude + "&navigate=yes";
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    overridePendingTransition(0,0);
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                }
            } else if (sharedpreferences.contains("yandex_status") &&
                    sharedpreferences.getString("yandex_status", "").equals("1")) {

                // This app is checked with queryIntentActivities before launch and gets the target
                // as the lat_to and lon_to extras.
                Intent intentYandexMap = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP").setPackage("ru.yandex.yandexnavi");
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intentYandexMap, 0);
                boolean isIntentSafe = activities.size() > 0;

                if (isIntentSafe) {
                    Log.d("yandex", "onClick: res_latitude :" + res.latitude);
                    Log.d("yandex", "onClick: res_longitude :" + res.longitude);
                    intentYandexMap.putExtra("lat_to", res.latitude);
                    intentYandexMap.putExtra("lon_to", res.longitude);
                    startActivity(intentYandexMap);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.yandex.yandexnavi")));
                }
            } else if (sharedpreferences.contains("gis_status") &&
                    sharedpreferences.getString("gis_status", "").equals("1")) {

                // This URL puts longitude before latitude.
                String request = String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s",
                        res.longitude, res.latitude);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(request));
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                boolean isIntentSafe = activities.size() > 0;

                if (isIntentSafe) {
                    startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
                    startActivity(marketIntent);
                }
            } else {
                Uri navigation;
                try {
                    if(sharedpreferences.getString("address_status", "").equals("1")) {
                        navigation = Uri.parse("google.navigation:q=" + Uri.encode(res_loc.address));
                    } else {
                        navigation = Uri.parse("google.navigation:q=" + res.latitude + "," + res.longitude);
                    }
                    Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                    // Restricting the package means only the default maps app can answer; without
                    // it, ActivityNotFoundException leads to the toast.
                    navigationIntent.setPackage("com.google.android.apps.maps");
                    startActivity(navigationIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, getString(R.string.There_are_no_map_application_install), Toast.LENGTH_SHORT).show();
                }
            }

            mDialog.dismiss();
        });

        // Uses the same app choice as the pickup handler, applied to the customer's location.
        cl_navigation_to_customer.setOnClickListener(view -> {

            LatLng cus = new LatLng(cus_loc.geoPoint.latitude, cus_loc.geoPoint.longitude);


            if (sharedpreferences.contains("waze_status") &&
                    sharedpreferences.getString("waze_status", "").equals("1")) {
                String uri;
                try {
                    if(sharedpreferences.getString("address_status", "").equals("1")) {
                        uri = "waze://?q=" + Uri.encode(cus_loc.address) + "&navigate=yes";
                    } else {
                        uri = "waze://?q=" + cus.latitude + "," + cus.longitude + "&navigate=yes";
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    overridePendingTransition(0,0);
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                }
            } else if (sharedpreferences.contains("yandex_status") &&
                    sharedpreferences.getString("yandex_status", "").equals("1")) {

                Intent intentYandexMap = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP").setPackage("ru.yandex.yandexnavi");

                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intentYandexMap, 0);
                boolean isIntentSafe = activities.size() > 0;

                if (isIntentSafe) {
                    intentYandexMap.putExtra("lat_to", cus.latitude);
                    intentYandexMap.putExtra("lon_to", cus.longitude);
                    startActivity(intentYandexMap);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.yandex.yandexnavi")));
                }

            } else if (sharedpreferences.contains("gis_status") &&
                    sharedpreferences.getString("gis_status", "").equals("1")) {

                String request = String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s",
                        cus.longitude, cus.latitude);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(request));

                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                boolean isIntentSafe = activities.size() > 0;

                if (isIntentSafe) {
                    startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
                    startActivity(marketIntent);
                }
            } else {
                Uri navigation;
                try {
                    if (sharedpreferences.getString("address_status", "").equals("1")) {
                        navigation = Uri.parse("google.navigation:q=" + Uri.encode(cus_loc.address));
                    } else {
                        navigation = Uri.parse("google.navigation:q=" + cus.latitude + "," + cus.longitude);
                    }
                    Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                    navigationIntent.setPackage("com.google.android.apps.maps");
                    startActivity(navigationIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, getString(R.string.There_are_no_map_application_install), Toast.LENGTH_SHORT).show();
                }
            }

            mDialog.dismiss();
        });

        cl_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }


    /**
     * Confirms going offline. The confirm button ends the shift on the server with the stored
     * shift_id and passes any reply to endShiftSuccess.
     */
    public void offlineDialog(Context mContext){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button button_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button button_get_offline = mDialog.findViewById(R.id.btn_get_offline);
        button_get_offline.setBackground(getDrawable(R.drawable.bg_button_red));

        button_get_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    mDialog.dismiss();
                    pb.setVisibility(View.VISIBLE);
                    DeliveryApplication application = (DeliveryApplication) getApplication();
                    application.getService()
                            .endShift(sharedpreferences.getString("shift_id", ""))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(DeliveryListActivity.this) {
                                @Override
                                public void onNext(StandardResponse response) {
                                    pb.setVisibility(View.GONE);
                                    endShiftSuccess(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    pb.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        button_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Both service result events on the bus trigger a list refresh.
     */
    @Subscribe
    public void onIntentServiceResult(IntentServiceResult serviceResult) {
        refreshList();
    }

    @Subscribe
    public void onAutoAcceptResult(IntentServiceResultAutoAccept serviceResult) {
        refreshList();
    }

    public void openCamera()
    {
        Toast.makeText(mContext, "Trying to open camera. But camera not found", Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns true only if fine location is already granted. Otherwise it requests it with code 1
     * and returns false, so callers skip the step and the user must tap again after granting.
     */
    public boolean checkLocationPermission(Context context) {

        boolean granted = false;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        } else {
            granted = true;
        }

        return granted;

    }

    /**
     * Back closes an open start drawer and restores its pending badge; otherwise it asks whether
     * to exit.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            imMenu.setImageResource(R.drawable.menu_icon);
            mDrawer.closeDrawer(Gravity.START);
            if(mDataSource.getDriver().getPendingItems().size()>0) {
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_orders_number.setText(
                        "("+ mDataSource.getDriver().getPendingItems().size() +")");
            }
        }
        else
            exitAppDialog(mContext);
    }

    /**
     * Cleans up the POD image cache, the connectivity listeners and the chat connection.
     */
    @Override
    public void onDestroy() {
        clearPodCache();

        if (mInternetAvailabilityChecker != null){
            mInternetAvailabilityChecker.removeAllInternetConnectivityChangeListeners();
        }

        ChatHelper.disconnect();
        super.onDestroy();

    }

    /**
     * Reuses the offline dialog layout, with the driver's name put in front of the exit question.
     * "Yes" disconnects chat and uses finishAffinity to close this activity and the ones below it
     * in the task with the same affinity.
     */
    public void exitAppDialog(Context mContext){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button button_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button button_get_offline = mDialog.findViewById(R.id.btn_get_offline);
        String name ="";
        if (mDataSource != null && mDataSource.getDriver() != null
                && mDataSource.getDriver().name != null)
        {
            name= mDataSource.getDriver().name;
        }


        tv_msg.setText(name +getResources().getString(R.string.are_your_sure_you_want_to_exit));
        button_get_offline.setText(getString(R.string.Yes));
        button_cancel.setText(getString(R.string.No));

        button_get_offline.setOnClickListener(view -> {

            ChatHelper.disconnect();
            finishAffinity();
        });

        button_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Reuses the offline layout to confirm notifying customers. A reply shows its message, or
     * "Success!", in informDialog, whose OK refreshes the list.
     */
    public void confirmationNotifyCustomerDialog(Context mContext){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button button_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button button_get_offline = mDialog.findViewById(R.id.btn_get_offline);

        tv_msg.setText(getString(R.string.Do_you_want_to_Notify_customers));
        button_get_offline.setText(getString(R.string.Yes));
        button_cancel.setText(getString(R.string.Cancel));

        button_get_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    DeliveryService mService = ((DeliveryApplication) getApplication()).getService();
                    pb.setVisibility(View.VISIBLE);
                    getWindow().setFlags(
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    mService.notifyCustomer()

                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(DeliveryListActivity.this) {

                                @Override
                                public void onNext(StandardResponse response) {

                                    mDialog.dismiss();
                                    pb.setVisibility(View.GONE);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    if (response.message != null) {

                                        informDialog(mContext, response.message);
                                    }
                                    else
                                    {
                                        informDialog(mContext, "Success!");
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {

                                    super.onError(e);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    if (pb != null) {
                                        pb.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(DeliveryListActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                                }
                            });

                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        button_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Confirms route optimisation. With routing off and every open order picked up, the current
     * location is sent as lat and lng, or as empty strings when unknown; otherwise the plain
     * optimise call is used.
     */
    public void confirmationOptimizedRouteDialog(Context mContext){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button button_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button button_get_offline = mDialog.findViewById(R.id.btn_get_offline);

        tv_msg.setText(getString(R.string.Do_you_want_to_Optimize_route));
        button_get_offline.setText(getString(R.string.Yes));
        button_cancel.setText(getString(R.string.Cancel));

        button_get_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    mDialog.dismiss();
                    RouteService mService = ((DeliveryApplication) getApplication()).getRouteService();
                    pb.setVisibility(View.VISIBLE);
                    getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    boolean routing = sharedpreferences.getBoolean("routing",false);
                    boolean allPickedUp = checkIfAllOrderPickedUp(false);

                    Observable<StandardResponse> observable;

                    if (!routing && allPickedUp){

                        JsonObject jsonObject = new JsonObject();
                        if (mDataSource != null && mDataSource.getLastLocation() != null){
                            jsonObject.addProperty("lat", mDataSource.getLastLocation().latitude);
                            jsonObject.addProperty("lng", mDataSource.getLastLocation().longitude);
                        }else {
                            jsonObject.addProperty("lat", "");
                            jsonObject.addProperty("lng", "");
                        }

                        observable = mService.optimiseRouteWithLocation(jsonObject);
                    }else {
                        observable = mService.optimiseRoute();
                    }

                    observable

                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(DeliveryListActivity.this) {

                                @Override
                                public void onNext(StandardResponse response) {

                                    mDialog.dismiss();
                                    pb.setVisibility(View.GONE);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    try {
                                        // Success sets route_optimized and records the delivery
                                        // count as optimized_number; setItems clears the flag once
                                        // a delivery is STARTED.
                                        if (response.isSuccessful())
                                        {
                                            FunctionsNew.setBooleanPrefData("route_optimized", true, DeliveryListActivity.this);

                                            int deliveriesCount = mDataSource.getDriver().getDeliveries().size();

                                            FunctionsNew.setPrefIntData("optimized_number", deliveriesCount, DeliveryListActivity.this);
                                        }

                                        // The text shown is message first, then response, then a
                                        // generic error for a failure; a success with neither
                                        // shows nothing.
                                        if (response.message != null && !response.message.isEmpty()) {
                                            informDialog(mContext, response.message);
                                        } else if (response.response != null && !response.response.isEmpty()) {
                                            informDialog(mContext, response.response);
                                        } else if (!response.isSuccessful()){
                                            informDialog(mContext,getString(R.string.something_went_wrong));
                                        }

                                    }catch (Exception e){

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    super.onError(e);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    if (pb != null) {
                                        pb.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(DeliveryListActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                                }
                            });

                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        button_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Confirms picking up all orders with a single call; the reply is shown the same way as in the
     * notify flow.
     */
    public void confirmationPickUpAllOrdersDialog(Context mContext){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button button_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button button_get_offline = mDialog.findViewById(R.id.btn_get_offline);

        tv_msg.setText(getString(R.string.Do_you_want_to_Pick_up_all_orders));
        button_get_offline.setText(getString(R.string.Yes));
        button_cancel.setText(getString(R.string.Cancel));

        button_get_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    DeliveryService mService = ((DeliveryApplication) getApplication()).getService();
                    pb.setVisibility(View.VISIBLE);
                    getWindow().setFlags(
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    mService.pickUpOrder()

                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(DeliveryListActivity.this) {

                                @Override
                                public void onNext(StandardResponse response) {

                                    mDialog.dismiss();
                                    pb.setVisibility(View.GONE);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    if (response.message != null) {

                                        informDialog(mContext, response.message);
                                    }
                                    else
                                    {
                                        informDialog(mContext, "Success!");
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {

                                    super.onError(e);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    if (pb != null) {
                                        pb.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(DeliveryListActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                                }
                            });

                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        button_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }



    /**
     * One-button message dialog. OK blocks touches behind the progress bar and refreshes the list,
     * and deliveryListSuccess lifts the block again.
     */
    public void informDialog(Context mContext, String content){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button button_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button button_get_offline = mDialog.findViewById(R.id.btn_get_offline);

        tv_msg.setText(content);
        button_get_offline.setText(getString(R.string.OK));
        button_cancel.setVisibility(View.GONE);

        button_get_offline.setOnClickListener(v -> {

            mDialog.dismiss();
            pb.setVisibility(View.VISIBLE);
            getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            refreshList();
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Completion confirmation, in which only code 1226 acts. Cash deliveries prepare the amount
     * and open cashDialog. Other deliveries remember the position and open the proof choice when
     * switch_delivery_proof is "1"; otherwise they clear orderValue, unless waitingOrderValue is
     * true, and finish directly.
     */
    public void changeStatusConfirmation(Context mContext, String content, Delivery.Status status, int flag, Delivery delivery, int position){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button btn_get_offline = mDialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        tv_msg.setText(content);

        btn_cancel.setText(getString(R.string.Cancel));
        btn_get_offline.setText(getString(R.string.OK));

        btn_get_offline.setOnClickListener(v -> {

            mDialog.dismiss();

            if (flag == 1226) {

                pb.setVisibility(View.GONE);
                if (delivery.paymentmethod.equalsIgnoreCase("CASH")) {

                    String currencySym = "";

                    if (sharedpreferences.contains("currency_symbol")) {
                        currencySym = sharedpreferences.getString("currency_symbol", "");// get the saved symbol
                    }

                    item_order_total_amount = delivery.orderAmount >= 0 ? currencySym + String.format("%.2f", delivery.orderAmount) : "N/A";

                    DeliveryApplication application = (DeliveryApplication) getApplication();

                    cashDialog(mContext, application, mAdapter);
                } else {
                    currentSelectedPosition = position;
                    Log.d("checkProof", "onTouch: " + sharedpreferences.getString("switch_delivery_proof", ""));

                    if (sharedpreferences.contains("switch_delivery_proof")
                            && sharedpreferences.getString("switch_delivery_proof", "").equals("1")) {

                        openPodDialog(mContext, mAdapter);
                    } else {

                        boolean orderV = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).getBoolean("waitingOrderValue", false);

                        if (!orderV) {
                            // Create an editor object
                            SharedPreferences.Editor editor = getSharedPreferences("orderPreference", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("orderValue", false);
                            editor.apply();
                        }
                        mAdapter.completeDelivery();
                        informScanDialog();
                    }
                }

            }

        });

        btn_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Item check before pickup; when offline it stops with a toast. Otherwise it loads the order
     * details: no items means it goes ahead at once, items are shown in a bottom sheet whose
     * confirm goes ahead, and a sheet that fails to open goes ahead anyway.
     */
    public void pickupItemsCheckDialog(Context mContext, long id, Delivery.Status status, int flag) {

        if (!Function.isNetworkAvailable(mContext)) {
            Toast.makeText(DeliveryListActivity.this, getResources().getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        pb.setVisibility(View.VISIBLE);
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        DeliveryApplication application = (DeliveryApplication) getApplication();
        application.getService().getOrderDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<OrderDetailResponse>(DeliveryListActivity.this) {
                    @Override
                    public void onNext(OrderDetailResponse response) {

                        pb.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        if (response.getOrderDetails().getOrderItems().isEmpty()){
                            orderUpdateStatusCall(status, flag);
                        }else {
                            try {
                                new MyBottomSheetFragment(mContext, response.getOrderDetails().getOrderItems(), view -> {
                                    orderUpdateStatusCall(status, flag);
                                }).show();
                            }catch (Exception e){
                                orderUpdateStatusCall(status, flag);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        if (pb != null) {
                            pb.setVisibility(View.GONE);
                        }

                        Toast.makeText(DeliveryListActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Action codes shared with changeStatusConfirmationDialog: 1223 sends the given status forward
     * with the progress bar, 1224 moves arrived back to picked up, and 1225 moves picked up back
     * to started. Any other code does nothing.
     */
    public void orderUpdateStatusCall(Delivery.Status status, int flag) {

        if (flag == 1223) {
            pb.setVisibility(View.VISIBLE);
            mAdapter.submitDeliveryStatusChangeRequest(status);

        } else if (flag == 1224) {

            mAdapter.submitDeliveryStatusBack();
        } else if (flag == 1225) {

            mAdapter.submitDeliveryStatusBackToAccepted();
        }
    }

    /**
     * Reuses the offline layout as an OK/Cancel confirmation; OK runs the same code mapping as
     * orderUpdateStatusCall.
     */
    public void changeStatusConfirmationDialog(Context mContext, String content, Delivery.Status status,int flag){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button button_cancel = mDialog.findViewById(R.id.btn_cancel);
        Button button_get_offline = mDialog.findViewById(R.id.btn_get_offline);
        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        tv_msg.setText(content);
        button_cancel.setText(getString(R.string.Cancel));
        button_get_offline.setText(getString(R.string.OK));

        button_get_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDialog.dismiss();

                if (flag == 1223) {
                    pb.setVisibility(View.VISIBLE);
                    mAdapter.submitDeliveryStatusChangeRequest(status);

                } else if (flag == 1224) {
                    mAdapter.submitDeliveryStatusBack();
                } else if (flag == 1225) {
                    mAdapter.submitDeliveryStatusBackToAccepted();
                }

            }
        });

        button_cancel.setOnClickListener(v -> mDialog.dismiss());

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Three-stage review flow chosen by type. enjoying_app asks first: yes leads to yes_enjoying
     * and "not really" to not_really_enjoying. In yes_enjoying, OK marks the app as rated and
     * opens the store listing, while "no thanks" resets the completed count to 0. In
     * not_really_enjoying, OK opens a feedback email.
     */
    public void rattingReviewDialog(Context mContext, String message, final String type){

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_review_ratting);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button btn_ok_sure = mDialog.findViewById(R.id.btn_ok_sure);
        Button btn_no_thanks = mDialog.findViewById(R.id.btn_no_thanks);

        // Set on every stage so deliveryListSuccess does not open a second prompt; the final
        // choices reset it.
        Constant.IS_REVIEW_DIALOG_OPENED = true;

        tv_msg.setText(message);
        btn_ok_sure.setText(R.string.OK_sure);
        btn_no_thanks.setText(R.string.No_thanks);

        if (type.equals("enjoying_app")){
            btn_ok_sure.setText(R.string.Yes);
            btn_no_thanks.setText(R.string.Not_Really);
        }
        btn_ok_sure.setOnClickListener(v -> {

            try {
                // Are you enjoying this app?
                mDialog.dismiss();

                if(type.equalsIgnoreCase("enjoying_app")){
                    rattingReviewDialog(mContext,getString(R.string.How_about_a_rating_in_the_app_store_then), "yes_enjoying");
                } else if (type.equalsIgnoreCase("yes_enjoying")){

                    // How about a rating in the app store, then?
                    Constant.IS_REVIEW_DIALOG_OPENED = false;
                    FunctionsNew.setBooleanPrefData(Constant.ONCE_GIVEN_RATING,true,mContext);
                    launchMarket();

                    if (analytics != null)
                    {analytics.playMarket();
                    }
                } else if (type.equalsIgnoreCase("not_really_enjoying")){

                    // Would you mind giving us some feedback?
                    Constant.IS_REVIEW_DIALOG_OPENED = false;
                    String version = "";
                    // The subject carries the app name, the SDK level and versionName-versionCode.
                    // A failed package lookup is caught and shown as a toast.
                    version = getPackageManager().getPackageInfo(getPackageName(),0).versionName+"-"+
                            getPackageManager().getPackageInfo(getPackageName(),0).versionCode;

                    String model = Build.MODEL;
                    int sdkv=Build.VERSION.SDK_INT;
                    String appName=getString(R.string.Velsalor_Drive);

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: "+appName+" <Android-"+sdkv+"> <v"+version+">");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Sent From Android Phone Model "+model);
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                    if (analytics != null){
                        analytics.feedback();
                    }
                }
            }catch (Exception e){
                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        btn_no_thanks.setOnClickListener(v -> {

            mDialog.dismiss();
            if(type.equalsIgnoreCase("enjoying_app")){
                rattingReviewDialog(mContext,
                        getString(R.string.Would_you_mind_giving_us_some_feedback),
                        "not_really_enjoying");

            } else if (type.equalsIgnoreCase("yes_enjoying")) {
                FunctionsNew.setPrefIntData(Constant.COMPLETED_ORDER_COUNT,0,mContext);
                Constant.IS_REVIEW_DIALOG_OPENED = false;

            } else if (type.equalsIgnoreCase("not_really_enjoying")) {
                Constant.IS_REVIEW_DIALOG_OPENED = false;

            }

        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        if (analytics != null)
        {analytics.ratingDialogAppeared();
        }
    }

    /**
     * Opens this app's store listing; without a store app, a toast is shown.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Route options. The optimise row is dimmed and disabled when routing is on and the server
     * setting hides optimisation. With routing off, optimising first requires every open order to
     * be picked up.
     */
    public void routeOptionsDialog(Context mContext){

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_route_options);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LinearLayout ll_pick_up_all_orders = dialog.findViewById(R.id.ll_pick_up_all_orders);
        LinearLayout ll_optimize_route = dialog.findViewById(R.id.ll_optimize_route);
        LinearLayout ll_notify_customers = dialog.findViewById(R.id.ll_notify_customers);
        LinearLayout ll_call_support = dialog.findViewById(R.id.ll_call_support);
        TextView tv_close = dialog.findViewById(R.id.tv_close);

        SettingsManager settingsManager = new SettingsManager(this);

        boolean routing = sharedpreferences.getBoolean("routing",false);

        if(routing && !settingsManager.getShowRouteOptimization()) {
            ll_optimize_route.setEnabled(false);
            ll_optimize_route.setAlpha(0.5f);
        } else {
            ll_optimize_route.setEnabled(true);
            ll_optimize_route.setAlpha(1f);
        }

        tv_close.setOnClickListener(v -> dialog.dismiss());

        ll_optimize_route.setOnClickListener(v -> {

            dialog.dismiss();

            if (routing){
                confirmationOptimizedRouteDialog(mContext);
            }else {
                if (checkIfAllOrderPickedUp(true)) confirmationOptimizedRouteDialog(mContext);
            }
        });

        ll_pick_up_all_orders.setOnClickListener(v -> {

            dialog.dismiss();

            confirmationPickUpAllOrdersDialog(mContext);
        });

        ll_notify_customers.setOnClickListener(v -> {

            dialog.dismiss();

            confirmationNotifyCustomerDialog(mContext);
        });

        // Dialing only fills the dialer, yet CALL_PHONE is still requested first with code 2. Once
        // granted, it dials the stored dispatcher number, or a fixed fallback number when none or
        // an empty one is stored.
        ll_call_support.setOnClickListener(v -> {

            if(ActivityCompat.checkSelfPermission(DeliveryListActivity.this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(DeliveryListActivity.this, new String[]{Manifest.permission.CALL_PHONE},REQUEST_PERMISSION_PHONE_STATE);

            }else{
                String call_support;

                if(sharedpreferences.contains("dispatcher_support_number"))
                {
                    call_support = sharedpreferences.getString("dispatcher_support_number", "");// get the saved phone number

                    if(!call_support.equals("")){
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", call_support, null));
                        startActivity(callIntent);
                    }
                    else {
                        call_support = "15550100000";
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", call_support, null));
                        startActivity(callIntent);
                    }
                }
                else {
                    call_support = "15550100000";
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", call_support, null));
                    startActivity(callIntent);
                }

            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * True only when there is at least one delivery and every non-completed one is PICKED_UP,
     * compared by name. The first other status returns false and shows an info dialog when show is
     * true. Picked up plus completed gives true; picked up plus arrived gives false.
     */
    private Boolean checkIfAllOrderPickedUp(boolean show) {

        if (mDataSource == null || mDataSource.getDriver() == null ||
                mDataSource.getDriver().getDeliveries().size() <= 0){

            return false;
        }

        List<Delivery> list = mDataSource.getDriver().getDeliveries();
        String puTitle = Delivery.Status.PICKED_UP.toString();

        for (int i=0; i<list.size(); i++){
            if (mDataSource.getDriver().getDeliveries().get(i).status == Delivery.Status.COMPLETED){
                continue;
            }

            if (!puTitle.equals(mDataSource.getDriver().getDeliveries().get(i).status.toString())){
                if (show){
                    FunctionsNew.showInfoDialog(mContext,getString(R.string.For_route_optimization_all_orders_must_be_picked_up));
                }
                return false;
            }

        }

        return true;
    }

}
