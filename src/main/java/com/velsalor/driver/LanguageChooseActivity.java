/*
 * Shows a selectable list of 22 app languages inside the driver's navigation-drawer screen, and
 * stores the choice in the "MyPrefs" preferences as an index string, a display name and a code.
 * Picking a row writes those keys and then relaunches this activity, or goes to
 * ActivitySettingsNew when the screen was opened with a non-empty "from" extra. While the activity
 * is resumed, a 30-second timer polls the shift id, ends shifts that DeliveryApplication reports
 * as over eight hours, and posts location events. A broadcast receiver and an Otto event
 * subscription keep the pending and current order badges in step with DataSource. Ending a shift
 * or failing the shift-id check runs the same teardown and then restarts the task at
 * AccountActivity.
 */
package com.velsalor.driver;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.velsalor.driver.adapter.LanguageListAdapter;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.DeliveryListUpdateEvent;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.interfaces.LanguageClick;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.model.Language;
import com.velsalor.driver.service.DeliveryResponse;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Receives row taps from LanguageListAdapter through onLanguageClick, and uses MyBaseActivity as
 * its base activity.
 */
public class LanguageChooseActivity extends MyBaseActivity implements LanguageClick{

    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private static final String TAG = "orders";
    RelativeLayout relativeLayout_profile;
    ImageView pro_pic;
    private Context mContext;
    /**
     * Static and reassigned from DataSource.getInstance() in every onCreate, so all instances and
     * the callbacks below share the same driver, pending-item list and event bus.
     */
    public static DataSource mDataSource;
    public Button current_orders_number;
    public Button pending_orders_number;
    public SharedPreferences sharedpreferences;
    TextView menu_name, menu_email;
    @BindView(R.id.progressBar_account)
    public ProgressBar picProgress;
    @BindView(R.id.ivAlarm)
    ImageView ivAlarm;
    @BindView(R.id.ivCheck)
    ImageView ivCheck;
    @BindView(R.id.ivWaiting)
    ImageView ivWaiting;
    /**
     * Id of the most recent delivery passed to showPendingItemDialog; onSaveInstanceState writes
     * it under STATE_PENDING_ITEM.
     */
    private long mPendingItemId;
    private static final String STATE_PENDING_ITEM = "state_pending_item";

    TextView pending_order_main;

    ImageView imMenu, ivLogout;
    public Button but_waiting_orders;

    public Button but_current_orders, but_completed_orders, but_profile, but_language, but_performance, but_setting, but_end_shift;


    ConstraintLayout clCurrentOrder, clCompleteOrder, clWaitingOrder, clProfile, clPerformance, clSettings, clLanguage, clContactSupport, clLogout, clDisplay,
            clMenuProPic, clMain, clMap;

    Timer counterTimer;

    /**
     * Only the menu-button handler reads this, and it must be true together with an open end
     * drawer before that branch can close the end drawer; onDrawerClosed and that branch both
     * reset it to false.
     */
    private boolean isEndDrawerOpen = false;
    TextView tvUserName;
    /**
     * Builds the custom action bar, reads the "orderValue" and "from" extras, and then binds views
     * and fills the list. ButterKnife.bind must run after setContentView, and init must run before
     * scrollToSelected because init attaches the adapter that scrolling relies on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mDataSource = DataSource.getInstance();
        mContext = this;
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_language_choose);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Intent myIntent = getIntent();
        // Stored for pendingItemsUpdate: when true, a new pending delivery only refreshes the
        // badges and never reaches showPendingItemDialog from that path.
        orderValue = myIntent.getBooleanExtra("orderValue", false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View mCustomView = getLayoutInflater().inflate(R.layout.my_action_bar, null);

        // The extra is copied only when present, so "from" keeps its empty default otherwise;
        // empty means normal drawer navigation, and any other value turns the menu button and back
        // key into plain finish() calls.
        if(getIntent().getStringExtra("from")!=null){
            from = getIntent().getStringExtra("from");
        }

        TextView mTitleTextView = mCustomView.findViewById(R.id.textView_actionbar_title);
        mTitleTextView.setText(getResources().getString(R.string.Select_Language));
        pending_order_main = mCustomView.findViewById(R.id.button_pending_orders_number_main);

        imMenu = mCustomView.findViewById(R.id.btn_slide);
        // With an empty "from", a tap closes the start drawer if it is open, else closes the end
        // drawer if isEndDrawerOpen is set, else opens the start drawer. The icon switches between
        // menu and back arrow to match.
        imMenu.setOnClickListener(v -> {
            if(from.isEmpty()) {
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    imMenu.setImageResource(R.drawable.menu_icon);
                    mDrawer.closeDrawer(Gravity.START);
                    // Closing shows the count only when there are pending items; a count of zero
                    // leaves the badge's current visibility unchanged.
                    if (mDataSource.getDriver().getPendingItems().size() > 0) {
                        pending_orders_number.setVisibility(View.VISIBLE);
                        pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");

                    }
                } else if (mDrawer.isDrawerOpen(Gravity.END) && isEndDrawerOpen) {
                    isEndDrawerOpen = false;
                    mDrawer.closeDrawer(Gravity.END);
                    // The main action-bar badge is shown only in shift mode 1, the same condition
                    // that init and onDrawerClosed use.
                    if (LoginSignupActivity.begin_shift_mode == 1) {
                        if (mDataSource.getDriver().getPendingItems().size() > 0) {
                            pending_order_main.setVisibility(View.VISIBLE);
                            pending_order_main.setText("" + mDataSource.getDriver().getPendingItems().size());
                        }
                    }

                } else {
                    // The main badge is hidden while the start drawer is open, because the
                    // drawer's own menu badge carries the count.
                    imMenu.setImageResource(R.drawable.ic_back_arrow);
                    mDrawer.openDrawer(Gravity.START);
                    pending_order_main.setVisibility(View.GONE);

                }
            }else{
                // When opened with a "from" value the start drawer is locked closed in init, so
                // this button only returns to the previous screen.
                finish();
            }
        });
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(mCustomView, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        ButterKnife.bind(this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        init();
        // Must follow init so that rvLanguage already has its layout manager and adapter.
        scrollToSelected();

    }

    /**
     * Uses YDelegate.scrollPositionX, which onLanguageClick sets before relaunching, only as a
     * switch: 0 scrolls to the top, and any other value scrolls to the stored selected index. For
     * example, scrollPositionX 5 with selected_language "12" scrolls to row 12, not row 5.
     */
    private void scrollToSelected() {

        if(YDelegate.scrollPositionX == 0){
            rvLanguage.scrollToPosition(YDelegate.scrollPositionX);
        }else {

            String selectedLanguage = sharedpreferences.getString("selected_language","0");
            // The default "0" keeps parseInt from seeing an empty string when no language has been
            // stored yet; a non-numeric stored value would throw here.
            int selectedPosition = Integer.parseInt(selectedLanguage);
            rvLanguage.scrollToPosition(selectedPosition);
        }
    }

    // Language
    Locale myLocale;

    @BindView(R.id.rvLanguage)
    RecyclerView rvLanguage;
    private ArrayList<Language> languageArrayList;
    private LanguageListAdapter languageListAdapter;

    /**
     * Finds the drawer and menu views, sets the order badges from DataSource, hides order entries
     * when shift mode is 0, builds the language list, fills the header name and avatar, and wires
     * each menu row. It reads "from" and the shift mode directly, so both must be set before it is
     * called.
     */
    public void init() {
        mDrawer = findViewById(R.id.drawer_layout);
        clMain = findViewById(R.id.clMain);
        // Keeps the menu icon and the main badge in step when the drawer is opened or closed by a
        // swipe instead of the button.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.Velsalor_Drive, R.string.Velsalor_Drive) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                isEndDrawerOpen = false;
                imMenu.setImageResource(R.drawable.menu_icon);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                if (LoginSignupActivity.begin_shift_mode == 1) {
                    if (mDataSource.getDriver().getPendingItems().size() > 0) {
                        pending_order_main.setVisibility(View.VISIBLE);
                        pending_order_main.setText("" + mDataSource.getDriver().getPendingItems().size());

                    }

                }

            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {

                imMenu.setImageResource(R.drawable.ic_back_arrow);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                pending_order_main.setVisibility(View.GONE);

            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves clMain according to slideOffset as the drawer slides, then brings the
                // drawer to the front and requests layout so it stays drawn above the shifted
                // content.
                FunctionsNew.setCustomTranslationX(drawerView, slideOffset, clMain, mContext);
                mDrawer.bringChildToFront(drawerView);
                mDrawer.requestLayout();
            }
        };
        // Without this listener, the toggle's open, close and slide callbacks above never run.
        mDrawer.setDrawerListener(mDrawerToggle);

        // A non-empty "from" locks the start drawer closed so that it cannot be swiped open, which
        // matches the menu button acting as back.
        if(from.isEmpty()) {
            imMenu.setImageResource(R.drawable.menu_icon);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }else{
            imMenu.setImageResource(R.drawable.ic_back_arrow);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);

        }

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

        // Every link in the chain is null-checked before use; if any is missing, both pending
        // badges are hidden.
        if(mDataSource !=null && mDataSource.getDriver()!=null && mDataSource.getDriver().getPendingItems()!=null) {
            List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
            // Badges need shift mode 1, at least one pending item and an empty "from". For
            // example, 3 pending items in mode 1 show "3" in the action bar and "(3)" in the
            // drawer.
            if (LoginSignupActivity.begin_shift_mode == 1 && pendingItems.size() > 0) {
                if(from.isEmpty()) {

                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_order_main.setText(String.valueOf(pendingItems.size()));
                    pending_orders_number.setText("(" + pendingItems.size() + ")");
                }else{
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }

            } else {
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }
        } else {
            pending_order_main.setVisibility(View.GONE);
            pending_orders_number.setVisibility(View.GONE);
        }

        // A missing driver makes getDriver() throw inside this try; the exception is only logged,
        // and the current-orders badge keeps its layout visibility.
        try {
            if(mDataSource.getDriver().getDeliveries()!=null) {
                List<Delivery> deliveries = mDataSource.getDriver().getDeliveries();
                int size = deliveries.size();
                if (size > 0) {

                    current_orders_number.setVisibility(View.VISIBLE);
                    current_orders_number.setText("(" + size + ")");

                } else {
                    current_orders_number.setVisibility(View.GONE);
                }

                // Broadcasts the delivery count, including zero; this instance's own receiver is
                // registered only in onResume, so it is not yet listening here.
                CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder(LanguageChooseActivity.this, size);

            }
        }catch (Exception e){
            Log.d("exception", e.getLocalizedMessage());
        }

        // In shift mode 0 the order rows and badges are hidden, and the end-shift row becomes Log
        // Out with the logout icon; the clLogout handler uses the same mode test to pick
        // logoutDialog.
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

        // An empty default marks "nothing chosen yet"; the adapter is then given index 0.
        String selectedLanguage = sharedpreferences.getString("selected_language","");


        // Row order must match the index switch in onLanguageClick: English is 0 and Greek is 21,
        // and that index is what gets stored as selected_language.
        languageArrayList = new ArrayList<>();
        languageArrayList.add(new Language(getResources().getString(R.string.English), getResources().getString(R.string.US_English)));
        languageArrayList.add(new Language(getResources().getString(R.string.Spanish), getResources().getString(R.string.Spanish_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Portuges), getResources().getString(R.string.Portuges_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Tturkish), getResources().getString(R.string.Turkish_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Italian), getResources().getString(R.string.Italian_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Russian), getResources().getString(R.string.Russian_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.French), getResources().getString(R.string.French_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.German), getResources().getString(R.string.German_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Czech), getResources().getString(R.string.Czech_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Hindi), getResources().getString(R.string.Hindi_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Japanese), getResources().getString(R.string.Japanese_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Korean), getResources().getString(R.string.Korean_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Dutch), getResources().getString(R.string.Dutch_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Polish), getResources().getString(R.string.Polish_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Swedish), getResources().getString(R.string.Swedish_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Thai), getResources().getString(R.string.Thai_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Chinese_simplified), getResources().getString(R.string.Chinese_simplified_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Chinese_traditional), getResources().getString(R.string.Chinese_traditional_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Hungarian), getResources().getString(R.string.Hungarian_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Arabic), getResources().getString(R.string.Arabic_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Romanian), getResources().getString(R.string.Romanian_sub)));
        languageArrayList.add(new Language(getResources().getString(R.string.Greek), getResources().getString(R.string.Greek_sub)));



        rvLanguage.setLayoutManager(new LinearLayoutManager(this));
        try {
            if (selectedLanguage.equals("")) {
                languageListAdapter = new LanguageListAdapter(this, languageArrayList, this, 0);
            } else {
                // A stored value that is not a number makes parseInt throw; the catch below shows
                // the message and leaves rvLanguage without an adapter.
                languageListAdapter = new LanguageListAdapter(this, languageArrayList, this, Integer.parseInt(selectedLanguage));

            }
            rvLanguage.setAdapter(languageListAdapter);
        }catch (Exception e){
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        // The email comes only from the "user_email" preference; when the key is absent, the
        // header line is blanked.
        if(sharedpreferences.contains("user_email")){
            menu_email.setText(sharedpreferences.getString("user_email",""));
        }else{
            menu_email.setText("");
        }

        // Falls back to an empty name whenever DataSource, the driver or the name is null.
        String user_name = (mDataSource!=null && mDataSource.getDriver()!=null && mDataSource.getDriver().name!=null) ? mDataSource.getDriver().name : "";
        menu_name.setText(user_name);

        // A stored profile image path wins over initials. An empty or null path falls back to
        // initials taken from the driver's name.
        String user_profile_path = FunctionsNew.getPrefData("user_profile_path", mContext);

        if(user_profile_path!=null && !user_profile_path.isEmpty()){

            clMenuProPic.setVisibility(View.GONE);
            pro_pic.setVisibility(View.VISIBLE);


            // Glide loads the path asynchronously and shows ic_user both while loading and on
            // failure.
            Glide.with(this)
                    .load(user_profile_path)
                    .error(R.drawable.ic_user)
                    .placeholder(R.drawable.ic_user)
                    .into(pro_pic);

        }else{
            // When the name is blank as well, neither the photo nor the initials view changes
            // visibility.
            if(mDataSource!=null && mDataSource.getDriver()!=null && mDataSource.getDriver().name!=null && !mDataSource.getDriver().name.trim().isEmpty()){
                pro_pic.setVisibility(View.GONE);
                clMenuProPic.setVisibility(View.VISIBLE);
                // Trimming before splitting on runs of whitespace means no element starts empty.
                // For example, " mary  jo smith " becomes [mary, jo, smith].
                String[] userNames = mDataSource.getDriver().name.trim().split("\\s+");
                String firstName;
                String lastName;

                // A single word gives up to two letters of it as initials
                if (userNames.length == 1) {
                    // For example, "A" gives "A" and "Ann" gives "AN"; only the first two
                    // characters are used.
                    if(!userNames[0].trim().isEmpty() && userNames[0].trim().length()==1){
                        tvUserName.setText(userNames[0].toUpperCase(Locale.ROOT));
                    }else if(!userNames[0].trim().isEmpty() && userNames[0].trim().length()>1){
                        tvUserName.setText(userNames[0].substring(0,2).toUpperCase(Locale.ROOT));
                    }
                } else {
                    // Two or more words: first letters of the first two words
                    firstName = (userNames[0].trim()!=null && userNames[0].trim().length()>0) ? userNames[0].trim().substring(0, 1).toUpperCase(Locale.ROOT)  : "";
                    // Words after the second are ignored, so "mary jo smith" gives "MJ".
                    lastName = (userNames[1].trim()!=null && userNames[1].trim().length()>0) ? userNames[1].trim().substring(0, 1).toUpperCase(Locale.ROOT)  : "";

                    tvUserName.setText(firstName+lastName);
                }

            }


        }

        // The Display row stays at its layout visibility unless YDelegate enables theme selection.
        if(YDelegate.IS_THEME_SELECTION_ENABLE){
            clDisplay.setVisibility(View.VISIBLE);
        }

        // In mode 0 the account screen opens on top of this one; in mode 1 the profile screen
        // replaces it through finish().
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
        clCurrentOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent deliveries = new Intent(mContext, DeliveryListActivity.class).putExtra("firsTime", false);
                startActivity(deliveries);
                finish();
            }
        });

        // ChatHelper receives the Messages row and the drawer, and works out itself whether chat
        // is offered.
        ChatHelper.checkForChatEnablity(LanguageChooseActivity.this, getApplication(), sharedpreferences, findViewById(R.id.clMessages), mDrawer);


        clCompleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent finished_order = new Intent(mContext, ActivitFinshedOrders.class);
                startActivity(finished_order);
                finish();
            }
        });
        clWaitingOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pendingorders = new Intent(mContext, ActivityPendingOrders.class);
                startActivity(pendingorders);
                finish();
            }
        });
        clPerformance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent performance = new Intent(mContext, ActivityPerformance.class);
                startActivity(performance);
                finish();
            }
        });
        // Mode 0 goes straight to the logout confirmation. Otherwise the end-shift dialog opens
        // only when Function.isNetworkAvailable reports a connection, since confirming it calls
        // the server; without one, only a toast is shown.
        clLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginSignupActivity.begin_shift_mode == 0) {
                    logoutDialog(mContext);
                } else if (Function.isNetworkAvailable(LanguageChooseActivity.this)) {
                    offlineDialog(mContext);
                } else {
                    Toast.makeText(LanguageChooseActivity.this,
                            getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        clSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setting = new Intent(mContext, ActivitySettingsNew.class);
                startActivity(setting);
                finish();
            }
        });
        clContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no dispatcher number has been stored.
                if (sharedpreferences.contains("dispatcher_support_number")) {
                    String dispatchNumber = sharedpreferences.getString("dispatcher_support_number", "");
                    FunctionsNew.callDispatcherDialog(mContext, dispatchNumber);

                }
            }
        });
        clProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profile = new Intent(mContext, ActivityProfile.class);
                startActivity(profile);
                finish();
            }
        });
        // This screen is already the language screen, so the row only closes the drawer.
        clLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imMenu.setImageResource(R.drawable.menu_icon);
                mDrawer.closeDrawer(Gravity.START);
            }
        });

        // Unlike the other rows, this does not finish, so returning from
        // AppearanceSettingsActivity lands back here.
        clDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(Gravity.START);

                Intent displayActivity = new Intent(mContext, AppearanceSettingsActivity.class);
                startActivity(displayActivity);
            }
        });
    }

    /**
     * Only the pending item id is saved; the list selection lives in SharedPreferences.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_PENDING_ITEM, mPendingItemId);
    }

    /**
     * Registers for Otto events such as PendingDeliveryItemEvent. If registration throws, a fresh
     * copy of this activity is started with the same "from"; this instance is not finished.
     */
    @Override
    protected void onStart() {
        try {
            mDataSource.eventBus.register(this);
        } catch (Exception e) {
            Intent intent = new Intent(this, LanguageChooseActivity.class);
            intent.putExtra("from", from);
            startActivity(intent);
        }
        super.onStart();
    }

    IntentFilter filter;
    BroadcastReceiver receiver;
    HandlerThread handlerThread;
    Looper looper;
    Handler handler;

    /**
     * Each resume builds a new HandlerThread, registers the order-count receiver on it, refreshes
     * the pending badges, and, only when the network is available, restarts the 30-second shift
     * and location timer.
     */
    @Override
    protected void onResume() {
        // onPause quits this looper, so every resume needs its own thread.
        handlerThread = new HandlerThread("ht");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper);
        filter = new IntentFilter(CounterBroadCastReceiver.ACTION_LOCATION_BROADCAST);
        // onReceive runs on the "ht" thread, so all view changes are posted to the UI thread. A
        // "type" of "pending" drives the pending badges; any other type drives the current-orders
        // badge, and "pending" carries the count in both cases.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String type = "";
                        int pendingCount = intent.getIntExtra("pending", 0);
                        type = intent.getStringExtra("type");
                        Log.d("broadCast", "onReceive: " + pendingCount);
                        // A count of 0 hides the badges for that type. For example, type "pending"
                        // with count 0 hides both pending badges, while any other type with count
                        // 0 hides only the current-orders badge.
                        if (pendingCount == 0) {
                            if (type.equals("pending")) {
                                pending_order_main.setVisibility(View.GONE);
                                pending_orders_number.setVisibility(View.GONE);
                            } else {
                                current_orders_number.setVisibility(View.GONE);
                            }
                        } else {
                            // For example, type "pending" with count 4 and an empty "from" shows
                            // "4" and "(4)"; with a non-empty "from", the badges are hidden
                            // whatever the count.
                            if (type.equals("pending")) {

                                if(from.isEmpty()) {
                                    pending_order_main.setVisibility(View.VISIBLE);
                                    pending_orders_number.setVisibility(View.VISIBLE);
                                    pending_order_main.setText("" + pendingCount);
                                    pending_orders_number.setText("(" + pendingCount + ")");
                                }else{
                                    pending_order_main.setVisibility(View.GONE);
                                    pending_orders_number.setVisibility(View.GONE);
                                }
                            } else {
                                current_orders_number.setVisibility(View.VISIBLE);

                                current_orders_number.setText("(" + pendingCount + ")");
                            }
                        }

                    }
                });

            }
        };
        // Passing the handler makes the system deliver broadcasts on the background looper instead
        // of the main thread.
        registerReceiver(receiver, filter, null, handler);

        super.onResume();
        if (Function.isNetworkAvailable(this)) {

            // Same badge rule as in init, applied again because the counts may have changed while
            // the activity was paused.
            if (mDataSource!=null && mDataSource.getDriver()!=null && mDataSource.getDriver().getPendingItems()!=null && LoginSignupActivity.begin_shift_mode == 1 && mDataSource.getDriver().getPendingItems().size()>0) {
                if (from.isEmpty()) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_order_main.setText(String.valueOf(mDataSource.getDriver().getPendingItems().size()));
                    pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");
                } else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }
            } else {
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }

            // Starts at once and then repeats every 30000 ms (30 s). The task runs on the Timer's
            // own thread and hops to the UI thread for all work. The timer is cancelled in
            // onStop(), when a shift ends and by the next resume, before it makes its own.
            if (myTimer != null)
                myTimer.cancel();
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DeliveryApplication delApplication = (DeliveryApplication) getApplication();

                                // Only shift mode 1 asks for the shift id; ShiftSuccess either
                                // stores it or tears the shift down.
                                if (LoginSignupActivity.begin_shift_mode == 1) {
                                    delApplication.getService().getShiftId().subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<ShiftResponse>(mContext) {
                                                @Override
                                                public void onNext(@NonNull ShiftResponse resp) {
                                                    ShiftSuccess(resp);

                                                }
                                            });
                                }

                                // shift over 8 hours
                                Calendar calendar = Calendar.getInstance();
                                Date currentDate = calendar.getTime();
                                // Any mode other than 0 counts as an active shift here. The stored
                                // shift_id is sent to endShift, and endShiftSuccess decides what
                                // follows from the reply.
                                if (LoginSignupActivity.begin_shift_mode != 0 && DeliveryApplication.isShiftOnMoreThanEightHours(currentDate)) {
                                    delApplication.getService()
                                            .endShift(sharedpreferences.getString("shift_id", ""))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<StandardResponse>(LanguageChooseActivity.this) {
                                                @Override
                                                public void onNext(@NonNull StandardResponse resp) {
                                                    endShiftSuccess(resp);
                                                }

                                                @Override
                                                public void onError(@NonNull Throwable err) {
                                                    super.onError(err);
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs outside the try above, so a shift request that throws does not
                            // stop the location update.
                            if (LoginSignupActivity.begin_shift_mode != 0) {
                                if (!DeliveryApplication.isLocationEnabled(mContext)) {
                                    GPSTracker gps = new GPSTracker(getApplicationContext());

                                    Location mLocation = gps.getLocation();

                                    LatLng currentLatLng;
                                    // A null fix, or one at exactly latitude 0 and longitude 0, is
                                    // treated as no location. A toast is shown, but (0, 0) is
                                    // still posted so subscribers still receive an update.
                                    if (mLocation != null && (mLocation.getLatitude() != 0 || mLocation.getLongitude() != 0))
                                        currentLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                                    else {
                                        Toast.makeText(getApplicationContext(),
                                                getString(R.string.Please_turn_on_the_location),
                                                Toast.LENGTH_LONG).show();
                                        currentLatLng = new LatLng(0, 0);
                                    }
                                    mDataSource.eventBus.post(new LocationUpdateEvent(currentLatLng));
                                }
                            }
                        }
                    });
                }
            }, 0, 30000);
        } else {
            // Without a network at resume time no timer is scheduled, so no polling happens until
            // a later resume finds one.
            Toast.makeText(mContext, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the failure is ignored.
     * quitSafely lets messages already due run before the "ht" thread stops.
     */
    @Override
    protected void onPause() {
        if (receiver != null) {
            try {
                this.unregisterReceiver(receiver);
            }catch (Exception e){

            }
            if (looper != null) {
                looper.quitSafely();
            }
        }
        super.onPause();
    }

    /**
     * Set from the "orderValue" extra in onCreate; false when the extra is absent.
     */
    private boolean orderValue;
    /**
     * Request code that onRequestPermissionsResult matches before placing a phone call.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 2;
    /**
     * Instance initializers run before onCreate, so this name is already set when
     * sharedpreferences is opened.
     */
    public final String MyPREFERENCES = "MyPrefs";
    /**
     * Empty unless an intent supplied "from"; prepareLanguage, the back key, the menu button and
     * all badge updates branch on this value.
     */
    private String from = "";

    /**
     * Stores the index string, display name and code. apply() updates the in-memory preferences at
     * once, so the next activity reads the new keys even before the disk write finishes.
     */
    public void prepareLanguage(String selected_language, String language, String language_code) {

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("selected_language", selected_language);
        editor.putString("language", language);
        editor.putString("language_code", language_code);
        editor.apply();
        // With an empty "from", this activity relaunches itself so that init and scrollToSelected
        // rebuild the list from the new keys; otherwise control goes to ActivitySettingsNew.
        if(from.isEmpty()) {
            Intent Language_Choose = new Intent(this, LanguageChooseActivity.class);
            Language_Choose.putExtra("from", from);
            startActivity(Language_Choose);
            finish();
        }else{
            Intent settingsActivity = new Intent(this, ActivitySettingsNew.class);
            finish();
            startActivity(settingsActivity);
        }
    }

    /**
     * Maps a row index from 0 to 21 to its stored index string, display name and language code, in
     * the same order the list was built in init. An index outside that range stores nothing, but
     * the refresh and scroll capture below still run.
     */
    @Override
    public void onLanguageClick(int position) {
        if (position == 0) {
            prepareLanguage("0", getString(R.string.English), "en");
        } else if (position == 1) {
            prepareLanguage("1", getString(R.string.Spanish), "es");
        } else if (position == 2) {
            prepareLanguage("2", getString(R.string.Portuges), "pt");
        } else if (position == 3) {
            prepareLanguage("3", getString(R.string.Tturkish), "tr");
        } else if (position == 4) {
            prepareLanguage("4", getString(R.string.Italian), "it");
        } else if (position == 5) {
            prepareLanguage("5", getString(R.string.Russian), "ru");
        } else if (position == 6) {
            prepareLanguage("6", getString(R.string.French), "fr");
        } else if (position == 7) {
            prepareLanguage("7", getString(R.string.German), "de");
        } else if (position == 8) {
            prepareLanguage("8", getString(R.string.Czech), "cs");
        }  else if (position == 9) {
            prepareLanguage("9", getString(R.string.Hindi), "hi");
        } else if (position == 10) {
            prepareLanguage("10", getString(R.string.Japanese), "ja");
        } else if (position == 11) {
            prepareLanguage("11", getString(R.string.Korean), "ko");
        } else if (position == 12) {
            prepareLanguage("12", getString(R.string.Dutch), "nl");
        } else if (position == 13) {
            prepareLanguage("13", getString(R.string.Polish), "pl");
        }else if (position == 14) {
            prepareLanguage("14", getString(R.string.Swedish), "sv");
        }else if (position == 15) {
            prepareLanguage("15", getString(R.string.Thai), "th");
        }else if (position == 16) {
            // Both Chinese entries store a region-qualified code rather than a bare language code.
            prepareLanguage("16", getString(R.string.Chinese_simplified), "zh-rCN");
        }else if (position == 17) {
            prepareLanguage("17", getString(R.string.Chinese_traditional), "zh-rTW");
        }else if (position == 18) {
            prepareLanguage("18", getString(R.string.Hungarian), "hu");
        }else if (position == 19) {
            prepareLanguage("19", getString(R.string.Arabic), "ar");
        }else if (position == 20) {
            prepareLanguage("20", getString(R.string.Romanian), "ro");
        }else if (position == 21) {
            prepareLanguage("21", getString(R.string.Greek), "el");
        }
        // prepareLanguage has already called finish(), which does not end this method, so the
        // lines below still run on this instance.
        languageListAdapter.notifyDataSetChanged();

        // The first fully visible row is saved to the static YDelegate.scrollPositionX, which the
        // relaunched instance tests in scrollToSelected.
        int scrollPositionX = ((LinearLayoutManager) rvLanguage.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

        YDelegate.scrollPositionX = scrollPositionX;
    }
    /**
     * On a successful reply this resets shift mode and flags, stops the timer and the location
     * service, clears shift_id and notifications, and restarts the task at AccountActivity. Any
     * exception during teardown is shown as a toast, and a failed reply only shows the server's
     * response text.
     */
    private void endShiftSuccess(StandardResponse resp){

        if(resp.isSuccessful()) {
            try {
                // Mode is cleared first, so a timer tick already queued on the UI thread skips
                // both shift requests.
                LoginSignupActivity.begin_shift_mode = 0;
                if (myTimer != null) {
                    myTimer.cancel();
                }
                mDataSource.getDriver().setfinishedorders();
                LocationUpdateEvent.setEnableDemoMode(false);
                try {
                    // Errors from deleting the stored shift or stopping the service are ignored,
                    // so the remaining teardown still runs.
                    Storage.getInstance().deleteSHIFT(getApplicationContext());
                    stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
                } catch (Exception e) {

                }

                LoginSignupActivity.flag_demomode = 0;
                LoginSignupActivity.flag_latlong = 0;

                DeliveryApplication delApplication = (DeliveryApplication) getApplication();
                delApplication.updateShiftStatus(false);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Blanking shift_id means a later endShift call from this screen sends an empty
                // id.
                editor.putString("shift_id", "");
                editor.apply();
                Toast.makeText(LanguageChooseActivity.this, resp.response, Toast.LENGTH_SHORT).show();
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nMgr != null) {
                    nMgr.cancelAll();
                }
                FuseLocationUpdatesService.stop();
                // NEW_TASK with CLEAR_TASK removes this activity and every other activity in the
                // task.
                startActivity(new Intent(this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception e) {
                Toast.makeText(LanguageChooseActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(LanguageChooseActivity.this, resp.response, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The one repeating timer for shift polling; onResume replaces it, while onStop,
     * endShiftSuccess and the failure path of ShiftSuccess cancel it.
     */
    Timer myTimer;
    /**
     * Cancelling and purging stops further ticks while the activity is hidden; unregister errors
     * are ignored, for example when onStart never registered.
     */
    @Override
    public void onStop() {
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
        try {
            mDataSource.eventBus.unregister(this);
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Otto subscriber called for each posted PendingDeliveryItemEvent. It reads the static
     * PendingDeliveryItemEvent.delivery field, not the event argument, and does nothing while that
     * field is null.
     */
    @Subscribe
    public void pendingItemsUpdate(PendingDeliveryItemEvent event) {
        if (PendingDeliveryItemEvent.delivery != null) {
            Delivery delivery = PendingDeliveryItemEvent.delivery;
            // When auto_accept_status is "1", the delivery goes straight to showPendingItemDialog,
            // which sends the accept request.
            if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
                showPendingItemDialog(delivery);
            }else {
                List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
                if (LoginSignupActivity.begin_shift_mode == 1 && pendingItems.size() > 0) {

                    if (from.isEmpty()) {
                        pending_order_main.setVisibility(View.VISIBLE);
                        pending_orders_number.setVisibility(View.VISIBLE);
                        pending_order_main.setText(String.valueOf(pendingItems.size()));
                        pending_orders_number.setText("(" + pendingItems.size() + ")");
                    } else {
                        pending_order_main.setVisibility(View.GONE);
                        pending_orders_number.setVisibility(View.GONE);
                    }

                } else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }
                // flag_popup values 0 or 2 let the call through, and it is then set to 1, so later
                // events skip it until something resets the flag. In this branch
                // auto_accept_status is not "1", so the call only records mPendingItemId.
                if (!orderValue) {
                    if (LoginSignupActivity.flag_popup == 0 || LoginSignupActivity.flag_popup == 2)
                        showPendingItemDialog(delivery);
                    LoginSignupActivity.flag_popup = 1;
                }
            }
        }
    }

    /**
     * Handles only request code 2. A grant builds a tel: URI from the stored "phone_number", or
     * the built-in default when that key is absent, and a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String phoneNumber = "tel:" + "15555550100";
                if (sharedpreferences.contains("phone_number")) {
                    phoneNumber = "tel:" + sharedpreferences.getString("phone_number", "");
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(phoneNumber));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_CALL needs CALL_PHONE, which is checked separately from the result just
                // received; without it the method returns without calling.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(callIntent);
            }else{
                Toast.makeText(this, getString(R.string.Cant_call_without_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Despite the name, this shows no dialog. It records the id and, only when auto_accept_status
     * is "1" and the network is available, sends acceptOrder, whose reply goes to
     * handlePendingItem.
     */
    private void showPendingItemDialog(final Delivery delivery) {
        mPendingItemId = delivery.id;
        if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
            if (Function.isNetworkAvailable(this)) {
                try {
                    DeliveryApplication application = (DeliveryApplication) getApplication();
                    ResponseObserver<StandardResponse> observer = new ResponseObserver<StandardResponse>(this) {
                        @Override
                        public void onNext(@NonNull StandardResponse resp) {
                            handlePendingItem(resp, delivery.id, true);
                        }

                        @Override
                        public void onError(@NonNull Throwable err) {
                            super.onError(err);
                        }
                    };
                    // Resetting flag_popup to 0 lets the next pending event in pendingItemsUpdate
                    // reach this method again.
                    LoginSignupActivity.flag_popup = 0;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("carrierId", mDataSource.getDriver().id);
                        BodyDataOrder body = new BodyDataOrder();
                        // A driver id that is not numeric makes parseInt throw; the inner catch
                        // only prints the stack trace, and no request is sent.
                        body.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        application.getService().acceptOrder(mPendingItemId, body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On a successful reply the delivery leaves the pending list. If mode 1 still has pending
     * items, the badges are updated; otherwise notifications are cleared, the location service is
     * stopped and the assigned list is fetched again. A failed reply changes nothing.
     */
    private void handlePendingItem(StandardResponse resp, long deliveryId, boolean acceptedForDelivery) {

        if (resp.isSuccessful()) {
            mDataSource.getDriver().removePendingItem(deliveryId);

            List<Delivery> pendingItems = mDataSource.getDriver().getPendingItems();
            if (LoginSignupActivity.begin_shift_mode == 1 && pendingItems.size() > 0) {
                if (from.isEmpty()) {
                    pending_order_main.setVisibility(View.VISIBLE);
                    pending_orders_number.setVisibility(View.VISIBLE);
                    pending_order_main.setText(String.valueOf(pendingItems.size()));
                    pending_orders_number.setText("(" + pendingItems.size() + ")");
                } else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }
            } else {
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nMgr != null) {
                    nMgr.cancelAll();
                }
                FuseLocationUpdatesService.stop();
                refreshList();
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the progress bar for the request, and hides it again on both a reply and an error.
     */
    private void refreshList() {
        try {
            this.picProgress.setVisibility(View.VISIBLE);
            DeliveryApplication delApplication = (DeliveryApplication) getApplication();
            delApplication.getService().assignedDeliveryList().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(LanguageChooseActivity.this) {
                        @Override
                        public void onNext(@NonNull DeliveryResponse resp) {
                            picProgress.setVisibility(View.GONE);
                            deliveryListSuccess(resp);
                        }

                        @Override
                        public void onError(@NonNull Throwable err) {
                            super.onError(err);
                            picProgress.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * On success the driver's deliveries are replaced, saved offline through SessionManager, and a
     * DeliveryListUpdateEvent is posted for subscribers; otherwise only an error toast is shown.
     */
    private void deliveryListSuccess(DeliveryResponse resp){
        if(resp.isSuccessful()){
            mDataSource.getDriver().updateDeliveries(resp.deliveries);
            mDataSource.getDriver().storeDeliveriesOffline(new SessionManager(getApplicationContext()), resp.deliveries);
            mDataSource.eventBus.post(new DeliveryListUpdateEvent());
        }else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reply handler for the timer's shift-id poll. Success stores the id for later endShift calls
     * and asks DeliveryApplication to check pending deliveries; failure runs the same teardown as
     * endShiftSuccess, without the toast, notification clearing or shift_id reset.
     */
    private void ShiftSuccess(ShiftResponse resp) {
        if (resp.isSuccessful()) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // The id is stored as a string because endShift reads it back with getString.
            editor.putString("shift_id", "" + resp.shiftId);
            editor.apply();
            DeliveryApplication delApplication = (DeliveryApplication) getApplication();
            delApplication.checkPendingDeliveries();
        } else {
            LoginSignupActivity.begin_shift_mode = 0;
            // ShiftSuccess is reached only from the timer task, so myTimer has been set by then.
            myTimer.cancel();
            mDataSource.getDriver().setfinishedorders();
            LocationUpdateEvent.setEnableDemoMode(false);
            try {
                Storage.getInstance().deleteSHIFT(getApplicationContext());
                stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
            } catch (Exception e) {

            }
            LoginSignupActivity.flag_demomode = 0;
            LoginSignupActivity.flag_latlong = 0;
            DeliveryApplication delApplication = (DeliveryApplication) getApplication();
            delApplication.updateShiftStatus(false);
            startActivity(new Intent(this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    /**
     * Confirmation dialog for ending the shift. Cancel only dismisses it, and because it is not
     * cancelable, back or an outside tap does not close it; confirming shows progress and sends
     * endShift with the stored shift_id.
     */
    public void offlineDialog(Context mContext) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button button_dis = mDialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);

        button_dis.setBackground(getDrawable(R.drawable.bg_button_red));
        button_dis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    mDialog.dismiss();
                    picProgress.setVisibility(View.VISIBLE);
                    DeliveryApplication delApplication = (DeliveryApplication) getApplication();
                    // endShiftSuccess receives every reply; the progress bar is hidden on both the
                    // reply path and the error path.
                    delApplication.getService().endShift(sharedpreferences.getString("shift_id", ""))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(LanguageChooseActivity.this) {
                                @Override
                                public void onNext(@NonNull StandardResponse resp) {
                                    picProgress.setVisibility(View.GONE);
                                    endShiftSuccess(resp);
                                    Log.d("driver", "delivery: End shift Response " + resp.response);
                                    Log.d("driver", "delivery: End shift isSuccess " + resp.isSuccessful());
                                    Log.d("driver", "delivery: End shift success " + resp.success);
                                }

                                @Override
                                public void onError(@NonNull Throwable err) {
                                    super.onError(err);
                                    picProgress.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Reuses the dialog_offline layout, replacing the message with the driver's name plus the
     * logout question and relabelling the button. The name lookup sits in a try so that a failure
     * still leaves an empty name.
     */
    public void logoutDialog(Context mContext) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView textPopup = mDialog.findViewById(R.id.tv_msg);
        Button button_dis = mDialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);

        button_dis.setBackground(getDrawable(R.drawable.bg_button_red));
        String name = "";

        try {

            if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().name != null) {
                name = mDataSource.getDriver().name;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        textPopup.setText(name + getString(R.string.are_your_sure_you_want_to));
        button_dis.setText(getString(R.string.Log_Out));
        button_dis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // The saved profile path is cleared before logging out, so the next user's
                    // menu falls back to initials.
                    FunctionsNew.setPrefData("user_profile_path", "", mContext);
                    logoutUser(mDialog); // Logout user from dashboard
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Calls logOutAccount and then calls itself again for as long as getAccount() still returns an
     * account. Once it returns null, the dialog closes and the task restarts at LoginActivity.
     */
    private void logoutUser(DialogInterface di) {
        DeliveryApplication delApplication = (DeliveryApplication) getApplication();
        delApplication.logOutAccount();
        if (delApplication.getAccount() != null) {
            logoutUser(di);
        } else {
            di.dismiss();
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }


    /**
     * Yes disconnects chat and closes every activity in this task's affinity; No only dismisses
     * the dialog.
     */
    public void exitAppDialog(Context mContext) {

        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView textPopup = mDialog.findViewById(R.id.tv_msg);
        Button button_dis = mDialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);

        String name = (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().name != null) ? mDataSource.getDriver().name : "";
        textPopup.setText(name + getResources().getString(R.string.are_your_sure_you_want_to_exit));
        button_dis.setText(getString(R.string.Yes));
        btn_cancel.setText(getString(R.string.No));

        button_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChatHelper.disconnect();
                finishAffinity();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Back first closes an open start drawer, showing the pending count when there is one.
     * Otherwise an empty "from" asks before exiting the app, and a non-empty "from" just returns
     * to the caller.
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
            if (from.isEmpty()) {
                exitAppDialog(mContext);
            }else{
                finish();
            }
        }
    }

    /**
     * Returns true only when the first configured locale's language is "ar". From Android N the
     * locale list is used, and the single configuration locale is used before that; any exception
     * returns false.
     */
    public static Boolean isArabicSelected(Context context) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            Locale currentLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
            return currentLocale.getLanguage().equals("ar");
        }catch (Exception e){
            return  false;
        }
    }
}
