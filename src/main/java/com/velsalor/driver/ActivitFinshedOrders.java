/*
 * Shows the driver's completed deliveries for today and yesterday in a two-tab list, inside a side
 * drawer that opens the other driver screens and shows badges for current and pending order
 * counts. onCreate builds the action bar, drawer and list. It then either deals with pending items
 * or calls refreshList, which fetches completed deliveries and passes them to deliveryListSuccess.
 * That method rebuilds both lists, updates the driver's stored copies and shows the selected tab
 * through OrderListAdapter. While the screen is resumed, a broadcast receiver updates the badges
 * and a repeating timer checks the shift and may end it through endShiftSuccess; between onStart
 * and onStop the event bus delivers delivery-list, pending-item and service-result events. Pending
 * orders are accepted or rejected through showPendingItemDialog or PendingDialogListener, and both
 * end in handlePendingItem.
 */
package com.velsalor.driver;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.DeliveryListUpdateEvent;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.fcm.MessagingService;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.service.CompletedResponse;
import com.velsalor.driver.service.DeliveryData;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.ShiftResponse;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.CounterBroadCastReceiver;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.util.GPSTracker;
import com.velsalor.driver.widget.AlertDialogFragment;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivitFinshedOrders extends MyBaseActivity implements SwipeRefreshLayout.OnRefreshListener, MessagingService.OnFCMMessageArrived {
    /**
     * Public name constant. The row click in OrderListAdapter passes the same text as a literal in
     * the action_came_from extra rather than reading this field.
     */
    public static final String className = "ActivityFinishedOrders";
    /**
     * Bundle key under which onSaveInstanceState stores mPendingItemId and onCreate reads it back,
     * so a recreated screen acts on the same pending delivery.
     */
    private static final String STATE_PENDING_ITEM = "state_pending_item";
    /**
     * Fragment tag that onCreate looks up after recreation, so it can attach a fresh
     * PendingDialogListener to a pending-item dialog that survived.
     */
    private static final String DIALOG_PENDING_ITEM_NEW = "dialog_pending_item";
    public static Delivery mDelivery;
    /**
     * Chosen tab: 1 for today, 2 for yesterday. Because it is static it outlives this activity, so
     * deliveryListSuccess in a new instance reopens the last chosen tab. onCreate still paints
     * Today as selected first, and the first fetch repaints if the stored value is 2.
     */
    static int selected = 1;
    private static final String TAG = "Orders";
    /**
     * Fragment tag for an end-shift dialog; after recreation onCreate attaches a new
     * EndShiftDialogListener to it, because listeners do not survive with the fragment.
     */
    private static final String DIALOG_END_SHIFT = "dialog_end_shift";
    /**
     * Static shared data source, assigned in onCreate from DataSource.getInstance(). It supplies
     * the driver's deliveries and pending items and the event bus that onStart and onStop register
     * on.
     */
    public static DataSource mDataSource;
    SwipeRefreshLayout mRefreshView;
    View mEmptyView;
    public DeliveryService mService;
    public ProgressBar picProgress;
    public Button but_current_orders, but_completed_orders, current_orders_number, pending_orders_number;
    public Button but_waiting_orders, but_profile, but_setting, but_end_shift, but_performance, but_language;
    public TextView today, yesterday;
    public int late_time = 45;
    public int flag = 0;
    public SharedPreferences sharedpreferences;
    Context mContext = this;
    /**
     * Name of the private preferences file. The keys read here are user_email, shift_id,
     * auto_accept_status, dispatcher_support_number, phone_number and currency_symbol.
     */
    public final String MyPREFERENCES = "MyPrefs";
    /**
     * mylist is the list the adapter was last given. It points at mylistToday or mylistYesterday,
     * and deliveryListSuccess replaces both with new lists on each successful fetch. Until that
     * first fetch both are empty, so tapping a tab empties the list even though onCreate filled
     * the adapter from the driver's stored today list.
     */
    List<Delivery> mylist = new ArrayList<>();
    List<Delivery> mylistYesterday = new ArrayList<>();
    List<Delivery> mylistToday = new ArrayList<>();
    TextView menu_name, menu_email;
    ImageView pro_pic;
    RelativeLayout relativeLayout_profile;
    /**
     * Repeating 30-second task, created in onResume only when the network is available. It is
     * cancelled in onStop and when the shift ends.
     */
    Timer myTimer;
    /**
     * filter, receiver, handler, looper and handlerThread are all rebuilt on each onResume. The
     * receiver's callbacks run on handlerThread, and onPause unregisters the receiver and quits
     * that looper.
     */
    IntentFilter filter;
    BroadcastReceiver receiver;
    Handler handler;
    Looper looper;
    HandlerThread handlerThread;
    /**
     * Request code matched in onRequestPermissionsResult before a phone call is placed.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 2;
    private OrderListAdapter mAdapter;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout layoutAccountActivity;
    private NavigationView nvDrawer;
    /**
     * Id of the pending delivery last passed to showPendingItemDialog. It is saved across
     * recreation so a restored PendingDialogListener targets the same delivery.
     */
    private long mPendingItemId;
    /**
     * Read from the launching intent's "orderValue" extra, false when absent. When true,
     * maybeShowPendingAlert and the first block of pendingItemsUpdate do not route pending items
     * to showPendingItemDialog.
     */
    private boolean orderValue;
    ImageView imMenu;
    ConstraintLayout clCompleteOrder;
    ConstraintLayout clCurrentOrder;
    ConstraintLayout clWaitingOrder;
    ConstraintLayout clProfile;
    ConstraintLayout clDisplay;
    TextView pending_order_main;
    ConstraintLayout clPerformance;
    ConstraintLayout clSettings;
    ConstraintLayout clContactSupport;
    ConstraintLayout clLanguage;
    ConstraintLayout clLogout;
    ConstraintLayout clMenuProPic;
    TextView tvUserName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the drawer callbacks, maybeShowPendingAlert and the badge code
        // below all read this static field.
        mDataSource = DataSource.getInstance();
        // Marks a shift as begun. The profile row click, the timer's shift-id check and
        // ShiftSuccess read this static mode, and both shift teardown paths set it back to 0.
        LoginSignupActivity.begin_shift_mode = 1;
        this.sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        orderValue = getIntent().getBooleanExtra("orderValue", false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = getLayoutInflater();
        // The custom action bar view holds the menu button and the pending badge
        // pending_order_main. It is inflated here, before setContentView, and the badge is looked
        // up from this view, not from the activity layout.
        View mCustomView = mInflater.inflate(R.layout.my_action_bar, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.textView_actionbar_title);
        mTitleTextView.setText(getResources().getString(R.string.Completed_Orders));
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        imMenu = mCustomView.findViewById(R.id.btn_slide);
        // The menu button toggles the drawer directly. While the drawer is open the icon becomes a
        // back arrow and the action bar badge is hidden. On close the badge comes back only when
        // the driver has pending items, for example 3 items shows "3"; with none it stays hidden.
        imMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                    imMenu.setImageResource(R.drawable.menu_icon);
                    if (mDataSource.getDriver().getPendingItems().size() > 0) {
                        pending_order_main.setVisibility(View.VISIBLE);
                        pending_order_main.setText("" + mDataSource.getDriver().getPendingItems().size());
                    }

                } else {
                    mDrawer.openDrawer(Gravity.START);
                    imMenu.setImageResource(R.drawable.ic_back_arrow);
                    pending_order_main.setVisibility(View.GONE);
                }
            }
        });
        getSupportActionBar().setCustomView(mCustomView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Must run before findAllViews and the findViewById calls below, which look up views in
        // this layout and would otherwise get null.
        setContentView(R.layout.activity_finished_list);
        findAllViews();
        mDrawer = findViewById(R.id.drawer_layout);
        nvDrawer = findViewById(R.id.nvView);
        layoutAccountActivity = findViewById(R.id.layout_activity_finished_orders);
        // Repeats the menu button's icon and badge handling for drawer gestures, so opening by
        // swipe or by button leaves the same state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.Velsalor_Drive, R.string.Velsalor_Drive) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                imMenu.setImageResource(R.drawable.menu_icon);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                if (mDataSource.getDriver().getPendingItems().size() > 0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_order_main.setText("" + mDataSource.getDriver().getPendingItems().size());
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                pending_order_main.setVisibility(View.GONE);
            }

            // Moves the main layout along with the drawer through
            // FunctionsNew.setCustomTranslationX. The drawer is then brought to the front and laid
            // out again, so it stays drawn above the shifted content.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                FunctionsNew.setCustomTranslationX(drawerView, slideOffset, layoutAccountActivity, mContext);
                mDrawer.bringChildToFront(drawerView);
                mDrawer.requestLayout();
            }
        };
        mDrawer.setDrawerListener(mDrawerToggle);

        AccountManager.get(this);
        pro_pic = findViewById(R.id.imageView_menu_propic);
        but_current_orders = findViewById(R.id.button_menu_currentorders);
        but_completed_orders = findViewById(R.id.button_menu_completedorders);
        menu_name = findViewById(R.id.textView_menu_name);
        menu_email = findViewById(R.id.textView_menu_email);
        but_waiting_orders = findViewById(R.id.button_menu_waitingorders);
        but_profile = findViewById(R.id.button_menu_profile);
        but_language = findViewById(R.id.button_menu_language);
        but_performance = findViewById(R.id.button_menu_performance);
        but_setting = findViewById(R.id.button_menu_setting);
        but_end_shift = findViewById(R.id.button_menu_endshift);
        relativeLayout_profile = findViewById(R.id.relative_profile);
        current_orders_number = findViewById(R.id.button_current_orders_number);
        pending_orders_number = findViewById(R.id.button_pending_orders_number);
        pending_order_main = mCustomView.findViewById(R.id.button_pending_orders_number_main);
        clCurrentOrder = findViewById(R.id.clCurrentOrder);
        clCompleteOrder = findViewById(R.id.clCompleteOrder);
        clWaitingOrder = findViewById(R.id.clWaitingOrder);
        clProfile = findViewById(R.id.clProfile);
        clPerformance = findViewById(R.id.clPerformance);
        clSettings = findViewById(R.id.clSettings);
        clContactSupport = findViewById(R.id.clContactSupport);
        clLanguage = findViewById(R.id.clLanguage);
        clDisplay = findViewById(R.id.clDisplay);
        clLogout = findViewById(R.id.clLogout);
        clMenuProPic = findViewById(R.id.cl_menu_pro_pic);
        tvUserName = findViewById(R.id.tv_user_name);


        // The drawer header shows the saved email, or blank when none is stored.
        if (sharedpreferences.contains("user_email")) {
            menu_email.setText(sharedpreferences.getString("user_email", ""));
        } else {
            menu_email.setText("");
        }
        // Falls back to an empty name when there is no data source, no driver or no driver name.
        String name = "";
        if (!(mDataSource == null || mDataSource.getDriver() == null)) {
            if (mDataSource.getDriver().name != null)
                name = mDataSource.getDriver().name;
        }
        menu_name.setText(name);
        // With a stored profile path, the image view is shown and Glide loads the path with
        // ic_user as a placeholder. Otherwise the initials box is used, as long as the driver has
        // a non-blank name.
        String profileImageUrl = FunctionsNew.getPrefData("user_profile_path", mContext);
        if ((profileImageUrl != null) && !(profileImageUrl.equals(""))) {
            clMenuProPic.setVisibility(View.GONE);
            pro_pic.setVisibility(View.VISIBLE);
            pro_pic.setImageURI(Uri.parse(FunctionsNew.getPrefData("user_profile_path", mContext)));
            Glide.with(this)
                    .load(profileImageUrl)
                    .placeholder(R.drawable.ic_user)
                    .into(pro_pic);
        } else {
            // Initials rule, after trimming and splitting on runs of whitespace. One letter shows
            // that letter, "m" gives "M". One longer word shows its first two letters, "maria"
            // gives "MA". Two or more words take the first letters of the first two, "Ana de
            // Souza" gives "AD". Without a driver or with a blank name neither view is changed.
            if (!(mDataSource == null || mDataSource.getDriver() == null)) {
                if (mDataSource.getDriver().name != null && !mDataSource.getDriver().name.trim().isEmpty()) {
                    pro_pic.setVisibility(View.GONE);
                    clMenuProPic.setVisibility(View.VISIBLE);
                    String input = mDataSource.getDriver().name.trim();
                    String[] words = input.split("\\s+");
                    if (words.length == 1) {
                        if (!words[0].trim().isEmpty() && words[0].trim().length() == 1) {
                            tvUserName.setText(words[0].toUpperCase(Locale.ROOT));
                        } else if (!words[0].trim().isEmpty() && words[0].trim().length() > 1) {
                            tvUserName.setText(words[0].substring(0, 2).toUpperCase(Locale.ROOT));
                        }
                    } else {
                        String first = words[0].trim() != null && words[0].trim().length() > 0 ? words[0].trim().substring(0, 1).toUpperCase(Locale.ROOT) : "";
                        String last = words[1].trim() != null && words[1].trim().length() > 0 ? words[1].trim().substring(0, 1).toUpperCase(Locale.ROOT) : "";
                        String initials = first + last;
                        tvUserName.setText(initials);
                    }
                }
            }
        }

        // The Display row is only made visible when this flag is true; otherwise it keeps the
        // visibility set in the layout.
        if (YDelegate.IS_THEME_SELECTION_ENABLE) {
            clDisplay.setVisibility(View.VISIBLE);
        }

        // With mode 0 the profile header opens AccountActivity and keeps this screen. With mode 1
        // it opens AccountActivityProfile and finishes this one. Since onCreate sets mode 1, the
        // second branch applies unless something resets the mode.
        relativeLayout_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSignupActivity.begin_shift_mode == 0) {
                    Intent accountIntent = new Intent(mContext, AccountActivity.class);
                    startActivity(accountIntent);
                } else if (LoginSignupActivity.begin_shift_mode == 1) {
                    Intent accountProfileIntent = new Intent(mContext, AccountActivityProfile.class);
                    startActivity(accountProfileIntent);
                    finish();
                }
            }
        });

        // Rows that open another top-level screen finish this activity, so screens do not pile up
        // on the back stack. The Display row below is the exception and keeps this screen.
        clCurrentOrder.setOnClickListener(v -> {
            Intent deliveryListIntent = new Intent(mContext, DeliveryListActivity.class).putExtra("firsTime", false);
            startActivity(deliveryListIntent);
            finish();
        });


        // Setting up the messages row and its chat availability is left to ChatHelper, with the
        // preferences and drawer passed in.
        ChatHelper.checkForChatEnablity(this, getApplication(), sharedpreferences, findViewById(R.id.clMessages), mDrawer);

        clWaitingOrder.setOnClickListener(v -> {
            Intent pendingOrdersIntent = new Intent(mContext, ActivityPendingOrders.class);
            startActivity(pendingOrdersIntent);
            finish();
        });

        // Logout opens the offline dialog only when there is a network connection, since going
        // offline ends the shift through a network call; otherwise it only shows a toast.
        clLogout.setOnClickListener(v -> {
            boolean isNetworkAvailable = Function.isNetworkAvailable(ActivitFinshedOrders.this);
            if (isNetworkAvailable) {
                offlineDialog(mContext);
            } else {
                Toast.makeText(ActivitFinshedOrders.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        clSettings.setOnClickListener(v -> {
            Intent settingsIntent = new Intent(mContext, ActivitySettingsNew.class);
            startActivity(settingsIntent);
            finish();
        });

        // Does nothing when no dispatcher support number has been saved.
        clContactSupport.setOnClickListener(v -> {
            if (sharedpreferences
                    .contains("dispatcher_support_number")) {
                String dispatchercontact = sharedpreferences.getString(
                        "dispatcher_support_number", "");
                FunctionsNew.callDispatcherDialog(mContext, dispatchercontact);
            }
        });

        clProfile.setOnClickListener(v -> {
            Intent profileIntent = new Intent(mContext, ActivityProfile.class);
            startActivity(profileIntent);
            finish();
        });
        clLanguage.setOnClickListener(v -> {
            Intent languageIntent = new Intent(mContext, LanguageChooseActivity.class);
            startActivity(languageIntent);
            finish();
        });
        clPerformance.setOnClickListener(v -> {
            Intent performanceIntent = new Intent(mContext, ActivityPerformance.class);
            startActivity(performanceIntent);
            finish();
        });
        // This row points at the current screen, so it only closes the drawer and resets the icon.
        // overridePendingTransition(0, 0) suppresses any transition animation.
        clCompleteOrder.setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            imMenu.setImageResource(R.drawable.menu_icon);
            overridePendingTransition(0, 0);
        });
        clDisplay.setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            Intent appearanceIntent = new Intent(mContext, AppearanceSettingsActivity.class);
            startActivity(appearanceIntent);
        });

        mRefreshView = findViewById(R.id.refresh);
        mEmptyView = findViewById(R.id.empty_view);
        mService = ((DeliveryApplication) getApplication()).getService();
        getSupportActionBar().setSubtitle(R.string.Delivery);
        // The adapter switches mRefreshView and mEmptyView on every setItems call, so the list and
        // the empty state are never shown together.
        mAdapter = new OrderListAdapter(this, mRefreshView, mEmptyView);
        // A pull gesture calls onRefresh, which reloads through refreshList. The spinner stops in
        // deliveryListSuccess, in the fetch's onError, in deliveryListUpdate or on a tab click.
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setColorSchemeResources(R.color.brand_color,
                R.color.brand_color_dark, R.color.brand_color_accent);
        RecyclerView list = findViewById(R.id.order_list);
        list.setClickable(true);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.setAdapter(mAdapter);

        // After recreation, dialog fragments come back without their listeners, so the listeners
        // are attached again here. mPendingItemId is restored first so the pending listener
        // targets the same delivery. If no pending dialog survived, maybeShowPendingAlert runs
        // again.
        if (savedInstanceState != null) {
            // Check the pending item dialog fragment.
            AlertDialogFragment fragment;
            fragment = (AlertDialogFragment) getFragmentManager().findFragmentByTag(DIALOG_END_SHIFT);
            if (fragment != null) {
                fragment.setOnActionClickListener(new EndShiftDialogListener());
            }
            mPendingItemId = savedInstanceState.getLong(STATE_PENDING_ITEM);
            fragment = (AlertDialogFragment) getFragmentManager().findFragmentByTag(DIALOG_PENDING_ITEM_NEW);
            if (fragment != null) {
                fragment.setOnActionClickListener(new PendingDialogListener(mPendingItemId));
            } else {
                maybeShowPendingAlert();
            }
        } else if (!maybeShowPendingAlert()) {
            refreshList();
        } else {
            ((DeliveryApplication) getApplication()).checkPendingDeliveries();
        }

        // The current-orders badge shows "(n)" and is hidden at zero. The same count is broadcast
        // through CounterBroadCastReceiver, and the receiver registered in onResume also updates
        // these badges.
        List<Delivery> deliveryList = new ArrayList<>();
        if (mDataSource.getDriver() != null) {
            deliveryList = mDataSource.getDriver().getDeliveries();
        }
        if (deliveryList.size() > 0) {
            current_orders_number.setVisibility(View.VISIBLE);
            current_orders_number.setText("(" + deliveryList.size() + ")");
        } else {
            current_orders_number.setVisibility(View.GONE);
        }
        CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder(this, deliveryList.size());
        // update pending orders
        List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
        if (pendingItems.size() > 0) {
            pending_order_main.setVisibility(View.VISIBLE);
            pending_orders_number.setVisibility(View.VISIBLE);
            pending_order_main.setText(String.valueOf(pendingItems.size()));
            pending_orders_number.setText("(" + pendingItems.size() + ")");

        } else {
            pending_order_main.setVisibility(View.GONE);
            pending_orders_number.setVisibility(View.GONE);
        }
        // Today is always painted as selected here, whatever the static selected holds;
        // deliveryListSuccess repaints the tabs from selected once data arrives.
        today.setBackgroundResource(R.drawable.bg_p_tab_selected);
        yesterday.setBackground(null);

        today.setTextColor(getResources().getColor(R.color.colorBlack));
        yesterday.setTextColor(getResources().getColor(R.color.text_color));

        // Labels come from the driver's stored lists, such as "Today (4)", or from the zero
        // strings when a list is null. The adapter is filled from the stored today list so rows
        // appear before the fetch returns.
        if (mDataSource.getDriver().getfinishedordersToday() != null) {
            today.setText(getResources().getString(R.string.Today)
                    + " (" + mDataSource.getDriver().getfinishedordersToday().size() + ")");
            mAdapter.setItems(mDataSource.getDriver().getfinishedordersToday());

        } else {
            today.setText(getResources().getString(R.string.Today_0));
        }

        if (mDataSource.getDriver().getfinishedordersYesterday() != null) {
            yesterday.setText(getResources().getString(R.string.Yesterday)
                    + " (" + mDataSource.getDriver().getfinishedordersYesterday().size() + ")");
        } else {
            yesterday.setText(getResources().getString(R.string.Yesterday_0));
        }

        // Each tab records its choice in selected, so later fetches keep that tab. It shows the
        // list from the last fetch and stops any refresh spinner.
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                today.setBackgroundResource(R.drawable.bg_p_tab_selected);
                yesterday.setBackground(null);
                today.setTextColor(getResources().getColor(R.color.colorBlack));
                yesterday.setTextColor(getResources().getColor(R.color.text_color));
                selected = 1;
                mylist = mylistToday;
                mAdapter.setItems(mylist);
                mRefreshView.setRefreshing(false);
            }
        });
        yesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                yesterday.setBackgroundResource(R.drawable.bg_p_tab_selected);
                today.setBackground(null);
                yesterday.setTextColor(getResources().getColor(R.color.colorBlack));
                today.setTextColor(getResources().getColor(R.color.text_color));
                selected = 2;
                mylist = mylistYesterday;
                mAdapter.setItems(mylist);
                mRefreshView.setRefreshing(false);
            }
        });
    }

    /**
     * Looks up the tab labels and the progress bar; it must run after setContentView.
     */
    private void findAllViews() {
        today = findViewById(R.id.Button_today);
        yesterday = findViewById(R.id.Button_yesterday);
        picProgress = findViewById(R.id.progressBar_account);
    }

    /**
     * Handles the shift-id reply requested by the timer. On success the id is stored as text under
     * shift_id, which every endShift call reads. On failure the shift is treated as over and torn
     * down like endShiftSuccess, but shift_id is not cleared, notifications are not cancelled and
     * FuseLocationUpdatesService.stop() is not called. The app then restarts at AccountActivity in
     * a cleared task.
     */
    private void ShiftSuccess(ShiftResponse response) {
        if (response.isSuccessful()) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("shift_id", response.shiftId + "");
            editor.apply();
        } else {
            LoginSignupActivity.begin_shift_mode = 0;
            // myTimer is non-null here because this method is only reached from the timer's own
            // callback.
            myTimer.cancel();
            mDataSource.getDriver().setfinishedorders();
            LocationUpdateEvent.setEnableDemoMode(false);
            // Deleting the stored shift and stopping the location service sit in their own try, so
            // a failure there does not skip the flag resets and the restart that follow.
            try {
                Storage.getInstance().deleteSHIFT(getApplicationContext());
                stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoginSignupActivity.flag_demomode = 0;
            LoginSignupActivity.flag_latlong = 0;
            ((DeliveryApplication) getApplication()).updateShiftStatus(false);
            startActivity(new Intent(ActivitFinshedOrders.this, AccountActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Unregistering from the event bus can throw when the screen is not registered, so the
     * exception is ignored. The timer is cancelled and purged so no more ticks run on a stopped
     * screen.
     */
    @Override
    public void onStop() {
        try {
            mDataSource.eventBus.unregister(this);
        } catch (Exception e) {
        }
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
        super.onStop();
    }

    /**
     * Returns true whenever the driver has any pending items, whether or not anything was routed.
     * Only with exactly one pending item and orderValue false is it passed to
     * showPendingItemDialog. For example, two pending items return true and route nothing. No data
     * source or no driver returns false.
     */
    private boolean maybeShowPendingAlert() {
        if ((mDataSource == null || mDataSource.getDriver() == null)) {
            return false;
        }
        List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
        if (!pendingItems.isEmpty()) {
            if (pendingItems.size() == 1 && !orderValue) {
                showPendingItemDialog(pendingItems.get(0));
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        // Subscribe to event bus
        try {
            mDataSource.eventBus.register(this);
        } catch (Exception e) {
            startActivity(new Intent(this, ActivitFinshedOrders.class));
        }
        super.onStart();
    }

    /**
     * FCM callback. It is active only while resumed, because onResume installs this activity as
     * MessagingService.onFCMMessageArrived and onPause clears it. Each message reloads the
     * completed list and rechecks pending deliveries.
     */
    @Override
    public void onEventArrived(String message) {
        refreshList();
        ((DeliveryApplication) getApplication()).checkPendingDeliveries();
    }

    @Override
    protected void onResume() {
        // A new background thread is started on each resume to receive broadcasts; onPause quits
        // its looper, so every resume needs a fresh one.
        handlerThread = new HandlerThread("ht");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper);
        filter = new IntentFilter(CounterBroadCastReceiver.ACTION_LOCATION_BROADCAST);
        // The broadcast carries a "pending" count, 0 when missing, and a "type". Type "pending"
        // updates both pending badges and any other type updates the current-orders badge; a count
        // of 0 hides them. For example count 4 with type "pending" gives "4" in the action bar and
        // "(4)" in the drawer. Views are touched only on the UI thread through runOnUiThread.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActivitFinshedOrders.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int count = intent.getIntExtra("pending", 0);
                        String type = intent.getStringExtra("type");
                        Log.d("broadCast", "onReceive: " + count);
                        if (count == 0) {
                            if (type.equals("pending")) {
                                pending_order_main.setVisibility(View.GONE);
                                pending_orders_number.setVisibility(View.GONE);
                            } else {
                                current_orders_number.setVisibility(View.GONE);
                            }
                        } else {
                            if (type.equals("pending")) {
                                pending_order_main.setVisibility(View.VISIBLE);
                                pending_orders_number.setVisibility(View.VISIBLE);
                                pending_order_main.setText(count + "");
                                pending_orders_number.setText("(" + count + ")");
                            } else {
                                current_orders_number.setVisibility(View.VISIBLE);
                                current_orders_number.setText("(" + count + ")");
                            }
                        }

                    }
                });
            }
        };
        // The handler argument makes onReceive run on handlerThread instead of the main thread.
        this.registerReceiver(receiver, filter, null, handler);
        MessagingService.onFCMMessageArrived = this;
        super.onResume();
        // Without network there is no refresh and no timer, only a toast. With network the
        // progress bar is shown here and hidden by deliveryListSuccess or by the fetch's onError.
        boolean isNetworkAvailable = Function.isNetworkAvailable(ActivitFinshedOrders.this);
        if (isNetworkAvailable) {
            picProgress.setVisibility(View.VISIBLE);
            refreshList();
            if (!(mDataSource == null || mDataSource.getDriver() == null)
                    && mDataSource.getDriver().getPendingItems() != null
                    && mDataSource.getDriver().getPendingItems().size() > 0) {
                pending_order_main.setVisibility(View.VISIBLE);
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_order_main.setText(String.valueOf(mDataSource.getDriver().getPendingItems().size()));
                pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");
            } else {
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }

            // Every 30 seconds: sync the shift id, end shifts over eight hours and post a fallback location
            if (myTimer != null)
                myTimer.cancel();
            myTimer = new Timer();
            // The first run has no delay and later runs come every 30000 ms. A new Timer is
            // created on each resume that has network, in place of the one before. It is cancelled
            // in onStop and in both shift teardown paths.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread, so all of the work is
                    // posted to the UI thread.
                    ActivitFinshedOrders.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DeliveryApplication application = (DeliveryApplication) getApplication();
                                // The shift id is only asked for while a shift is marked as begun;
                                // the reply goes to ShiftSuccess.
                                if (LoginSignupActivity.begin_shift_mode == 1) {
                                    application.getService().getShiftId()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<ShiftResponse>(mContext) {
                                                @Override
                                                public void onNext(ShiftResponse response) {
                                                    ShiftSuccess(response);
                                                }
                                            });
                                }
                                // When DeliveryApplication reports the shift as running over eight
                                // hours at this moment, the shift is ended with the stored
                                // shift_id, or "" when none is stored, and the reply goes to
                                // endShiftSuccess.
                                Date now = Calendar.getInstance().getTime();
                                boolean isShiftOverEightHours = DeliveryApplication.isShiftOnMoreThanEightHours(now);
                                if (isShiftOverEightHours) {
                                    application.getService().endShift(sharedpreferences.getString("shift_id", ""))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<StandardResponse>(ActivitFinshedOrders.this) {
                                                @Override
                                                public void onNext(StandardResponse response) {
                                                    endShiftSuccess(response);
                                                }

                                                @Override
                                                public void onError(final Throwable e) {
                                                    super.onError(e);
                                                }
                                            });
                                }

                            } catch (final Exception e) {
                                // Error in network connection
                                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // When DeliveryApplication reports location as enabled nothing more
                            // happens. Otherwise GPSTracker is asked for a location. A null result
                            // or exactly (0, 0) counts as no fix and raises a toast, and a
                            // LocationUpdateEvent is posted in both cases, carrying (0, 0) when
                            // there is no fix.
                            if (DeliveryApplication.isLocationEnabled(mContext)) {

                            } else {
                                // get location from the GPS tracker
                                GPSTracker gps = new GPSTracker(getApplicationContext());
                                Location gpsLocation = gps.getLocation();
                                final LatLng latLng;
                                if (gpsLocation == null || (gpsLocation.getLatitude() == 0 && gpsLocation.getLongitude() == 0)) {
                                    // location not enabled, ask to enable location
                                    Toast.makeText(getApplicationContext(), getString(R.string.Please_turn_on_the_location), Toast.LENGTH_LONG).show();
                                    latLng = new LatLng(0, 0);
                                } else {
                                    latLng = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                                }
                                mDataSource.eventBus.post(new LocationUpdateEvent(latLng));
                            }
                        }
                    });
                }
            }, 0, 30000);
        } else {
            Toast.makeText(ActivitFinshedOrders.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onPause() {
        // Undoes onResume: clears the FCM hook, unregisters the receiver with errors ignored, and
        // quits the looper with quitSafely. Messages already due are still delivered before the
        // thread ends. The timer keeps running until onStop.
        MessagingService.onFCMMessageArrived = null;
        if (receiver != null) {
            try {
                this.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            if (looper != null) {
                looper.quitSafely();
            }
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending delivery id so onCreate can attach a PendingDialogListener for the
        // same delivery after recreation.
        outState.putLong(STATE_PENDING_ITEM, mPendingItemId);
    }

    /* Pull to refresh */
    @Override
    public void onRefresh() {
        refreshList();
    }

    /* Button refresh */
    public void onClickButtonRefresh(View v) {
        refreshList();
    }

    /**
     * First asks the application to check pending deliveries, then requests the completed list on
     * the io scheduler and handles the reply on the main thread. A reply goes to
     * deliveryListSuccess. An error goes through ResponseObserver's handling and then stops the
     * spinner and hides the progress bar. An exception while building the call is shown as a
     * toast.
     */
    public void refreshList() {
        try {
            DeliveryApplication application = (DeliveryApplication) getApplication();
            application.checkPendingDeliveries();
            application.getService().completedDeliveryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<CompletedResponse>(this) {
                        @Override
                        public void onNext(CompletedResponse response) {
                            deliveryListSuccess(response);
                        }

                        @Override
                        public void onError(final Throwable e) {
                            super.onError(e);
                            mRefreshView.setRefreshing(false);
                            picProgress.setVisibility(View.GONE);
                        }
                    });

        } catch (final Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the drawer, and the key event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mDrawer.openDrawer(Gravity.START);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after a permission request with code 2. When the first result is granted, it calls the
     * saved phone_number, or the built-in dispatcher number when none is saved. CALL_PHONE is
     * checked again before ACTION_CALL is started, and the method returns silently without it. A
     * denied or empty result shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        String sDispatcherPhoneNumber = "15550100000";

        if (requestCode == REQUEST_PERMISSION_PHONE_STATE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String uri;
                if (sharedpreferences.contains("phone_number")) {
                    uri = "tel:" + sharedpreferences.getString("phone_number", "");
                } else {
                    uri = "tel:" + sDispatcherPhoneNumber;
                }
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ActivityCompat.checkSelfPermission(ActivitFinshedOrders.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            } else {
                Toast.makeText(ActivitFinshedOrders.this, getString(R.string.Cant_call_without_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On success each DeliveryData is turned into a Delivery with toDelivery, for today and for
     * yesterday. The tab labels and the driver's stored lists are updated, then the list matching
     * selected is shown and the tabs repainted. For example 3 today and 5 yesterday give "Today
     * (3)" and "Yesterday (5)", and with selected 2 the adapter shows 5 rows. An unsuccessful
     * reply only shows the server's text.
     */
    private void deliveryListSuccess(CompletedResponse response) {
        if (response.isSuccessful()) {
            mylistToday = new ArrayList<>();
            for (DeliveryData data : response.completedDeliveriesToday) {
                Delivery delivery = data.toDelivery();
                mylistToday.add(delivery);
            }
            today.setText(getResources().getString(R.string.Today)
                    + " (" + mylistToday.size() + ")");
            mDataSource.getDriver().updateFinishedDeliveriesToday(mylistToday);

            mylistYesterday = new ArrayList<>();
            for (DeliveryData data : response.completedDeliveriesYesterday) {
                Delivery delivery = data.toDelivery();
                mylistYesterday.add(delivery);
            }
            yesterday.setText(getResources().getString(R.string.Yesterday)
                    + " (" + mylistYesterday.size() + ")");
            mDataSource.getDriver().updateFinishedDeliveriesYesterday(mylistYesterday);

            mylist = new ArrayList<>();
            if (selected == 1) {
                mylist = mylistToday;
                today.setBackgroundResource(R.drawable.bg_p_tab_selected);
                yesterday.setBackground(null);
                today.setTextColor(getResources().getColor(R.color.colorBlack));
                yesterday.setTextColor(getResources().getColor(R.color.text_color));
            } else {
                mylist = mylistYesterday;
                yesterday.setBackgroundResource(R.drawable.bg_p_tab_selected);
                today.setBackground(null);
                yesterday.setTextColor(getResources().getColor(R.color.colorBlack));
                today.setTextColor(getResources().getColor(R.color.text_color));
            }

            // Clears FLAG_NOT_TOUCHABLE so the window takes touches again if it was set before the
            // list is shown.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mAdapter.setItems(mylist);
            mRefreshView.setRefreshing(false);
            if (picProgress != null && picProgress.isShown())
                picProgress.setVisibility(View.GONE);
        } else {
            Toast.makeText(ActivitFinshedOrders.this, response.response,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the timer, EndShiftDialogListener and the offline dialog. On success the shift
     * state is reset: the static flags, the timer, finished orders, demo mode, the stored shift,
     * the location service, the application's shift status and shift_id. Then all notifications
     * are cancelled and the app restarts at AccountActivity in a cleared task, so no shift screens
     * stay behind. A failed reply only shows the server's text.
     */
    private void endShiftSuccess(StandardResponse response) {
        if (response.isSuccessful()) {
            try {
                LoginSignupActivity.begin_shift_mode = 0;
                if (myTimer != null)
                    myTimer.cancel();
                mDataSource.getDriver().setfinishedorders();
                LocationUpdateEvent.setEnableDemoMode(false);
                // Kept in its own try so a failure deleting the stored shift or stopping the
                // service does not skip the resets, notification cancel and restart below.
                try {
                    Storage.getInstance().deleteSHIFT(getApplicationContext());
                    stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginSignupActivity.flag_demomode = 0;
                LoginSignupActivity.flag_latlong = 0;
                ((DeliveryApplication) getApplication()).updateShiftStatus(false);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("shift_id", "");
                editor.apply();
                Toast.makeText(ActivitFinshedOrders.this, response.response,
                        Toast.LENGTH_SHORT).show();
                NotificationManager mNotificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancelAll();
                }
                FuseLocationUpdatesService.stop();
                startActivity(new Intent(ActivitFinshedOrders.this, AccountActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception e) {
                Toast.makeText(ActivitFinshedOrders.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ActivitFinshedOrders.this, response.response,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bus event for a changed delivery list. It updates only the current-orders badge, "(n)" or
     * hidden at zero, and stops the spinner; the completed list is not fetched again.
     */
    @Subscribe
    public void deliveryListUpdate(DeliveryListUpdateEvent event) {
        List<Delivery> deliveryList = mDataSource.getDriver().getDeliveries();
        if (deliveryList.size() > 0) {
            current_orders_number.setVisibility(View.VISIBLE);
            current_orders_number.setText("(" + deliveryList.size() + ")");
        } else {
            current_orders_number.setVisibility(View.GONE);
        }
        mRefreshView.setRefreshing(false);
    }


    /**
     * Records the delivery's id in mPendingItemId. Only when auto_accept_status is "1" and the
     * network is up does it accept the order at once, with the driver id as carrierId, and pass
     * the reply to handlePendingItem as an accept. With auto-accept off it does nothing more.
     */
    private void showPendingItemDialog(final Delivery pendingItem) {
        DeliveryApplication application = (DeliveryApplication) getApplication();
        mPendingItemId = pendingItem.id;
        if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
            boolean isNetworkAvailable = Function.isNetworkAvailable(ActivitFinshedOrders.this);
            if (isNetworkAvailable) {
                try {
                    ResponseObserver<StandardResponse> responseObserver = new ResponseObserver<StandardResponse>(ActivitFinshedOrders.this) {
                        @Override
                        public void onNext(final StandardResponse response) {
                            handlePendingItem(response, pendingItem.id, true);
                        }

                        @Override
                        public void onError(final Throwable e) {
                            super.onError(e);
                        }
                    };
                    // Resetting flag_popup to 0 lets pendingItemsUpdate route the next pending
                    // item again.
                    LoginSignupActivity.flag_popup = 0;
                    JSONObject requestObject = new JSONObject();
                    try {
                        requestObject.put("carrierId", mDataSource.getDriver().id);
                        BodyDataOrder bodyDataOrder = new BodyDataOrder();
                        // Integer.parseInt throws NumberFormatException when the driver id is not
                        // numeric. The inner catch prints it and no accept request is sent.
                        bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        application.getService().acceptOrder(mPendingItemId, bodyDataOrder)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(responseObserver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (final Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The delivery is read from the static PendingDeliveryItemEvent.delivery, not from the event
     * object. With flag_popup at 0 or 2, auto-accept off and orderValue false, the item goes to
     * showPendingItemDialog and flag_popup becomes 1. Later events then skip this block until an
     * accept or reject resets the flag to 0. With auto-accept on, only the block below accepts it.
     */
    @Subscribe
    public void pendingItemsUpdate(PendingDeliveryItemEvent event) {
        if ((LoginSignupActivity.flag_popup == 0 || LoginSignupActivity.flag_popup == 2)
                && !sharedpreferences.getString("auto_accept_status", "").equals("1")) {
            if (!orderValue) {
                if (PendingDeliveryItemEvent.delivery != null) {
                    showPendingItemDialog(PendingDeliveryItemEvent.delivery);
                    LoginSignupActivity.flag_popup = 1;
                }
            } else {
                Log.d("checkValuePending", "pendingItemsUpdate:order value ");
            }
        }
        // update arrived delivery
        if (PendingDeliveryItemEvent.delivery != null) {
            if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
                showPendingItemDialog(PendingDeliveryItemEvent.delivery);
            } else {
                // update pending orders
                List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
                if (pendingItems.size() > 0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_order_main.setText(String.valueOf(pendingItems.size()));
                    pending_orders_number.setText("(" + pendingItems.size() + ")");
                } else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }
            }
        }
    }

    /* Handle dialog actions */
    private class EndShiftDialogListener implements AlertDialogFragment.OnActionClickListener {
        @Override
        public void onActionClick(boolean positive) {
            if (positive) {
                try {
                    picProgress.setVisibility(View.VISIBLE);
                    DeliveryApplication application = (DeliveryApplication) getApplication();
                    application.getService().endShift(sharedpreferences.getString("shift_id", ""))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(ActivitFinshedOrders.this) {
                                @Override
                                public void onNext(StandardResponse response) {
                                    picProgress.setVisibility(View.GONE);
                                    endShiftSuccess(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    picProgress.setVisibility(View.GONE);
                                }
                            });
                } catch (final Exception e) {
                    Toast.makeText(ActivitFinshedOrders.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Holds the delivery id given when it was created, so a dialog restored after recreation
     * accepts or rejects the same delivery. Both answers reset flag_popup to 0 and send a body
     * carrying the driver id as carrierId. The reply goes to handlePendingItem with the answer.
     * Without network only a toast is shown.
     */
    private class PendingDialogListener implements AlertDialogFragment.OnActionClickListener {
        private final long mDeliveryId;

        PendingDialogListener(long deliveryId) {
            mDeliveryId = deliveryId;
        }

        @Override
        public void onActionClick(final boolean success) {
            boolean isNetworkAvailable = Function.isNetworkAvailable(ActivitFinshedOrders.this);
            if (isNetworkAvailable) {
                picProgress.setVisibility(View.VISIBLE);
                DeliveryApplication application = (DeliveryApplication) getApplication();
                ResponseObserver<StandardResponse> responseObserver = new ResponseObserver<StandardResponse>(ActivitFinshedOrders.this) {
                    @Override
                    public void onNext(final StandardResponse response) {
                        picProgress.setVisibility(View.GONE);
                        handlePendingItem(response, mDeliveryId, success);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        super.onError(e);
                        picProgress.setVisibility(View.GONE);
                    }
                };
                // accept order
                if (success) {
                    try {
                        // accept order
                        LoginSignupActivity.flag_popup = 0;
                        JSONObject requestObject = new JSONObject();
                        try {
                            requestObject.put("carrierId", mDataSource.getDriver().id);
                            BodyDataOrder bodyDataOrder = new BodyDataOrder();
                            bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                            application.getService().acceptOrder(mDeliveryId, bodyDataOrder)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(responseObserver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (final Exception e) {
                        Toast.makeText(ActivitFinshedOrders.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // reject order
                    try {
                        // reject order
                        LoginSignupActivity.flag_popup = 0;
                        JSONObject requestObject = new JSONObject();
                        try {
                            requestObject.put("carrierId", mDataSource.getDriver().id);
                            BodyDataOrder bodyDataOrder = new BodyDataOrder();
                            bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                            // Same body as the accept branch, sent to rejectOrder; a non-numeric
                            // driver id is caught by the inner catch and nothing is sent.
                            application.getService().rejectOrder(mDeliveryId, bodyDataOrder)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(responseObserver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (final Exception e) {
                        Toast.makeText(ActivitFinshedOrders.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(ActivitFinshedOrders.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only on a successful reply. The delivery is removed from the driver's pending list,
     * whether it was accepted or rejected. With items left, both badges show the new count, for
     * example 1 gives "1" and "(1)". With none left all notifications are cancelled,
     * FuseLocationUpdatesService.stop() is called and both badges are hidden.
     */
    private void handlePendingItem(StandardResponse response, long deliveryId, boolean accept) {
        if (response.isSuccessful()) {
            mDataSource.getDriver().removePendingItem(deliveryId);
            // update pending orders
            List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
            if (pendingItems.size() > 0) {
                pending_order_main.setVisibility(View.VISIBLE);
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_order_main.setText(String.valueOf(pendingItems.size()));
                pending_orders_number.setText("(" + pendingItems.size() + ")");

            } else {
                NotificationManager mNotificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancelAll();
                }
                FuseLocationUpdatesService.stop();
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one line of text to log.txt in the Myfolder folder at the external storage root,
     * creating the folder and file when they are absent. The writer is opened in append mode and
     * closed on each call. IO errors are only printed.
     */
    public void appendLog(String text) {
        File logFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Myfolder");
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        logFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Myfolder" + File.separator + "log.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            // BufferedWriter in append mode
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bus event: reloads the completed list and reports with a toast that an order's status
     * changed to arrived.
     */
    @Subscribe
    public void onIntentServiceResult(IntentServiceResult result) {
        refreshList();
        Toast.makeText(this, getString(R.string.Order_Status_Changed_to_Arrived), Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirmation dialog for going offline that back presses and outside taps cannot dismiss.
     * Going offline dismisses it first, shows the progress bar and ends the shift with the stored
     * shift_id; success goes to endShiftSuccess and the bar is hidden on reply or error. Cancel
     * only dismisses.
     */
    public void offlineDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offline);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnOffline = dialog.findViewById(R.id.btn_get_offline);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnOffline.setBackground(getDrawable(R.drawable.bg_button_red));
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    picProgress.setVisibility(View.VISIBLE);
                    DeliveryApplication application = (DeliveryApplication) getApplication();
                    application.getService().endShift(sharedpreferences.getString("shift_id", ""))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(ActivitFinshedOrders.this) {
                                @Override
                                public void onNext(StandardResponse response) {
                                    picProgress.setVisibility(View.GONE);
                                    endShiftSuccess(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    picProgress.setVisibility(View.GONE);
                                }
                            });
                } catch (final Exception e) {
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reuses the offline dialog's layout with its message set to the driver's name followed by the
     * exit question, and its buttons relabelled Yes and No. Yes disconnects chat and calls
     * finishAffinity, which closes this activity and those below it in the task. The shift is not
     * ended here.
     */
    public void exitAppDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offline);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMessage = dialog.findViewById(R.id.tv_msg);
        Button btnOffline = dialog.findViewById(R.id.btn_get_offline);
        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        String name = "";

        if (!(mDataSource == null || mDataSource.getDriver() == null)) {
            if (mDataSource.getDriver().name != null)
                name = mDataSource.getDriver().name;
        }
        tvMessage.setText(name + getResources().getString(R.string.are_your_sure_you_want_to_exit));
        btnOffline.setText(getString(R.string.Yes));
        btnCancel.setText(getString(R.string.No));
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatHelper.disconnect();
                finishAffinity();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * With the drawer open, back closes it, resets the icon and shows the drawer's pending count
     * when there are items. With it closed, back opens the exit dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            imMenu.setImageResource(R.drawable.menu_icon);
            mDrawer.closeDrawer(Gravity.START);
            if (mDataSource.getDriver().getPendingItems().size() > 0) {
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");
            }
        } else {
            exitAppDialog(mContext);
        }
    }

    /**
     * Adapter for the completed-order cards. It keeps its own item list, which setItems refills,
     * and all rows share one view type and one card layout.
     */
    private class OrderListAdapter extends RecyclerView.Adapter<OrderViewHolder> {
        private static final int VIEW_TYPE_COMPLETE = 1;
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final View mRefreshView;
        private final View mEmptyView;
        private final List<Delivery> mItems;

        /**
         * Constructor.
         *
         * @param context Context
         */
        public OrderListAdapter(final Context context, final View refreshView, final View emptyView) {
            super();
            mContext = context;
            mRefreshView = refreshView;
            mEmptyView = emptyView;
            mInflater = LayoutInflater.from(mContext);
            mItems = new ArrayList<>();
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list are not shown until the next call. An empty list shows the empty view and hides the
         * refresh view, and notifyDataSetChanged rebinds every row.
         */
        public void setItems(List<Delivery> items) {
            mItems.clear();
            mItems.addAll(items);
            final boolean isEmpty = mItems.isEmpty();
            mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            mRefreshView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            notifyDataSetChanged();
        }

        @Override
        public OrderViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = mInflater.inflate(R.layout.card_complete_arrived_new, parent, false);
            final OrderViewHolder viewHolder = new OrderViewHolder(view);
            view.setTag(viewHolder);
            return viewHolder;
        }

        /**
         * Binds the invoice number with a leading "#", the pickup name and address, and the
         * dropoff address. The dropoff name goes through FunctionsNew.getShortName and is only set
         * when it is not empty.
         */
        @Override
        public void onBindViewHolder(final OrderViewHolder holder, final int position) {
            final Delivery delivery = mItems.get(position);
            String currency = "";
            if (sharedpreferences.contains("currency_symbol"))
                currency = sharedpreferences.getString("currency_symbol", "");


            holder.orderNumber.setText("#" + delivery.invoiceNumber);
            holder.pickupName.setText(delivery.pickUp.name);
            holder.pickupAddress.setText(delivery.pickUp.address);
            if (!(delivery.dropOff.name.equals(""))) {
                String sShortName = FunctionsNew.getShortName(delivery.dropOff.name);
                holder.dropoffName.setText(sShortName);
            }
            holder.dropoffAddress.setText(delivery.dropOff.address);

            // The arrival time parts are joined as year:month:day hour:min:sec, parsed as
            // yyyy:MM:dd HH:mm:ss and turned from UTC into local time, then shown as hh:mm a.
            // Without an arrival time the field is hidden.
            if (delivery.arrivedTime != null) {
                String sDestinationTime = delivery.arrivedTime.year + ":" + delivery.arrivedTime.month + ":" + delivery.arrivedTime.day + " " + delivery.arrivedTime.hour + ":" + delivery.arrivedTime.min + ":" + delivery.arrivedTime.sec;
                String sNewDestinationTime = Function.utcToLocalDate(sDestinationTime, "hh:mm a", "yyyy:MM:dd HH:mm:ss");
                holder.tvDestinationTime.setText(sNewDestinationTime);
                holder.tvDestinationTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvDestinationTime.setVisibility(View.GONE);
            }

            // Pickup time and date both come from the expected delivery date joined with the
            // expected pickup time, parsed as yyyy-MM-dd HH:mm:ss and shown in local time as hh:mm
            // a and dd MMMM. Only the time view is hidden when either value is missing.
            if (delivery.expectedDeliveryDate != null && delivery.expectedPickUpTime != null) {
                String sDate = delivery.expectedDeliveryDate + ' ' + delivery.expectedPickUpTime;
                String pickUpTime = Function.utcToLocalDate(sDate, "hh:mm a", "yyyy-MM-dd HH:mm:ss");
                String pickUpDate = Function.utcToLocalDate(sDate, "dd MMMM", "yyyy-MM-dd HH:mm:ss");
                holder.tvPickUpTime.setText(pickUpTime);
                holder.tvPickUpDate.setText(pickUpDate);
                holder.tvPickUpTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvPickUpTime.setVisibility(View.GONE);
            }
            // on click listeners for delivery details
            holder.itemView.setOnClickListener(view -> {
                if (position < mItems.size() && mItems.get(position) != null) {
                    try {
                        startActivity(new Intent(mContext, OrderActivity.class).putExtra("action_came_from", "ActivityFinishedOrders").putExtra("delivery_id", delivery.id));
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemViewType(final int position) {
            // Always the same type, so every row is inflated from card_complete_arrived_new.
            return VIEW_TYPE_COMPLETE;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    /**
     * Holds the card's text views, looked up once when a card is inflated so binding does not
     * search the view tree again.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView orderNumber;
        public TextView order_Amount;
        public TextView pickupName;
        public TextView pickupAddress;
        public TextView dropoffName;
        public TextView dropoffAddress;
        public TextView tvStatus;
        public TextView tvPickUpTime;
        public TextView tvDestinationTime;
        public TextView tvPickUpDate;
        public TextView tvDestinationDate;

        public OrderViewHolder(final View itemView) {
            super(itemView);
            orderNumber = itemView
                    .findViewById(R.id.order_number);
            order_Amount = itemView.findViewById(R.id.order_Amount);
            pickupName = itemView.findViewById(R.id.order_pickup_name);
            pickupAddress = itemView
                    .findViewById(R.id.order_pickup_address);
            dropoffName = itemView.findViewById(R.id.order_dropoff_name);
            dropoffAddress = itemView
                    .findViewById(R.id.order_dropoff_address);
            tvStatus = itemView
                    .findViewById(R.id.tv_status);
            tvPickUpTime = itemView
                    .findViewById(R.id.tv_pick_up_time);
            tvDestinationTime = itemView
                    .findViewById(R.id.tv_destination_time);
            tvPickUpDate = itemView
                    .findViewById(R.id.tv_pick_up_date);
            tvDestinationDate = itemView
                    .findViewById(R.id.tv_destination_date);
        }
    }

}
