/*
 * Runs the settings screen. The screen lists notification, password, navigation, language and
 * dispatcher-number rows and the app version, and has a side drawer that launches the other
 * screens and shows pending and current delivery counts taken from the shared DataSource
 * singleton. The counts are kept current in three ways. Event-bus handlers are registered in
 * onStart and removed in onStop. A broadcast receiver runs on a background HandlerThread between
 * onResume and onPause. A 30-second timer started in onResume checks the shift on the server, ends
 * shifts longer than eight hours and posts a location event when location is off. Shift state
 * lives in static fields of LoginSignupActivity that other screens share. With begin_shift_mode 0
 * the order entries are hidden and the end-shift entry turns into a logout. Ending a shift resets
 * those fields, clears the saved shift id, stops the location service and restarts the app at
 * AccountActivity.
 */
package com.velsalor.driver;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.DeliveryListUpdateEvent;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.ShiftResponse;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.CounterBroadCastReceiver;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.util.GPSTracker;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActivitySettingsNew extends MyBaseActivity {
    /**
     * Drawer toggle in the custom action bar. Its icon switches between the menu icon and a back
     * arrow to match the drawer, and this is done in the click listener, the drawer callbacks, the
     * settings entry and onBackPressed.
     */
    ImageView imMenu;
    @BindView(R.id.ivAlarm)
    ImageView ivAlarm;
    @BindView(R.id.ivWaiting)
    ImageView ivWaiting;
    @BindView(R.id.ivCheck)
    ImageView ivCheck;
    /**
     * Spinner shown while refreshList or the end-shift request from offlineDialog is in flight. It
     * is hidden again in both onNext and onError, so a failed request does not leave it spinning.
     */
    @BindView(R.id.progressBar_account)
    public ProgressBar picProgress;
    TextView menu_name, menu_email;
    ImageView ivLogout;
    public DeliveryService mService;
    public Button but_current_orders, but_completed_orders;
    public Button  but_waiting_orders, but_profile, but_language, but_performance, but_setting, but_end_shift;
    public Button current_orders_number, pending_orders_number;
    RelativeLayout relativeLayout_profile;
    /**
     * A field initializer runs when the object is built, so this holds the activity itself. The
     * anonymous listeners use it wherever a Context is needed.
     */
    Context mContext = this;
    ImageView pro_pic;
    /**
     * Name of the private preference file opened in onCreate. Keys read in this class include
     * user_email, language, dispatcher_support_number, shift_id, auto_accept_status and
     * phone_number.
     */
    public final String MyPREFERENCES = "MyPrefs";
    /**
     * Bundle key under which onSaveInstanceState stores mPendingItemId.
     */
    private static final String STATE_PENDING_ITEM = "state_pending_item";
    /**
     * Request code compared in onRequestPermissionsResult; a grant under this code places a phone
     * call.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 2;
    public SharedPreferences sharedpreferences;
    /**
     * myTimer drives the 30-second poll. It is cancelled in onStop, on shift end and when the
     * shift lookup fails. onResume always builds a new one, because a cancelled java.util.Timer
     * cannot schedule tasks again.
     */
    Timer myTimer,counterTimer;
    /**
     * Static handle to the shared singleton, set in onCreate. It holds the driver, the driver's
     * pending and assigned deliveries, and the event bus this activity registers on.
     */
    public static DataSource mDataSource;
    private ConstraintLayout layoutAccountActivity;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Read from the 'orderValue' intent extra, default false. When true, pendingItemsUpdate skips
     * the popup branch for a new pending delivery.
     */
    private boolean orderValue;
    /**
     * Id of the last delivery handed to showPendingItemDialog and used as the path argument of
     * acceptOrder.
     */
    private long mPendingItemId;
    /**
     * Built anew in every onResume and unregistered in onPause, so at most one registration
     * belongs to each resumed period.
     */
    BroadcastReceiver receiver;
    /**
     * Pending-count badge in the custom action bar view, not in the content layout. It is hidden
     * while the drawer is open and shown again on close when items remain.
     */
    TextView pending_order_main;
    private final String TAG = "orders";
    IntentFilter filter;
    /**
     * Background thread, its Looper and a Handler on that Looper. They exist only so the
     * receiver's onReceive runs off the main thread. onResume creates all three each time, and
     * onPause quits the looper.
     */
    HandlerThread handlerThread;
    Looper looper;
    Handler handler;

    /**
     * Drawer rows. Each click handler either starts another screen, usually finishing this one, or
     * opens a confirmation dialog.
     */
    ConstraintLayout clCurrentOrder, clCompleteOrder, clWaitingOrder, clProfile, clPerformance, clSettings,
            clContactSupport, clLanguage, clLogout, clMenuProPic, clDisplay;
    TextView tvUserName;
    private boolean isEndDrawerOpen = false;

    /**
     * Builds the screen in a fixed order. It binds views, installs the custom action bar and
     * drawer toggle, fills the counters and profile header from DataSource and preferences,
     * applies the no-shift layout, then wires every drawer row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataSource = DataSource.getInstance();
        // Preferences must be loaded before initView, because initView reads the language and
        // dispatcher number from them on its first lines.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_settings_new);
        // ButterKnife fills the @BindView fields. It has to run after setContentView so the bound
        // ids exist in the inflated layout.
        ButterKnife.bind(this);
        initView();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Defaults to false when the starting intent has no such extra.
        orderValue=getIntent().getBooleanExtra("orderValue",false);
        // Hiding the default home icon and title leaves the whole bar to the custom view set
        // below.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = getLayoutInflater();

        // Inflated without a parent. The MATCH_PARENT LayoutParams passed to setCustomView give it
        // its size.
        View mCustomView = mInflater.inflate(R.layout.my_action_bar, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.textView_actionbar_title);
        mTitleTextView.setText(getResources().getString(R.string.Settings));
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        imMenu = mCustomView.findViewById(R.id.btn_slide);
        imMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mDrawer is assigned further down in onCreate, but this listener only runs on a
                // tap after onCreate has returned, so it is set by then.
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    imMenu.setImageResource(R.drawable.menu_icon);
                    mDrawer.closeDrawer(Gravity.START);
                } else {
                    // Opening switches to the back arrow and hides the action-bar badge.
                    // onDrawerClosed brings the badge back.
                    imMenu.setImageResource(R.drawable.ic_back_arrow);
                    mDrawer.openDrawer(Gravity.START);
                    pending_order_main.setVisibility(View.GONE);
                }
            }
        });
        getSupportActionBar().setCustomView(mCustomView, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The drawer and the content layout must be found before the toggle below is built, since
        // its slide callback moves layoutAccountActivity.
        mDrawer = findViewById(R.id.drawer_layout);
        layoutAccountActivity = findViewById(R.id.layout_activity_settings);

        // transfer ActionBar toggle action to NavigationDrawer
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawer,
                R.string.Velsalor_Drive,
                R.string.Velsalor_Drive
        ) {
            // Shows the action-bar badge again only during an active shift with at least one
            // pending item. For example, 3 pending items show '3'; with none the badge stays
            // hidden.
            public void onDrawerClosed(View view) {
                isEndDrawerOpen = false;
                imMenu.setImageResource(R.drawable.menu_icon);
                // Asks the framework to rebuild the options menu for the new drawer state.
                supportInvalidateOptionsMenu();
                if (LoginSignupActivity.begin_shift_mode == 1 && mDataSource.getDriver().getPendingItems().size() > 0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_order_main.setText("" + mDataSource.getDriver().getPendingItems().size());
                }
            }

            public void onDrawerOpened(View view) {
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                /* Calls onPrepareOptionsMenu() */
                supportInvalidateOptionsMenu();
                pending_order_main.setVisibility(View.GONE);
            }

            // slideOffset runs from 0 when closed to 1 when fully open. The drawer, the offset and
            // the content layout go to FunctionsNew.setCustomTranslationX. The drawer is then
            // raised above the content and a layout pass is requested so the moved views redraw on
            // every step of the slide.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);


                FunctionsNew.setCustomTranslationX(drawerView, slideOffset, layoutAccountActivity, mContext);
                mDrawer.bringChildToFront(drawerView);

                mDrawer.requestLayout();
            }
        };

        // Without this registration the overridden open, close and slide callbacks above would
        // never be called.
        mDrawer.setDrawerListener(mDrawerToggle);
        AccountManager.get(this);

        ivLogout = findViewById(R.id.ivLogout);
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
        // Looked up in mCustomView rather than the activity, because this badge belongs to the
        // action-bar layout.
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

        // Any exception while reading driver data is shown as a toast, so onCreate still goes on
        // to wire the rest of the screen.
        try{
            // handle the case when is no data available in the list
            if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().getPendingItems() != null) {

                // get the pending orders
                List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
                // Both pending badges appear only when begin_shift_mode is 1 and the list is not
                // empty. For example, 2 items give '2' in the bar and '(2)' in the drawer.
                if (LoginSignupActivity.begin_shift_mode == 1 && pendingItems.size() > 0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_order_main.setText(String.valueOf(pendingItems.size()));
                    pending_orders_number.setText("(" + String.valueOf(pendingItems.size()) + ")");
                } else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }

                // The current-order count comes from the assigned deliveries list. A size of zero
                // hides the counter instead of showing '(0)'.
                List<Delivery> deliveries = mDataSource.getDriver().getDeliveries();
                if (deliveries.size() > 0) {
                    current_orders_number.setVisibility(View.VISIBLE);
                    current_orders_number.setText("(" + String.valueOf(deliveries.size()) + ")");
                } else {
                    current_orders_number.setVisibility(View.GONE);
                }
            }else {
                // Reached when the singleton, the driver or the pending list is null. No counter
                // is changed in that case.
                Toast.makeText(mContext, "Driver or Pending Items Data not available", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        // With no shift (mode 0) the order rows and counters are hidden, and the end-shift entry
        // is relabelled Log Out with the logout icon. This matches the clLogout handler, which
        // opens logoutDialog in this mode. It runs after the block above, so it overrides any
        // badge shown there.
        if (LoginSignupActivity.begin_shift_mode == 0) {
            pending_order_main.setVisibility(View.GONE);
            pending_orders_number.setVisibility(View.GONE);
            current_orders_number.setVisibility(View.GONE);
            clCurrentOrder.setVisibility(View.GONE);
            clCompleteOrder.setVisibility(View.GONE);
            clWaitingOrder.setVisibility(View.GONE);
            but_end_shift.setText(R.string.Log_Out);
            ivLogout.setImageDrawable(getResources().getDrawable(R.drawable.ic_logout));
            pending_order_main.setVisibility(View.GONE);
        }

        // An absent user_email key leaves the header email blank.
        if (sharedpreferences.contains("user_email")) {
            menu_email.setText(sharedpreferences.getString("user_email", ""));
        } else {
            menu_email.setText("");
        }
       try{
           // Defaults to an empty name when the singleton, driver or name is null, so the header
           // never shows the text "null".
           String driverName = "";
           if(mDataSource!=null && mDataSource.getDriver()!=null && mDataSource.getDriver().name!=null) {
               driverName=mDataSource.getDriver().name;
           }
           menu_name.setText(driverName);
       }catch (Exception e) {
           Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
       }

        // A stored picture path takes priority. Only when it is null or empty are initials drawn
        // in clMenuProPic instead.
        String imagePath = FunctionsNew.getPrefData("user_profile_path", mContext);
        // set the profile picture if there is on
        if (imagePath != null && !imagePath.isEmpty()) {
            // get the user picture
            clMenuProPic.setVisibility(View.GONE);
            pro_pic.setVisibility(View.VISIBLE);
            // ic_user is shown while the image loads and stays if loading fails.
            Glide.with(this).load(imagePath).error(R.drawable.ic_user).placeholder(R.drawable.ic_user).into(pro_pic);
        } else //generate the user picture
        {
            if (mDataSource != null && mDataSource.getDriver() != null
                    && mDataSource.getDriver().name != null && !mDataSource.getDriver().name.trim().isEmpty()) {
                // Initials are drawn only for a name that is not blank after trimming; otherwise
                // neither view is changed here.
                pro_pic.setVisibility(View.GONE);
                clMenuProPic.setVisibility(View.VISIBLE);
                // The name is trimmed before splitting on runs of whitespace, so leading, trailing
                // or doubled spaces never produce empty parts.
                String[] firstLatterName = mDataSource.getDriver().name.trim().split("\\s+");
                // One word: a one-letter word such as 'x' gives 'X', and a longer word such as
                // 'abc' gives its first two letters, 'AB'.
                if (firstLatterName.length == 1) {
                    if (!(firstLatterName[0].trim().isEmpty()) && firstLatterName[0].trim().length() == 1) {
                        tvUserName.setText(firstLatterName[0].toUpperCase(Locale.ROOT));
                    } else if (!(firstLatterName[0].trim().isEmpty()) && firstLatterName[0].trim().length() > 1) {
                        tvUserName.setText((firstLatterName[0].substring(0, 2)).toUpperCase(Locale.ROOT));
                    }
                } else {
                    // Two or more words: the first letter of each of the first two words is used,
                    // so 'ab cd ef' gives 'AC' and later words are ignored.
                    String firstName = firstLatterName[0].trim() != null && firstLatterName[0].trim().length() > 0 ? (firstLatterName[0].trim().substring(0, 1)).toUpperCase(Locale.ROOT) : "";
                    String lastName = firstLatterName[1].trim() != null && firstLatterName[1].trim().length() > 0 ? (firstLatterName[1].trim().substring(0, 1)).toUpperCase(Locale.ROOT) : "";
                    tvUserName.setText(firstName + lastName);
                }
            }
        }

        // The Display row is made visible only when the theme-selection flag is on; otherwise it
        // keeps the visibility set in the layout.
        if(YDelegate.IS_THEME_SELECTION_ENABLE){
            clDisplay.setVisibility(View.VISIBLE);
        }

        // In mode 0 this restarts AccountActivity as a new task with the back stack cleared. In
        // mode 1 it opens AccountActivityProfile and finishes this screen. Any other mode value
        // does nothing.
        relativeLayout_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginSignupActivity.begin_shift_mode == 0) {
                    startActivity(new Intent(mContext, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else if (LoginSignupActivity.begin_shift_mode == 1) {
                    Intent intent = new Intent(mContext, AccountActivityProfile.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Opens the delivery list with the 'firsTime' extra set to false and finishes this screen,
        // so back does not return here.
        clCurrentOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DeliveryListActivity.class).putExtra("firsTime", false);
                startActivity(intent);
                finish();
            }
        });

        // Passes the messages row, the drawer and the preferences to
        // ChatHelper.checkForChatEnablity, which decides what the row does.
        ChatHelper.checkForChatEnablity(this,getApplication(),sharedpreferences,
                findViewById(R.id.clMessages),mDrawer);
        clCompleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivitFinshedOrders.class);
                startActivity(intent);
                finish();
            }
        });

        clWaitingOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityPendingOrders.class);
                startActivity(intent);
                finish();
            }
        });

        // In mode 0 this asks to log out. During a shift, going offline means an endShift request
        // to the server, so the dialog is offered only when the network is available; otherwise a
        // toast is shown.
        clLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginSignupActivity.begin_shift_mode == 0) {
                    logoutDialog(mContext);
                } else {

                    if (Function.isNetworkAvailable(ActivitySettingsNew.this)) {
                        offlineDialog(mContext);
                    } else {
                        Toast.makeText(ActivitySettingsNew.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // The settings entry points at this very screen, so it only closes the drawer and restores
        // the menu icon instead of starting a new activity.
        clSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imMenu.setImageResource(R.drawable.menu_icon);
                mDrawer.closeDrawer(Gravity.START);
                overridePendingTransition(0, 0);
            }
        });

        // Does nothing when no dispatcher number is stored. Otherwise
        // FunctionsNew.callDispatcherDialog gets the stored value.
        clContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedpreferences.contains("dispatcher_support_number")) {
                    String dispatcher_support_number = sharedpreferences.getString("dispatcher_support_number", "");
                    FunctionsNew.callDispatcherDialog(mContext, dispatcher_support_number);
                }
            }
        });

        // Like most drawer entries, it finishes this screen after starting the next one, so back
        // does not come back to settings.
        clProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityProfile.class);
                startActivity(intent);
                finish();
            }
        });

        clLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LanguageChooseActivity.class);
                startActivity(intent);
                finish();
            }
        });

        clPerformance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityPerformance.class);
                startActivity(intent);
                finish();
            }
        });

        // Unlike the other entries, this one keeps the settings screen alive under
        // AppearanceSettingsActivity after closing the drawer.
        clDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.closeDrawer(Gravity.START);
                startActivity(new Intent(mContext,AppearanceSettingsActivity.class));
            }
        });
        // Service handle from the application. The network calls in this class fetch the service
        // again through getApplication rather than using this field.
        mService = ((DeliveryApplication) getApplication()).getService();

    }

    TextView tvNotification, tvChangePassword, tvNavigationOption, tvLanguageValue, tvLanguage,
            tvDispatcherNumber,tvDispatcherNumberValue;

    /**
     * Wires the settings rows. It is called from onCreate after setContentView and after
     * sharedpreferences is assigned, because it reads both the views and the preferences.
     */
    private void initView(){
        tvNotification = findViewById(R.id.tvNotification);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        tvNavigationOption = findViewById(R.id.tvNavigationOption);
        tvLanguageValue = findViewById(R.id.tvLanguageValue);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvDispatcherNumber = findViewById(R.id.tvDispatcherNumber);
        tvDispatcherNumberValue = findViewById(R.id.tvDispatcherNumberValue);

        // Shows 'English' when no language has been saved.
        tvLanguageValue.setText(sharedpreferences.getString("language", "English"));
        // Without a stored dispatcher number the label keeps its layout text.
        if(sharedpreferences.contains("dispatcher_support_number")){
            tvDispatcherNumberValue.setText(sharedpreferences.getString("dispatcher_support_number", ""));
        }
        // The request code must match the check in onActivityResult, which writes the returned
        // number into the label.
        tvDispatcherNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, DispatcherNumberActivity.class);
                startActivityForResult(it, Constant.DISPATCH_NUMBER_EDIT);
            }
        });

        // Passes from=back to the language chooser. Unlike the drawer language entry, this one
        // does not finish the settings screen.
        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, LanguageChooseActivity.class);
                it.putExtra("from", "back");
                startActivity(it);
            }
        });
        tvNavigationOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, NavigationOptionActivity.class));
            }
        });
        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, NotificationActivity.class));
            }
        });
        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ChangePasswordActivity.class));
            }
        });
        // The label has the form 'v' + versionName + ' (' + versionCode + ')'. For example, name N
        // and code C give 'vN (C)'.
        tvVersionNumber = findViewById(R.id.tv_version_number);
        try {

            String versionNumber = "v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
            tvVersionNumber.setText(versionNumber);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
    }

    private TextView tvVersionNumber;
        /**
         * Stores the id of the last pending delivery sent for acceptance under STATE_PENDING_ITEM.
         */
        @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_PENDING_ITEM, mPendingItemId);
    }

    @Override
    protected void onStart() {
        // Register this class to receive bus events
        try{
            mDataSource.eventBus.register(this);
        }catch (Exception e){
            // If registration throws, a new instance of this screen is started and super.onStart
            // still runs.
            startActivity(new Intent(this, ActivitySettingsNew.class));
        }

        super.onStart();
    }

    /**
     * Each resume builds a fresh HandlerThread, looper, handler and receiver, because onPause
     * quits the previous looper and a looper that has quit cannot run again. It then refreshes the
     * badges and restarts the poll timer when online.
     */
    @Override
    protected void onResume() {

        handlerThread=new HandlerThread("ht");
        handlerThread.start();
        looper=handlerThread.getLooper();
        handler=new Handler(looper);
        filter=new IntentFilter(CounterBroadCastReceiver.ACTION_LOCATION_BROADCAST);
        // Broadcasts arrive on the background handler thread. The update is moved to the UI thread
        // because views may only be touched there.
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The 'pending' extra holds the count and defaults to 0 when missing. Type
                        // 'pending' targets both pending badges, and any other type targets the
                        // current-orders counter.
                        int count=intent.getIntExtra("pending",0);
                        String type=intent.getStringExtra("type");
                        Log.d("broadCast", "onReceive: "+count);
                        // A count of zero hides the target counter. For example, type 'current'
                        // with count 4 shows '(4)', and type 'pending' with count 4 shows '4' and
                        // '(4)'.
                        if (count == 0) {
                            if(type.equals("pending")) {
                                pending_order_main.setVisibility(View.GONE);
                                pending_orders_number.setVisibility(View.GONE);
                            }else{
                                current_orders_number.setVisibility(View.GONE);
                            }
                        } else {
                            if(type.equals("pending")) {
                                pending_order_main.setVisibility(View.VISIBLE);
                                pending_orders_number.setVisibility(View.VISIBLE);
                                pending_order_main.setText("" + count);
                                pending_orders_number.setText("(" + count + ")");
                            }else{
                                current_orders_number.setVisibility(View.VISIBLE);
                                current_orders_number.setText("(" + count + ")");
                            }

                        }
                    }
                });
            }
        };
        // The null argument asks for no broadcaster permission. The handler makes onReceive run on
        // the background thread started above.
        registerReceiver(receiver,filter,null,handler);
        super.onResume();
        // When offline, the badges keep their last state, no timer is started and only a toast is
        // shown.
        if(Function.isNetworkAvailable(this)) {
            if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().getPendingItems() != null
                    && LoginSignupActivity.begin_shift_mode == 1 && mDataSource.getDriver().getPendingItems().size() > 0) {
                // Same badge rule as in onCreate, rerun on each resume so counts changed on other
                // screens show up here.
                pending_order_main.setVisibility(View.VISIBLE);
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_order_main.setText(String.valueOf(mDataSource.getDriver().getPendingItems().size()));
                pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");
            } else {
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }

            // Cancels a timer left over from an earlier resume before replacing it, so two polls
            // never run at once.
            if (myTimer != null)
                myTimer.cancel();
            myTimer = new Timer();
            // Delay 0 and period 30000 ms: the first check runs at once, then every 30 seconds
            // until onStop, or the next resume that replaces it, cancels the timer. TimerTask runs
            // on the timer's own thread, so the work is moved to the UI thread before it touches
            // views or starts requests.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                DeliveryApplication application = (DeliveryApplication) getApplication();

                                // get shift id form API - If is not closed
                                if (LoginSignupActivity.begin_shift_mode == 1) {
                                    // Asks the server for the open shift. The answer reaches
                                    // ShiftSuccess on the main thread, which either stores the id
                                    // or tears the shift down.
                                    application.getService().getShiftId()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<ShiftResponse>(mContext) {
                                                @Override
                                                public void onNext(ShiftResponse shiftResponse) {
                                                    ShiftSuccess(shiftResponse);
                                                }
                                            });
                                }


                                // The current time is compared against the shift start inside
                                // isShiftOnMoreThanEightHours. Past that limit the shift is ended
                                // with the stored shift_id, an empty string if none was saved, and
                                // endShiftSuccess resets the local state.
                                Date todayDate = Calendar.getInstance().getTime();
                                // end shift is not closed by the driver after 8 hrs.
                                if (LoginSignupActivity.begin_shift_mode != 0 && DeliveryApplication.isShiftOnMoreThanEightHours(todayDate)) {

                                    application.getService().endShift(
                                            sharedpreferences.getString("shift_id","")
                                            )
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<StandardResponse>(ActivitySettingsNew.this) {
                                                @Override
                                                public void onNext(StandardResponse standardResponse) {
                                                    endShiftSuccess(standardResponse);
                                                }
                                                @Override
                                                public void onError(Throwable e) {
                                                    super.onError(e);
                                                }
                                            });

                                }
                            }catch (Exception e){
                                Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                            }


                            // During a shift with location reported as disabled, a single reading
                            // from GPSTracker is posted on the event bus as a LocationUpdateEvent.
                            if (LoginSignupActivity.begin_shift_mode != 0 && !DeliveryApplication.isLocationEnabled(mContext)) {

                                GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
                                Location location = gpsTracker.getLocation();
                                LatLng myLatLng;
                                // A fix at exactly (0.0, 0.0) counts as no fix. In that case a
                                // toast asks for location, and the (0, 0) fallback is still
                                // posted.
                                if (location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {
                                    myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.Please_turn_on_the_location), Toast.LENGTH_LONG).show();
                                    myLatLng = new LatLng(0.0, 0.0);
                                }
                                LocationUpdateEvent locationUpdateEvent = new LocationUpdateEvent(myLatLng);
                                mDataSource.eventBus.post(locationUpdateEvent);
                            }
                        }
                    });


                }
            }, 0, 30000);
        }
                else {
                    Toast.makeText(mContext,getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unregister errors are ignored, such as for a receiver that was never registered. quitSafely
     * lets messages that are already due finish before the background looper stops.
     */
    @Override
    protected void onPause() {
        if(receiver!=null){
            try {
                unregisterReceiver(receiver);
            }
            catch (Exception ignored){}
            if(looper!=null){
                // The looper is quit only when a receiver exists, which always holds after at
                // least one onResume.
                looper.quitSafely();
            }
        }
        super.onPause();
    }

    /**
     * Handles the periodic shift lookup. A successful response saves the shift id and asks the
     * application to check pending deliveries. Any unsuccessful response is treated as the shift
     * being over and runs a teardown like endShiftSuccess's, without clearing shift_id or
     * notifications.
     */
    private void ShiftSuccess(ShiftResponse response) {
        if (response.isSuccessful()) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // The id is stored as text. For example, 42 is saved as '42'.
            editor.putString("shift_id", "" + response.shiftId);
            editor.apply();

            DeliveryApplication myApplication = (DeliveryApplication) getApplication();
            myApplication.checkPendingDeliveries();

        } else {
            // Mode 0 is set first, so later code that reads begin_shift_mode already sees no
            // shift.
            LoginSignupActivity.begin_shift_mode = 0;
            // myTimer is not null here, because ShiftSuccess is only reached from a task that
            // myTimer itself scheduled.
            myTimer.cancel();
            mDataSource.getDriver().setfinishedorders();
            LocationUpdateEvent.setEnableDemoMode(false);
            try {
                // Storage and service errors are swallowed so the demo and location flags below
                // are still reset.
                Storage.getInstance().deleteSHIFT(getApplicationContext());
                stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
            } catch (Exception ignored) {}
            LoginSignupActivity.flag_demomode = 0;
            LoginSignupActivity.flag_latlong = 0;
            ((DeliveryApplication) getApplication()).updateShiftStatus(false);
            startActivity(new Intent(this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Stops event delivery and the poll while the screen is not visible. A resume after a stop
     * builds both again.
     */
    @Override
    public void onStop() {
        try{
            mDataSource.eventBus.unregister(this);
        }catch (Exception ignored){}

        if(myTimer!=null) {
            myTimer.cancel();
            // purge drops the cancelled task from the timer's queue.
            myTimer.purge();
        }
        super.onStop();
    }

    /**
     * On a grant under REQUEST_PERMISSION_PHONE_STATE this dials with ACTION_CALL. A refusal shows
     * a toast. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String tel="tel:" + "12025550123";
                // A stored phone_number replaces the built-in default only when the key exists. A
                // stored empty string gives a bare 'tel:' URI.
                if(sharedpreferences.contains("phone_number"))
                tel = "tel:" + sharedpreferences.getString("phone_number", "");
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(tel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The grant checked above belongs to this request code and not necessarily to
                // CALL_PHONE. ACTION_CALL needs CALL_PHONE, so without it the method returns
                // quietly.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(intent);

            } else {
                Toast.makeText(this, getString(R.string.Cant_call_without_permission), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * A successful response clears all local shift state and returns to AccountActivity. An
     * unsuccessful one only shows the server's message and leaves the shift as it was.
     */
    private void endShiftSuccess(StandardResponse response) {
        if (response.isSuccessful()) {
            try {
                // The reset runs in order: mode 0, timer, finished orders, demo mode, shift
                // storage, location service, flags, application shift status. An exception at any
                // step skips the rest and shows a toast.
                LoginSignupActivity.begin_shift_mode = 0;
                if(myTimer!=null) {
                    myTimer.cancel();
                }
                mDataSource.getDriver().setfinishedorders();
                LocationUpdateEvent.setEnableDemoMode(false);
                try {
                    Storage.getInstance().deleteSHIFT(getApplicationContext());
                    stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
                } catch (Exception ignored) {}
                LoginSignupActivity.flag_demomode = 0;
                LoginSignupActivity.flag_latlong = 0;
                ((DeliveryApplication) getApplication()).updateShiftStatus(false);
                // An empty shift_id marks that no shift is saved. The timer's endShift call would
                // send this empty value.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("shift_id", "");
                editor.apply();

                Toast.makeText(this, response.response, Toast.LENGTH_SHORT).show();

                // Clears every notification this app has posted.
                NotificationManager nManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                if (nManager != null) {
                    Objects.requireNonNull(nManager).cancelAll();
                }
                // Stopped again through the static stop method after the stopService call above.
                FuseLocationUpdatesService.stop();

                // A new task with a cleared stack, so back cannot return to the settings screen of
                // the ended shift.
                startActivity(new Intent(this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }catch (Exception e){
                Toast.makeText(this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        } else {
            // The server's message text is shown as it is.
            Toast.makeText(this, response.response, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bus handler for a new pending delivery. It reads the static
     * PendingDeliveryItemEvent.delivery field rather than the event object it is given, and does
     * nothing while that field is null.
     */
    @Subscribe
    public void pendingItemsUpdate(PendingDeliveryItemEvent pendingDeliveryItemEvent) {
        // With auto_accept_status '1' the delivery goes straight to acceptance, and badges are
        // updated later by handlePendingItem.
        if (PendingDeliveryItemEvent.delivery != null) {
            if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
                showPendingItemDialog(PendingDeliveryItemEvent.delivery);
            } else {
                // Same badge rule as in onCreate, using the list after the new item arrived.
                List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
                if (LoginSignupActivity.begin_shift_mode == 1 && pendingItems.size() > 0) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_order_main.setText(String.valueOf(pendingItems.size()));
                    pending_orders_number.setText("(" + String.valueOf(pendingItems.size()) + ")");
                } else {
                    // With no pending items, or no active shift, all notifications are cleared and
                    // the location service is stopped.
                    NotificationManager nManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                    if (nManager != null) {
                        Objects.requireNonNull(nManager).cancelAll();
                    }
                    FuseLocationUpdatesService.stop();
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }
                // showPendingItemDialog acts only when auto-accept is '1', so on this branch it
                // just records mPendingItemId. flag_popup values 0 or 2 allow the call, and it is
                // then set to 1 so later events skip it until something resets the flag.
                if (!orderValue) {

                    if (LoginSignupActivity.flag_popup == 0 || LoginSignupActivity.flag_popup == 2)
                        showPendingItemDialog(PendingDeliveryItemEvent.delivery);
                    LoginSignupActivity.flag_popup = 1;
                }
            }
        }
    }

    private void showPendingItemDialog(final Delivery delivery) {
        // The value onSaveInstanceState keeps. The observer reads the id of its own delivery, so a
        // second accept sent before the first answers does not change what the first removes.
        mPendingItemId = delivery.id;
       // Requires auto_accept_status '1'; otherwise only the id above is stored. When offline, a
       // toast is shown and no request is sent.
       if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")){
            if (Function.isNetworkAvailable(ActivitySettingsNew.this)) {
                try{
                    DeliveryApplication application = (DeliveryApplication) getApplication();
                    ResponseObserver<StandardResponse> observer = new ResponseObserver<StandardResponse>(this) {
                        @Override
                        public void onNext(StandardResponse standardResponse) {
                            handlePendingItem(standardResponse, delivery.id, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    };
                    // Reset to 0 so the next pendingItemsUpdate without auto-accept may reach the
                    // popup call again.
                    LoginSignupActivity.flag_popup = 0;
                    // accept the pending order
                    JSONObject json = new JSONObject();
                    try {
                        json.put("carrierId", mDataSource.getDriver().id);
                        BodyDataOrder bodyDataOrder =new BodyDataOrder();
                        // Integer.parseInt throws NumberFormatException for a driver id that is
                        // not numeric. The inner catch only prints the trace, so no request is
                        // sent.
                        bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        application.getService().acceptOrder(mPendingItemId,bodyDataOrder)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(ActivitySettingsNew.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the main thread after an accept request answers. An unsuccessful response changes
     * nothing.
     */
    private void handlePendingItem(StandardResponse standardResponse, long id, boolean accepted) {
        if (standardResponse.isSuccessful()) {
            // Removes the accepted id locally before recounting, so the badges below leave it out.
            mDataSource.getDriver().removePendingItem(id);
            List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
            if (LoginSignupActivity.begin_shift_mode == 1 && pendingItems.size() > 0) {
                pending_order_main.setVisibility(View.VISIBLE);
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_order_main.setText(String.valueOf(pendingItems.size()));
                pending_orders_number.setText("(" + String.valueOf(pendingItems.size()) + ")");
            } else {
                NotificationManager nManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                if (nManager != null) {
                    Objects.requireNonNull(nManager).cancelAll();
                }
                FuseLocationUpdatesService.stop();
                // When nothing is left pending, the assigned list is reloaded from the server so
                // the current-orders counter includes the accepted delivery.
                refreshList();
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the spinner, fetches assigned deliveries on an io thread and handles the answer on the
     * main thread in deliveryListSuccess. The spinner is hidden on both outcomes. A call that
     * throws synchronously shows a toast and can leave the spinner visible.
     */
    private void refreshList() {
        try{
            picProgress.setVisibility(View.VISIBLE);
            DeliveryApplication myApplication = (DeliveryApplication) getApplication();

            myApplication.getService().assignedDeliveryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(this) {
                        @Override
                        public void onNext(DeliveryResponse response) {
                            picProgress.setVisibility(View.GONE);
                            deliveryListSuccess(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            picProgress.setVisibility(View.GONE);
                        }
                    });
        }catch (Exception e){
            Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A successful response replaces the driver's deliveries in memory and in offline storage,
     * then posts DeliveryListUpdateEvent. While registered, this activity receives that event in
     * deliveryListUpdate. An unsuccessful response only shows a generic error toast.
     */
    private void deliveryListSuccess(DeliveryResponse response) {
        if (response.isSuccessful()) {
            // update the local storage
            mDataSource.getDriver().updateDeliveries(response.deliveries);
            // Offline storage goes through a new SessionManager built on the application context.
            mDataSource.getDriver().storeDeliveriesOffline(new SessionManager(getApplicationContext()), response.deliveries);
            mDataSource.eventBus.post(new DeliveryListUpdateEvent());
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recounts assigned deliveries for the drawer counter, hiding it at zero. For example, 5
     * deliveries show '(5)'.
     */
    @Subscribe
    public void deliveryListUpdate(DeliveryListUpdateEvent deliveryListUpdateEvent) {
        List<Delivery> deliveryList = mDataSource.getDriver().getDeliveries();
        if (deliveryList.size() > 0) {
            current_orders_number.setVisibility(View.VISIBLE);
            current_orders_number.setText("(" + String.valueOf(deliveryList.size()) + ")");
        } else {
            current_orders_number.setVisibility(View.GONE);
        }

        // Sends the count, zero included, through
        // CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder.
        CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder(this,deliveryList.size());

    }

    /**
     * Confirmation to go offline. Yes closes the dialog, shows the spinner and calls endShift with
     * the stored shift_id, sending the answer to endShiftSuccess.
     */
    public void offlineDialog(Context mContext) {

        // The dialog is built on the Context that was passed in, which at the call site is this
        // activity.
        Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button btn_yes = mDialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        btn_yes.setBackground(getDrawable(R.drawable.bg_button_red));
        // Dismissing first stops a second tap from sending another endShift while the first is
        // pending.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              try{
                  mDialog.dismiss();
                  picProgress.setVisibility(View.VISIBLE);
                  DeliveryApplication application = (DeliveryApplication) getApplication();

                  application.getService().endShift(
                          sharedpreferences.getString("shift_id","")
                  )
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new ResponseObserver<StandardResponse>(ActivitySettingsNew.this) {
                              @Override
                              public void onNext(StandardResponse standardResponse) {
                                  picProgress.setVisibility(View.GONE);
                                  endShiftSuccess(standardResponse);
                              }

                              @Override
                              public void onError(Throwable e) {
                                  super.onError(e);
                                  picProgress.setVisibility(View.GONE);
                              }
                          });
              }catch (Exception e){
                  Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
              }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        // Back and taps outside do not close it, so one of the two buttons has to be used.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Reuses the go-offline dialog layout with its message and confirm text replaced. The message
     * starts with the driver's name, or nothing when the name is unavailable.
     */
    public void logoutDialog(Context mContext) {

        Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // tv_msg is looked up here because this dialog overwrites the layout's message.
        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button btn_yes = mDialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        String name = "";
        btn_yes.setBackground(getDrawable(R.drawable.bg_button_red));
        try{
            if(mDataSource!=null && mDataSource.getDriver()!=null && mDataSource.getDriver().name!=null) {
                name = mDataSource.getDriver().name;
            }
        }catch (Exception e){
            Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
        }
        tv_msg.setText(name + getString(R.string.are_your_sure_you_want_to));
        btn_yes.setText(getString(R.string.Log_Out));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try{
                   // The stored picture path is cleared before logging out, so the header falls
                   // back to initials unless a new path is saved.
                   FunctionsNew.setPrefData("user_profile_path", "", mContext);
                   logoutUser(mDialog);
               }catch (Exception e){
                   Toast.makeText(mContext,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
               }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Asks the application to log out, then checks getAccount. While an account is still returned
     * it calls itself again. Once it is null, it closes the dialog and starts LoginActivity as a
     * fresh task.
     */
    private void logoutUser(DialogInterface dialog) {
        DeliveryApplication application = (DeliveryApplication) getApplication();
        application.logOutAccount();
        if (application.getAccount() != null)
            logoutUser(dialog);
        else {
            dialog.dismiss();
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        }
    }

    /**
     * Reached from back with the drawer closed. It uses the same layout with an exit message and
     * Yes and No labels.
     */
    public void exitAppDialog(Context mContext) {

        Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = mDialog.findViewById(R.id.tv_msg);
        Button btn_yes = mDialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        String driverName = "";
        if(mDataSource!=null && mDataSource.getDriver()!=null && mDataSource.getDriver().name!=null) {
            driverName=mDataSource.getDriver().name;
        }
        tv_msg.setText(driverName + getResources().getString(R.string.are_your_sure_you_want_to_exit));
        btn_yes.setText(getString(R.string.Yes));
        btn_cancel.setText(getString(R.string.No));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat is disconnected before finishAffinity closes this activity and the ones
                // below it in the task that share its affinity.
                ChatHelper.disconnect();
                finishAffinity();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Back first closes an open drawer. Only when the drawer is already closed does it offer to
     * exit the app.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            imMenu.setImageResource(R.drawable.menu_icon);
            mDrawer.closeDrawer(Gravity.START);
            // Restores the drawer's pending count, not the action-bar badge, when items exist; an
            // empty list leaves it as it was.
            if (mDataSource.getDriver().getPendingItems().size() > 0) {
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");
            }
        } else {
            exitAppDialog(mContext);
        }
    }

    /**
     * The dispatcher-number editor's result lands here under the request code used in initView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with data under this code updates the label, whatever resultCode is. A
        // missing 'dispatcher_number' extra sets a null text.
        if (requestCode == Constant.DISPATCH_NUMBER_EDIT && data != null) {
            tvDispatcherNumberValue.setText(data.getStringExtra("dispatcher_number"));
        }
    }
}
