/*
 * Runs the driver profile screen, its side navigation drawer and the order and shift upkeep behind
 * them while the screen is visible. onCreate binds the views, wires each drawer row to its
 * destination, fills the vehicle spinner and asks the service for the profile; the Update action
 * sends the edited fields back and refreshes the drawer name. Order badges read the shared
 * DataSource driver and are refreshed by a broadcast receiver held from onResume to onPause, by
 * event-bus subscribers held from onStart to onStop, and by a 30-second timer that polls pending
 * deliveries, refreshes the shift id and can end the shift. A picked or captured image is uploaded
 * first and its returned path is then saved as the profile picture. The static
 * LoginSignupActivity.begin_shift_mode gates most shift-only behaviour: 0 hides the order rows and
 * turns the end-shift entry into log out.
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
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.DeliveryListUpdateEvent;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.service.DeliveryResponse;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.PicuploadResponse;
import com.velsalor.driver.service.ProfileData;
import com.velsalor.driver.service.ProfileResponse;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.ShiftResponse;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.service.UpdatepropicResponse;
import com.velsalor.driver.service.Vehicledata;
import com.velsalor.driver.util.CounterBroadCastReceiver;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.util.GPSTracker;
import com.velsalor.driver.util.InputStreamRequestBody;
import com.velsalor.driver.util.VehicleType;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ActivityProfile extends MyBaseActivity {

    /**
     * tvUpdate and pending_order_main are looked up in the custom action bar view inflated in
     * onCreate, not in the activity layout. tvUserName shows the driver's initials when no profile
     * picture path is stored.
     */
    TextView tvUpdate, pending_order_main, tvUserName;
    public Spinner profile_spinner_vehicle;
    /**
     * current_orders_number and pending_orders_number show their counts in the drawer as "(n)".
     * but_end_shift is relabelled Log Out when no shift is running.
     */
    public Button current_orders_number, pending_orders_number, but_current_orders, but_completed_orders, but_waiting_orders, but_profile, but_language, but_performance, but_setting, but_end_shift;
    /**
     * updateProfileOnSuccess fills these fields from the server. The Update action sends name,
     * email, phone, model, plate and personal id; profile_city is displayed but not sent.
     */
    public EditText profile_email, profile_phone, profile_plate, profile_model, profile_name, profile_city, personalId;
    ImageView pro_pic, ivLogout;
    /**
     * clProgress is the loading overlay. It is shown before a request and hidden again in that
     * request's callbacks or catch blocks.
     */
    ConstraintLayout clProgress, clCurrentOrder, clCompleteOrder, clWaitingOrder, clProfile, clPerformance, clSettings,
            clContactSupport, clLanguage, clDisplay, clLogout, clMenuProPic, clMap;
    CardView cvChangePassword;
    TextView menu_name, menu_email;
    private ActionBarDrawerToggle mDrawerToggle;
    public DeliveryService mService;
    public static DataSource mDataSource;
    public SharedPreferences sharedpreferences;
    public final String MyPREFERENCES = "MyPrefs";
    /**
     * handler, handlerThread, looper, receiver and filter are rebuilt on every onResume. onPause
     * unregisters the receiver and quits the looper, so a looper from an earlier resume is not
     * reused.
     */
    Handler handler;
    HandlerThread handlerThread;
    BroadcastReceiver receiver;
    IntentFilter filter;
    Looper looper;
    ImageView imMenu;
    RelativeLayout relativeLayout_profile;
    private DrawerLayout mDrawer;
    /**
     * Assigned in the field initializer, so it is the activity itself and is usable in every
     * callback.
     */
    Context mContext = this;
    /**
     * Polling timer. It is created in onResume and cancelled in onStop and on both shift-ending
     * paths.
     */
    Timer myTimer;
    CardView cvCamera, cvChoosePhoto;
    /**
     * Uri of the last image the picker returned. While a profile path is stored,
     * setupProfilePicture draws this local image in preference to the remote path.
     */
    private Uri localUri;
    /**
     * Request code passed to ImagePicker. onActivityResult treats only this code as a picked
     * image.
     */
    private static final int IMAGE_PICKER = 1010;
    /**
     * Read from the "orderValue" extra, defaulting to false. When true, pendingItemsUpdate updates
     * the badges but never calls showPendingItemDialog on the non-auto-accept path.
     */
    private boolean orderValue;
    RoundedImageView rivProfile;
    /**
     * Id of the newest pending delivery; acceptOrder is sent with this value.
     */
    private long mPendingItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findAllViews and the later findViewById calls, or those
        // lookups return null.
        setContentView(R.layout.activity_profile);
        // The title and home icon are hidden because a custom view, attached further down,
        // replaces the whole action bar content.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Binds the profile form and picture views that the listeners below and
        // setupProfilePicture reference.
        findAllViews();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        orderValue = getIntent().getBooleanExtra("orderValue", false);
        mDataSource = DataSource.getInstance();
        // Inflated with no parent; the MATCH_PARENT layout params are supplied when it is set as
        // the action bar's custom view.
        View mCustomView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        TextView mTitleTextView = mCustomView.findViewById(R.id.textView_actionbar_title);
        mTitleTextView.setText(getResources().getString(R.string.Profile));
        imMenu = mCustomView.findViewById((R.id.btn_slide));
        tvUpdate = mCustomView.findViewById(R.id.tv_update);
        tvUpdate.setVisibility(View.VISIBLE);

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The save handler hides the keyboard, checks the network, reads every form field,
                // and sends the update only when name, email and phone are all non-empty.
                FunctionsNew.hideKeyboard(mContext);
                if (Function.isNetworkAvailable(ActivityProfile.this)) {
                    final String name = profile_name.getText().toString();
                    final String email = profile_email.getText().toString();
                    String phone = profile_phone.getText().toString();
                    String model = profile_model.getText().toString();
                    String plate = profile_plate.getText().toString();
                    String perId = personalId.getText().toString();
                    int pos = profile_spinner_vehicle.getSelectedItemPosition();
                    // The spinner position is turned into a type string by
                    // VehicleType.parseVehicleType. This works only while the spinner list built
                    // in onCreate keeps the order that VehicleType expects.
                    String vehicleType = VehicleType.parseVehicleType(pos);

                    // Only name, email and phone are required; empty model, plate or personal id
                    // are sent as empty strings. For example, name "A", email "" and phone "1"
                    // shows the fill-up toast, and no request is made.
                    if (name.equals("") || email.equals("") || phone.equals("")) {

                        Toast.makeText(mContext, getString(R.string.Please_fill_up_every_field), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The overlay is shown before subscribing and hidden in both onNext
                            // and onError, so a failed request does not leave it on screen.
                            clProgress.setVisibility(View.VISIBLE);
                            // Vehicledata receives the selected type, the model, an empty third
                            // value and the plate.
                            Vehicledata vehicle = new Vehicledata(vehicleType, model, "", plate);
                            DeliveryApplication mApplication = (DeliveryApplication) getApplication();
                            mService = mApplication.getService();
                            // Runs on the IO scheduler and delivers to the main thread, so the
                            // callbacks can touch views directly. ProfileData's second argument is
                            // passed as an empty string.
                            mService.updateProfileInfo(new ProfileData(name, "", phone, email, vehicle, perId))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseObserver<StandardResponse>(mContext) {
                                        @Override
                                        public void onNext(StandardResponse standardResponse) {
                                            clProgress.setVisibility(View.GONE);
                                            // The submitted name is captured in a final local, so
                                            // the drawer shows the value that was sent rather than
                                            // whatever the field holds when the reply arrives.
                                            updateProfileResponse(standardResponse, name);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            clProgress.setVisibility(View.GONE);
                                        }
                                    });
                        } catch (Exception e) {
                            // Reached only when building or subscribing throws synchronously;
                            // request failures arrive in onError instead.
                            clProgress.setVisibility(View.GONE);
                            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Toggles the drawer by hand and swaps the icon. The pending badge is hidden on open, and
        // the drawer toggle's onDrawerClosed restores it.
        imMenu.setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                imMenu.setImageResource(R.drawable.menu_icon);
                mDrawer.closeDrawer(GravityCompat.START);
            } else {
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                mDrawer.openDrawer(GravityCompat.START);
                pending_order_main.setVisibility(View.GONE);
            }
        });

        // The custom view is sized to fill the action bar in both directions.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(mCustomView, layoutParams);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The imMenu listener above reads mDrawer only when it is clicked, and this assignment has
        // run by then.
        mDrawer = findViewById(R.id.drawer_layout);
        cvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityProfile.this, ChangePasswordActivity.class));
            }
        });

        // These callbacks also fire when the drawer is swiped, so the icon and the action bar
        // badge stay in step with manual opening as well as with imMenu taps.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawer,
                R.string.Velsalor_Drive,
                R.string.Velsalor_Drive) {
            public void onDrawerClosed(View view) {

                imMenu.setImageResource(R.drawable.menu_icon);
                supportInvalidateOptionsMenu();
                // The badge comes back only during an active shift with at least one pending item.
                // Otherwise it stays hidden, as onDrawerOpened left it.
                if (LoginSignupActivity.begin_shift_mode == 1) {
                    if (mDataSource.getDriver().getPendingItems().size() > 0) {
                        pending_order_main.setVisibility(View.VISIBLE);
                        pending_order_main.setText("" + mDataSource.getDriver().getPendingItems().size());
                    }
                }
            }

            public void onDrawerOpened(View drawerView) {
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                supportInvalidateOptionsMenu();
                pending_order_main.setVisibility(View.GONE);

            }

            @Override
            public void onDrawerSlide(View view, float v) {
                super.onDrawerSlide(view, v);
                // Bringing the drawer to the front and re-laying out on every slide step keeps it
                // drawn above the content while it moves.
                mDrawer.bringChildToFront(view);
                mDrawer.requestLayout();
            }
        };

        // Registers the toggle, so its open, close and slide overrides receive the drawer's
        // events.
        mDrawer.setDrawerListener(mDrawerToggle);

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
        // Looked up in mCustomView because the badge belongs to the custom action bar layout.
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

        // Starts as an empty list, so the count logic below runs and hides the badge when no
        // driver is loaded.
        List<Delivery> deliveryList = new ArrayList<>();
        if (mDataSource != null && mDataSource.getDriver() != null) {
            deliveryList = mDataSource.getDriver().getDeliveries();
        }

        if (deliveryList.size() > 0) {
            current_orders_number.setVisibility(View.VISIBLE);
            current_orders_number.setText("(" + deliveryList.size() + ")");
        } else {
            current_orders_number.setVisibility(View.GONE);
        }
        // Publishes the current-order count through CounterBroadCastReceiver each time this screen
        // is created.
        CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder(this, deliveryList.size());

        // The pending badges appear only in shift mode 1 with items waiting. For example, 3
        // pending items gives "3" on the action bar badge and "(3)" in the drawer. Any mode other
        // than 1 hides both badges.
        List<Delivery> pendingDeliveryList = mDataSource != null && mDataSource.getDriver() != null
                ? mDataSource.getDriver().getPendingItems() : new ArrayList<Delivery>();
        if (LoginSignupActivity.begin_shift_mode == 1) {

            if (pendingDeliveryList.size() > 0) {
                pending_order_main.setVisibility(View.VISIBLE);
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_order_main.setText(String.valueOf(pendingDeliveryList.size()));
                pending_orders_number.setText("(" + pendingDeliveryList.size() + ")");
            } else {
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }
        } else {
            pending_order_main.setVisibility(View.GONE);
            pending_orders_number.setVisibility(View.GONE);
        }

        // Mode 0 means no shift. It overrides the counts set above, hides the three order rows and
        // relabels the end-shift entry with a logout icon. Modes other than 0 and 1 keep the order
        // rows visible but hide the pending badges.
        if (LoginSignupActivity.begin_shift_mode == 0) {
            current_orders_number.setVisibility(View.GONE);
            pending_order_main.setVisibility(View.GONE);
            pending_orders_number.setVisibility(View.GONE);
            clCurrentOrder.setVisibility(View.GONE);
            clCompleteOrder.setVisibility(View.GONE);
            clWaitingOrder.setVisibility(View.GONE);
            but_end_shift.setText(R.string.Log_Out);
            ivLogout.setImageDrawable(getResources().getDrawable(R.drawable.ic_logout));
            pending_order_main.setVisibility(View.GONE);
        }

        // The drawer email comes from preferences and is blank if the key was never stored.
        if (sharedpreferences.contains("user_email"))
            menu_email.setText(sharedpreferences.getString("user_email", ""));
        else
            menu_email.setText("");

        String name = "";

        // Falls back to an empty drawer name when there is no DataSource, no driver, or no name.
        if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().name != null)
            name = mDataSource.getDriver().name;

        menu_name.setText(name);


        // Runs after mDataSource and rivProfile are set, because both are read on the initials
        // path.
        setupProfilePicture();

        // The display row is shown only when the theme-selection flag is on; otherwise it keeps
        // its layout visibility.
        if (YDelegate.IS_THEME_SELECTION_ENABLE) {
            clDisplay.setVisibility(View.VISIBLE);
        }

        relativeLayout_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("mode", "onClick: Begin shift mode : " + LoginSignupActivity.begin_shift_mode);

                // With no shift, the header restarts at AccountActivity in a cleared task. During
                // a shift it opens AccountActivityProfile and finishes this screen. Any other mode
                // only logs.
                if (LoginSignupActivity.begin_shift_mode == 0) {
                    startActivity(new Intent(mContext, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else if (LoginSignupActivity.begin_shift_mode == 1) {
                    startActivity(new Intent(mContext, AccountActivityProfile.class));
                    finish();
                }
            }
        });

        clCurrentOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Most drawer entries start their screen and call finish(), so Back from there
                // does not return to this profile. The delivery list is opened with "firsTime" set
                // to false.
                Intent deliveryListIntent = new Intent(mContext, DeliveryListActivity.class).putExtra("firsTime", false);
                startActivity(deliveryListIntent);
                finish();
            }
        });

        ChatHelper.checkForChatEnablity(this, getApplication(), sharedpreferences, findViewById(R.id.clMessages), mDrawer);

        clCompleteOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent finishedOrdersIntent = new Intent(mContext, ActivitFinshedOrders.class);
                startActivity(finishedOrdersIntent);
                finish();
            }
        });

        clWaitingOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pendingOrdersIntent = new Intent(mContext, ActivityPendingOrders.class);
                startActivity(pendingOrdersIntent);
                finish();
            }
        });

        clLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out without a shift needs no server call. Ending a shift calls endShift,
                // so the offline dialog is offered only when the network is available.
                if (LoginSignupActivity.begin_shift_mode == 0) {
                    logoutDialog(mContext);
                } else {
                    if (Function.isNetworkAvailable(ActivityProfile.this)) {
                        offlineDialog(mContext);
                    } else
                        Toast.makeText(ActivityProfile.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        clSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(mContext, ActivitySettingsNew.class);
                startActivity(settingsIntent);
                finish();
            }
        });

        clContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String number;
                // Does nothing unless a dispatcher support number has been stored.
                if (sharedpreferences.contains("dispatcher_support_number")) {
                    number = sharedpreferences.getString("dispatcher_support_number", "");
                    FunctionsNew.callDispatcherDialog(mContext, number);
                }
            }
        });

        clProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Profile is the current screen, so the row only closes the drawer;
                // overridePendingTransition(0, 0) turns off the transition animation.
                mDrawer.closeDrawer(GravityCompat.START);
                ActivityProfile.this.overridePendingTransition(0, 0);
            }
        });

        clLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent languageIntent = new Intent(mContext, LanguageChooseActivity.class);
                startActivity(languageIntent);
                finish();
            }
        });

        clPerformance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent performanceIntent = new Intent(mContext, ActivityPerformance.class);
                startActivity(performanceIntent);
                finish();
            }
        });

        clDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike most drawer rows, this one closes the drawer and keeps this activity
                // alive, so Back returns here.
                mDrawer.closeDrawer(GravityCompat.START);

                Intent appearanceIntent = new Intent(mContext, AppearanceSettingsActivity.class);
                startActivity(appearanceIntent);
            }
        });

        // Nine entries, positions 0 to 8. Both VehicleType.parseVehicleType on save and
        // VehicleType.getVehicleTypePosition on load index this list by position; CAR, for
        // instance, sits at index 5, so reordering these lines changes which type is saved.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.WALKING));
        list.add(getString(R.string.BICYCLE));
        list.add(getString(R.string.SCOOTER));
        list.add(getString(R.string.E_BIKE));
        list.add(getString(R.string.MOTORCYCLE));
        list.add(getString(R.string.CAR));
        list.add(getString(R.string.VAN));
        list.add(getString(R.string.PICKUP_TRUCK));
        list.add(getString(R.string.TRUCK));

        // Separate layouts for the closed spinner and for its dropdown rows.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        profile_spinner_vehicle.setAdapter(dataAdapter);

        DeliveryApplication mApplication = (DeliveryApplication) getApplication();
        mService = mApplication.getService();
        try {

            // The profile is fetched once per onCreate and fills the form when the reply arrives.
            // Until then the fields keep their layout defaults. Errors are left to
            // ResponseObserver's default handling.
            mService.getProfileInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<ProfileResponse>(mContext) {
                        @Override
                        public void onNext(ProfileResponse profileResponse) {
                            updateProfileOnSuccess(profileResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }


        // Both picture options go through checkPermission, which opens the picker at once when
        // permission is already granted and otherwise asks for it.
        cvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission("camera");
            }
        });

        cvChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission("gallery");
            }
        });
    }

    /**
     * Setup ProfilePicture and Name fall back
     */
    private void setupProfilePicture() {
        // "user_profile_path" is written by the upload flow and cleared to "" on logout. An empty
        // value switches the drawer to the initials view.
        String profilePic = FunctionsNew.getPrefData("user_profile_path", this);
        if (!profilePic.isEmpty()) {
            // After a pick, localUri is drawn into both the drawer image and the form's rounded
            // image, so the new picture appears without reloading the remote path.
            if (localUri != null) {
                Glide.with(mContext).load(localUri).into(pro_pic);
                Glide.with(mContext).load(localUri).into(rivProfile);
            } else {
                Glide.with(mContext).load(profilePic).into(pro_pic);
                Glide.with(mContext).load(profilePic).into(rivProfile);
            }
        } else {
            // No stored picture: the image is hidden and the initials container is shown instead.
            pro_pic.setVisibility(View.GONE);
            clMenuProPic.setVisibility(View.VISIBLE);
            // Splitting the trimmed name on runs of whitespace gives one element for a single
            // word. An empty name gives a single empty string, so neither branch below sets text
            // and tvUserName keeps its previous value. This path expects the driver name to be
            // non-null whenever no profile path is stored; no driver loaded counts as an empty name.
            String[] nameTemp = (mDataSource.getDriver() == null ? "" : mDataSource.getDriver().name).trim().split("\\s+");
            // One word: a single letter shows as that letter, and longer words show their first
            // two letters. For example, "j" becomes "J" and "anna" becomes "AN".
            if (nameTemp.length == 1) {
                if (!nameTemp[0].trim().isEmpty() && nameTemp[0].trim().length() == 1)
                    tvUserName.setText(nameTemp[0].toUpperCase(Locale.ROOT));
                else if (!nameTemp[0].trim().isEmpty() && nameTemp[0].trim().length() > 1)
                    tvUserName.setText(nameTemp[0].substring(0, 2).toUpperCase(Locale.ROOT));
            } else {
                // Two or more words use the first letters of the first two words only. For
                // example, "john ronald smith" becomes "JR".
                String displayName = "";
                displayName = (nameTemp[0].trim() != null && nameTemp[0].trim().length() > 0 ? nameTemp[0].trim().substring(0, 1).toUpperCase(Locale.ROOT) : "") + (nameTemp[1].trim() != null && nameTemp[1].trim().length() > 0 ? nameTemp[1].trim().substring(0, 1).toUpperCase(Locale.ROOT) : "");
                tvUserName.setText(displayName);
            }
        }
    }

    /**
     * Binds the views of the activity layout that onCreate's listeners and the upload flow use. It
     * must run after setContentView.
     */
    private void findAllViews() {
        profile_name = findViewById(R.id.textView_name);
        profile_email = findViewById(R.id.textView_email);
        profile_phone = findViewById(R.id.textView_phone);
        profile_model = findViewById(R.id.editText_model);
        profile_plate = findViewById(R.id.editText_plate);
        profile_city = findViewById(R.id.editText_city);
        personalId = findViewById(R.id.textView_personal_id);
        profile_spinner_vehicle = findViewById(R.id.spinner_vehicle);
        ivWaiting = findViewById(R.id.ivWaiting);
        ivCheck = findViewById(R.id.ivCheck);
        ivAlarm = findViewById(R.id.ivAlarm);
        clProgress = findViewById(R.id.cl_progress);
        cvChangePassword = findViewById(R.id.cvChangePassword);
        cvCamera = findViewById(R.id.cv_camera);
        cvChoosePhoto = findViewById(R.id.cv_choose_photo);
        rivProfile = findViewById(R.id.riv_profile);
    }

    /**
     * Bound in findAllViews.
     */
    ImageView ivWaiting, ivCheck, ivAlarm;

    @Override
    public void onStop() {

        // purge drops the cancelled tasks from the timer's queue after cancel stops future runs.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
        try {
            // Stops the @Subscribe handlers from running while the screen is not visible.
            // Exceptions from unregistering are ignored.
            mDataSource.eventBus.unregister(this);
        } catch (Exception exception) {

        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        try {
            // Pairs with the unregister in onStop. If registration throws, a fresh instance of
            // this activity is started.
            mDataSource.eventBus.register(this);
        } catch (Exception e) {
            startActivity(new Intent(this, ActivityProfile.class));
        }
        super.onStart();
    }

    protected void onResume() {
        // A new thread is needed each time because onPause quits the previous looper.
        handlerThread = new HandlerThread("ht");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper);
        filter = new IntentFilter(CounterBroadCastReceiver.ACTION_LOCATION_BROADCAST);
        // onReceive runs on the handler thread, so the view updates are posted to the UI thread. A
        // missing "pending" extra counts as 0, which hides the badge. The type "pending" drives
        // both pending badges, and any other type drives the current-order count. For example,
        // pending=4 with type "pending" shows "4" and "(4)".
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int counter = intent.getIntExtra("pending", 0);
                        String type = intent.getStringExtra("type");
                        Log.d("broadCast", "onReceive: " + counter);
                        if (counter == 0) {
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
                                pending_order_main.setText("" + counter);
                                pending_orders_number.setText("(" + counter + ")");
                            } else {
                                current_orders_number.setVisibility(View.VISIBLE);
                                current_orders_number.setText("(" + counter + ")");
                            }
                        }
                    }
                });
            }
        };
        // No broadcast permission is required, and passing the handler makes onReceive run on the
        // handler thread instead of the main thread.
        registerReceiver(receiver, filter, null, handler);
        super.onResume();
        if (Function.isNetworkAvailable(ActivityProfile.this)) {
            // The same pending-badge rule as in onCreate, rechecked on every resume because the
            // lists may have changed while the screen was hidden.
            if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().getPendingItems() != null && LoginSignupActivity.begin_shift_mode == 1) {
                if (mDataSource.getDriver().getPendingItems().size() > 0) {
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
            // The timer is created only when the network is available at resume time. It fires at
            // once and then every 30000 ms, which is 30 seconds. onStop and both shift-ending
            // paths cancel it, and so does the next resume before it creates its own.
            if (myTimer != null)
                myTimer.cancel();
            myTimer = new Timer();
            // TimerTask runs on the timer's own thread, so the whole body is posted to the UI
            // thread, where it starts requests and shows toasts.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                DeliveryApplication mApplication = (DeliveryApplication) getApplication();
                                // During shift mode 1, each tick asks the application to check
                                // pending deliveries and refreshes the shift id. ShiftSuccess
                                // either stores the id or tears the shift down.
                                if (LoginSignupActivity.begin_shift_mode == 1) {
                                    mApplication.checkPendingDeliveries();
                                    mApplication.getService().getShiftId()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<ShiftResponse>(mContext) {
                                                @Override
                                                public void onNext(ShiftResponse shiftResponse) {
                                                    ShiftSuccess(shiftResponse);
                                                }
                                            });
                                }

                                Date localDate = Calendar.getInstance().getTime();

                                // Any non-zero mode is checked against
                                // DeliveryApplication.isShiftOnMoreThanEightHours with the current
                                // local time. While that returns true, every tick sends endShift
                                // with the stored shift id, or "" if none is stored, until
                                // endShiftSuccess sets the mode to 0 and cancels the timer.
                                if (LoginSignupActivity.begin_shift_mode != 0 && DeliveryApplication.isShiftOnMoreThanEightHours(localDate)) {
                                    mApplication.getService().endShift(sharedpreferences.getString("shift_id", "")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseObserver<StandardResponse>(ActivityProfile.this) {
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
                            } catch (Exception e) {
                                // Covers only the service calls above; the location block below
                                // runs after this try, whether or not it threw.
                                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                            // Runs when a shift is active and
                            // DeliveryApplication.isLocationEnabled returns false. A single
                            // GPSTracker fix is then posted as a LocationUpdateEvent.
                            if (LoginSignupActivity.begin_shift_mode != 0 && !DeliveryApplication.isLocationEnabled(mContext)) {

                                GPSTracker gpsTracker = new GPSTracker(getApplicationContext());
                                Location location = gpsTracker.getLocation();
                                LatLng latLng;
                                // A fix whose latitude and longitude are both exactly 0 counts as
                                // missing. Latitude 0 with longitude 12, for example, is still
                                // used. A missing fix shows the location toast and posts (0, 0).
                                if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
                                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.Please_turn_on_the_location), Toast.LENGTH_LONG).show();
                                    latLng = new LatLng(0.0, 0.0);
                                }
                                mDataSource.eventBus.post(new LocationUpdateEvent(latLng));
                            }
                        }
                    });
                }

            }, 0, 30000);
        } else {
            Toast.makeText(ActivityProfile.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onPause() {

        // Failures from unregistering are ignored. quitSafely lets the handler thread finish its
        // queued messages before it stops. The timer keeps running until onStop.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            if (looper != null)
                looper.quitSafely();
        }
        super.onPause();
    }


    private void ShiftSuccess(ShiftResponse shiftResponse) {
        // On success the shift id is stored as a string for later endShift calls.
        if (shiftResponse.isSuccessful()) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("shift_id", "" + shiftResponse.shiftId);
            editor.apply();
        } else {

            // An unsuccessful reply runs the local shift teardown: mode reset, timer cancelled,
            // orders finished, demo mode off, stored shift deleted, location service stopped,
            // flags cleared and shift status reported. Unlike endShiftSuccess, it leaves the
            // "shift_id" preference as it is, does not cancel notifications and shows no toast.
            LoginSignupActivity.begin_shift_mode = 0;
            myTimer.cancel();
            mDataSource.getDriver().setfinishedorders();
            LocationUpdateEvent.setEnableDemoMode(false);
            try {
                Storage.getInstance().deleteSHIFT(this);
                stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ServiceStop", e.getMessage() + " \n" + e.getCause());
            }
            LoginSignupActivity.flag_demomode = 0;
            LoginSignupActivity.flag_latlong = 0;
            ((DeliveryApplication) getApplication()).updateShiftStatus(false);
            startActivity(new Intent(this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter keys that reach the activity unhandled are consumed here; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void updateProfileOnSuccess(ProfileResponse profileResponse) {
        // Fills the form only on success; a failed reply leaves the fields untouched. The
        // successful reply is read with carrierData and its vehicle assumed to be present.
        if (profileResponse.isSuccessful()) {

            profile_email.setText(profileResponse.carrierData.email);
            profile_phone.setText(profileResponse.carrierData.phoneNumber);
            profile_model.setText(profileResponse.carrierData.vehicle.model);
            profile_plate.setText(profileResponse.carrierData.vehicle.plate);
            profile_name.setText(profileResponse.carrierData.name);
            profile_city.setText(profileResponse.carrierData.areaName);
            personalId.setText(profileResponse.carrierData.personalId);
            // Turns the stored vehicle type back into a spinner position, the reverse of the
            // mapping used on save.
            profile_spinner_vehicle.setSelection(VehicleType.getVehicleTypePosition(profileResponse.carrierData.vehicle.type));
            profile_spinner_vehicle.setVisibility(View.VISIBLE);
        }
    }

    private void updateProfileResponse(StandardResponse standardResponse, String name) {
        // The server's response text is shown either way. On success, the drawer name and the
        // DataSource driver record take the submitted name and keep the existing company and
        // driver ids. setupProfilePicture then recomputes the initials from that name.
        if (standardResponse.isSuccessful()) {
            Toast.makeText(ActivityProfile.this, standardResponse.response, Toast.LENGTH_SHORT).show();
            menu_name.setText(name);
            mDataSource.setDriverDetails(mDataSource.getDriver().compnayId,
                    mDataSource.getDriver().id,
                    name);
            setupProfilePicture();
        } else {
            Toast.makeText(ActivityProfile.this, standardResponse.response, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 checks only the first result. Codes 1, used by checkPermission, and 1342 check
        // every result. A grant does nothing here, so the user taps camera or gallery again. A
        // denial with no rationale to show opens the settings dialog, and the return keeps that
        // dialog to one.
        if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                }
                else {
                    FunctionsNew.openSettingsDialog(this);
                }
            }
        } else if (requestCode == 1 || requestCode == 1342) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    }
                    else {
                        FunctionsNew.openSettingsDialog(this);
                        return;
                    }
                }
            }
        }
    }


    private void endShiftSuccess(StandardResponse standardResponse) {
        // The inner try lets a failure while deleting the stored shift or stopping the location
        // service be logged, while the rest of the teardown still runs. The outer catch reports
        // any other failure as a toast, and the screen stays as it is.
        if (standardResponse.isSuccessful()) {
            try {

                // Setting the mode to 0 first stops the timer body and the receivers from treating
                // the shift as active during the rest of the teardown.
                LoginSignupActivity.begin_shift_mode = 0;
                if (myTimer != null)
                    myTimer.cancel();
                mDataSource.getDriver().setfinishedorders();
                LocationUpdateEvent.setEnableDemoMode(false);
                try {
                    Storage.getInstance().deleteSHIFT(getApplicationContext());
                    stopService(new Intent(getApplicationContext(), FuseLocationUpdatesService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ServiceStop", e.getMessage() + " \n" + e.getCause());
                }
                LoginSignupActivity.flag_demomode = 0;
                LoginSignupActivity.flag_latlong = 0;
                ((DeliveryApplication) getApplication()).updateShiftStatus(false);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Clearing the stored id means a later endShift or ShiftSuccess cannot reuse the
                // finished shift's id.
                editor.putString("shift_id", "");
                editor.apply();
                Toast.makeText(ActivityProfile.this, standardResponse.response, Toast.LENGTH_SHORT).show();
                final NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNM != null) {
                    mNM.cancelAll();
                }
                FuseLocationUpdatesService.stop();
                // Clearing the task sends the driver to AccountActivity with no shift screens left
                // on the back stack.
                startActivity(new Intent(ActivityProfile.this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (Exception e) {
                Toast.makeText(ActivityProfile.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ActivityProfile.this, standardResponse.response, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void pendingItemsUpdate(final PendingDeliveryItemEvent event) {
        // Reads the static PendingDeliveryItemEvent.delivery rather than the event argument.
        if (PendingDeliveryItemEvent.delivery != null) {

            // With auto-accept "1", the delivery goes straight to showPendingItemDialog, which
            // sends acceptOrder, and the badges are not refreshed here.
            if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
                showPendingItemDialog(PendingDeliveryItemEvent.delivery);
            } else {
                List<Delivery> pendingDeliveryList = mDataSource.getDriver().getPendingItems();
                if (LoginSignupActivity.begin_shift_mode == 1) {

                    if (pendingDeliveryList.size() > 0) {
                        pending_order_main.setVisibility(View.VISIBLE);
                        pending_orders_number.setVisibility(View.VISIBLE);
                        pending_order_main.setText(String.valueOf(pendingDeliveryList.size()));
                        pending_orders_number.setText("(" + pendingDeliveryList.size() + ")");
                    } else {
                        pending_order_main.setVisibility(View.GONE);
                        pending_orders_number.setVisibility(View.GONE);
                    }
                } else {
                    pending_order_main.setVisibility(View.GONE);
                    pending_orders_number.setVisibility(View.GONE);
                }


                // The popup is attempted only when flag_popup is 0 or 2, and flag_popup is then
                // set to 1, so later events skip it until showPendingItemDialog resets the flag to
                // 0. On this path auto-accept is not "1", so showPendingItemDialog records the id
                // and sends nothing.
                if (!orderValue) {
                    if (LoginSignupActivity.flag_popup != 0 && LoginSignupActivity.flag_popup != 2) {

                    } else
                        showPendingItemDialog(PendingDeliveryItemEvent.delivery);
                    LoginSignupActivity.flag_popup = 1;
                }
            }
        }
    }


    private void showPendingItemDialog(final Delivery delivery) {
        // Holds the most recent pending delivery. The accept response removes the id of the
        // delivery that it accepted.
        mPendingItemId = delivery.id;
        // Sends acceptOrder only when auto-accept is "1" and the network is available. flag_popup
        // is reset to 0 before the request so the next pending event can be processed again.
        if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
            if (Function.isNetworkAvailable(ActivityProfile.this)) {
                try {
                    DeliveryApplication mApplication = (DeliveryApplication) getApplication();

                    ResponseObserver<StandardResponse> observer = new ResponseObserver<StandardResponse>(this) {
                        @Override
                        public void onNext(StandardResponse standardResponse) {
                            // Uses the id captured from this delivery rather than mPendingItemId,
                            // which a newer event may already have overwritten.
                            handlePendingItem(standardResponse, delivery.id, true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    };
                    LoginSignupActivity.flag_popup = 0;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("carrierId", mDataSource.getDriver().id);
                        BodyDataOrder bodyData = new BodyDataOrder();
                        // The carrier id is parsed from the driver id string. A non-numeric id
                        // throws NumberFormatException, which the inner catch prints, and no
                        // request is sent.
                        bodyData.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        mApplication.getService().acceptOrder(mPendingItemId, bodyData).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(ActivityProfile.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void handlePendingItem(StandardResponse standardResponse, long id, boolean accepted) {
        // Nothing changes unless the reply succeeds. After removing the id, remaining items in
        // shift mode 1 update both badges; otherwise notifications are cleared, the location
        // service is stopped, the assigned list is reloaded and the badges are hidden.
        if (standardResponse.isSuccessful()) {
            mDataSource.getDriver().removePendingItem(id);
            List<Delivery> pendingDeliveryList = mDataSource.getDriver().getPendingItems();
            if (LoginSignupActivity.begin_shift_mode == 1 && pendingDeliveryList.size() > 0) {
                pending_order_main.setVisibility(View.VISIBLE);
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_order_main.setText(String.valueOf(pendingDeliveryList.size()));
                pending_orders_number.setText("(" + pendingDeliveryList.size() + ")");
            } else {
                final NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNM != null) {
                    Objects.requireNonNull(mNM).cancelAll();
                }
                FuseLocationUpdatesService.stop();

                refreshList();
                pending_order_main.setVisibility(View.GONE);
                pending_orders_number.setVisibility(View.GONE);
            }
        }
    }

    private void refreshList() {
        try {
            // The overlay stays up until the assigned-delivery reply or its error arrives.
            clProgress.setVisibility(View.VISIBLE);
            DeliveryApplication mApplication = (DeliveryApplication) getApplication();
            mApplication.getService().assignedDeliveryList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<DeliveryResponse>(this) {
                        @Override
                        public void onNext(DeliveryResponse deliveryResponse) {
                            clProgress.setVisibility(View.GONE);
                            deliveryListSuccess(deliveryResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            clProgress.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            clProgress.setVisibility(View.GONE);
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void deliveryListSuccess(DeliveryResponse deliveryResponse) {
        // A successful list replaces the driver's deliveries and is saved offline through
        // SessionManager. Posting DeliveryListUpdateEvent then reaches deliveryListUpdate while
        // this screen is registered on the bus.
        if (deliveryResponse.isSuccessful()) {
            mDataSource.getDriver().updateDeliveries(deliveryResponse.deliveries);
            mDataSource.getDriver().storeDeliveriesOffline(new SessionManager(getApplicationContext()), deliveryResponse.deliveries);
            mDataSource.eventBus.post(new DeliveryListUpdateEvent());
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void deliveryListUpdate(final DeliveryListUpdateEvent event) {
        // Recounts the current deliveries and republishes the count, the same way onCreate does.
        List<Delivery> deliveryList = mDataSource.getDriver().getDeliveries();
        if (deliveryList.size() > 0) {
            current_orders_number.setVisibility(View.VISIBLE);
            current_orders_number.setText("(" + deliveryList.size() + ")");
        } else {
            current_orders_number.setVisibility(View.GONE);
        }
        CounterBroadCastReceiver.sendBroadcastMessageCurrentOrder(this, deliveryList.size());
    }

    public void offlineDialog(Context mContext) {
        // Reuses the dialog_offline layout with its default texts. It cannot be cancelled by Back
        // or an outside touch, so only its two buttons close it.
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button btnGetOffline, btnCancel;
        btnGetOffline = mDialog.findViewById(R.id.btn_get_offline);
        btnCancel = mDialog.findViewById(R.id.btn_cancel);
        btnGetOffline.setBackground(getDrawable(R.drawable.bg_button_red));
        btnGetOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The dialog is dismissed before the request, and the overlay shows progress
                    // until endShift answers. endShift uses the stored shift id, or "" if none is
                    // stored.
                    mDialog.dismiss();
                    clProgress.setVisibility(View.VISIBLE);
                    DeliveryApplication mApplication = (DeliveryApplication) getApplication();
                    mApplication.getService().endShift(sharedpreferences.getString("shift_id", ""))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(ActivityProfile.this) {
                                @Override
                                public void onNext(StandardResponse standardResponse) {
                                    clProgress.setVisibility(View.GONE);
                                    endShiftSuccess(standardResponse);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    clProgress.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    clProgress.setVisibility(View.GONE);
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Function checks for Permission
     *
     * @param type : If permission check from camera option or gallery open
     */
    private void checkPermission(String type) {
        // Below Android 6 no runtime check is made. From Android 13 only CAMERA is checked, for
        // the gallery option too. In between, CAMERA plus read and write storage are all required.
        // For example, on Android 14 with the camera granted, "gallery" opens the gallery
        // directly. Denied cases request code 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (type.equals("camera")) {
                openCamera();
            } else {
                openGallery();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                if (type.equals("camera")) {
                    openCamera();
                } else {
                    openGallery();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                if (type.equals("camera")) {
                    openCamera();
                } else {
                    openGallery();
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    private void setImage(Uri localUri) {
        if (localUri != null) {
            // The initials view is swapped for placeholder images and the overlay is shown before
            // the upload starts.
            clMenuProPic.setVisibility(View.GONE);
            pro_pic.setVisibility(View.VISIBLE);
            rivProfile.setImageResource(R.drawable.ic_user);
            pro_pic.setImageResource(R.drawable.ic_user);
            clProgress.setVisibility(View.VISIBLE);
            DeliveryService service = ((DeliveryApplication) getApplication()).getService();
            // The image is sent as multipart field "picture", named from the Uri and streamed
            // through InputStreamRequestBody, with a plain-text part naming the image type.
            MultipartBody.Part body = MultipartBody.Part.createFormData(
                    "picture", InputStreamRequestBody.Companion.getFileName(mContext, localUri), new InputStreamRequestBody(mContext, localUri));
            RequestBody imageTypeName = RequestBody.create(MediaType.parse("text/plain"), "CARRIER_PROFILE_IMAGE");

            if (Function.isNetworkAvailable(ActivityProfile.this)) {
                try {
                    service.pictureUpload(imageTypeName, body)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<PicuploadResponse>(ActivityProfile.this) {
                                @Override
                                public void onNext(PicuploadResponse picuploadResponse) {
                                    try {
                                        // The overlay stays visible because pictureUploadSuccess
                                        // starts a second request that hides it.
                                        clProgress.setVisibility(View.VISIBLE);
                                        pictureUploadSuccess(picuploadResponse);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Any upload error shows the image-too-large message, then
                                    // re-enables the menu icon and unlocks the drawer.
                                    Toast.makeText(mContext, getString(R.string.Image_size_too_large), Toast.LENGTH_SHORT).show();
                                    clProgress.setVisibility(View.GONE);
                                    imMenu.setEnabled(true);
                                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
                                }
                            });
                } catch (Exception e) {
                    clProgress.setVisibility(View.GONE);
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                clProgress.setVisibility(View.GONE);
                Toast.makeText(ActivityProfile.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Nothing beyond the default cleanup; the timer, receiver and bus registration are
        // released in onStop and onPause.
        super.onDestroy();

    }

    /**
     * Function to open the Gallery
     */
    public void openGallery() {
        // The overlay is shown before the picker opens. onActivityResult hides it when no image
        // comes back, and the upload callbacks hide it otherwise. The result is limited to 500 by
        // 500 and compressed to the size passed to compress.
        clProgress.setVisibility(View.VISIBLE);
        ImagePicker.with(ActivityProfile.this)
                .galleryOnly()
                .maxResultSize(500, 500)
                .compress(25)
                .start(IMAGE_PICKER);
    }

    /**
     * Function to open the camera
     */
    private void openCamera() {
        // Same limits and the same request code as openGallery, so both sources share one result
        // path.
        clProgress.setVisibility(View.VISIBLE);
        ImagePicker.with(ActivityProfile.this)
                .cameraOnly()
                .maxResultSize(500, 500)
                .compress(25)
                .start(IMAGE_PICKER);
    }

    /**
     * Function called on success of the image upload
     */
    private void pictureUploadSuccess(PicuploadResponse pictureResponse) throws UnsupportedEncodingException {
        try {
            if (pictureResponse.isSuccessful()) {
                // Removes one leading and one trailing double quote from the returned path; for
                // example, "\"abc\"" becomes "abc".
                String filePath = pictureResponse.filePath.replaceAll("^\"|\"$", "");
                DeliveryService service = ((DeliveryApplication) getApplication()).getService();
                // The cleaned path is passed as both arguments of the profile picture update.
                service.updateProfilePicture(filePath, filePath)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseObserver<UpdatepropicResponse>(ActivityProfile.this) {
                            @Override
                            public void onNext(UpdatepropicResponse pictureResponse) {
                                try {
                                    clProgress.setVisibility(View.GONE);
                                    if (pictureResponse.isSuccessful()) {
                                        // The preference is written only after the second call
                                        // succeeds. setupProfilePicture then finds a non-empty
                                        // path and draws localUri. Exceptions in this block are
                                        // ignored.
                                        FunctionsNew.setPrefData("user_profile_path", filePath, mContext);
                                        setupProfilePicture();
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                try {
                                    clProgress.setVisibility(View.GONE);
                                    Toast.makeText(ActivityProfile.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                } catch (Exception ee) {
                                }
                            }
                        });
            } else {
                // An unsuccessful upload reply only hides the overlay and shows no message.
                clProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            clProgress.setVisibility(View.GONE);
            Toast.makeText(ActivityProfile.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle activity results for gallery and camera.
     *
     * @param requestCode Request code passed when request is raised.
     * @param resultCode  Result code (Status of result fetched)
     * @param data        Intent data for the activity
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for IMAGE_PICKER is uploaded; a cancelled pick or any other request
        // code just hides the overlay. A result with no intent throws inside the try and also
        // hides it.
        if (resultCode == RESULT_OK && requestCode == IMAGE_PICKER) {
            try {
                localUri = data.getData();
                setImage(localUri);
            } catch (Exception e) {
                clProgress.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else clProgress.setVisibility(View.GONE);
    }

    public void logoutDialog(Context mContext) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the offline dialog layout, with the message set to the driver name followed by
        // the logout question.
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = mDialog.findViewById(R.id.tv_msg);
        Button btnLogout, btnCancel;
        btnLogout = mDialog.findViewById(R.id.btn_get_offline);
        btnCancel = mDialog.findViewById(R.id.btn_cancel);

        btnLogout.setBackground(getDrawable(R.drawable.bg_button_red));
        String name = "";

        try {
            if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().name != null)
                name = mDataSource.getDriver().name;
        } catch (Exception e) {
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

        String msg = name + getString(R.string.are_your_sure_you_want_to);
        tvMsg.setText(msg);
        btnLogout.setText(getString(R.string.Log_Out));
        btnLogout.setOnClickListener(view -> {
            try {
                // The stored picture path is cleared before logging out, so the next account
                // starts on the initials view.
                FunctionsNew.setPrefData("user_profile_path", "", mContext);
                logoutUser(mDialog);
            } catch (Exception e) {
                Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

        });

        btnCancel.setOnClickListener(view -> mDialog.dismiss());
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Function to Log out user and clear account storage
     */
    private void logoutUser(final DialogInterface mDialog) {
        DeliveryApplication mApplication = (DeliveryApplication) getApplication();
        // Calls logOutAccount, then calls itself again while getAccount is still non-null. Only
        // after it returns null is the dialog dismissed and LoginActivity started in a cleared
        // task.
        mApplication.logOutAccount();
        if (mApplication.getAccount() != null) {
            logoutUser(mDialog);
        } else {
            mDialog.dismiss();
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    public void exitAppDialog(Context mContext) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = mDialog.findViewById(R.id.tv_msg);
        Button btnExit, btnCancel;
        btnExit = mDialog.findViewById(R.id.btn_get_offline);
        btnCancel = mDialog.findViewById(R.id.btn_cancel);
        String name = "";
        if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().name != null)
            name = mDataSource.getDriver().name;
        String msg = name + getResources().getString(R.string.are_your_sure_you_want_to_exit);
        tvMsg.setText(msg);
        btnExit.setText(getString(R.string.Yes));
        btnCancel.setText(getString(R.string.No));
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disconnects chat first, then finishAffinity closes this activity and those below
                // it in the same task.
                ChatHelper.disconnect();
                finishAffinity();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it and shows the drawer's pending count again
        // when items are waiting; the shift mode is not checked here. With the drawer closed, it
        // asks before exiting.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            imMenu.setImageResource(R.drawable.menu_icon);
            mDrawer.closeDrawer(GravityCompat.START);
            if (mDataSource.getDriver().getPendingItems().size() > 0) {
                pending_orders_number.setVisibility(View.VISIBLE);
                pending_orders_number.setText("(" + mDataSource.getDriver().getPendingItems().size() + ")");
            }
        } else
            exitAppDialog(mContext);
    }
}
