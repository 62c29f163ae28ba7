/*
 * Builds the action bar and side drawer for the account, waiting orders and performance screens.
 * Each of those screens constructs one after setContentView and passes back presses to
 * closeDrawerIfOpen. The constructor installs the custom action bar, wires the drawer's open,
 * close and slide callbacks, fills the header, and sets each row's action from the static
 * begin_shift_mode. updateCounters keeps the order badges matched to the driver's lists and runs
 * at construction, on drawer close and from the pending orders screen. The last row logs out or
 * ends the shift after a confirmation dialog; a successful shift end clears local shift state and
 * returns to AccountActivity on a cleared task.
 */
package com.velsalor.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

/**
 * Action bar and side menu of the account, waiting orders and performance screens, with the ids
 * of my_action_bar and the shared drawer menu. A row that opens the screen already shown only
 * closes the drawer; the others open their screen and finish this one.
 */
class DrawerMenuHelper {

    private final AppCompatActivity mActivity;
    private final SharedPreferences sharedpreferences;
    private final DataSource mDataSource = DataSource.getInstance();
    private final View progress;
    private DrawerLayout mDrawer;
    private ImageView imMenu;
    /**
     * The action bar badge and the two menu counters that updateCounters sets.
     */
    TextView pending_order_main;
    Button pending_orders_number, current_orders_number;

    /**
     * Runs after setContentView. content slides along with the drawer; progress is shown while
     * the shift end request runs.
     */
    DrawerMenuHelper(AppCompatActivity activity, int title, ConstraintLayout content, View progress) {
        mActivity = activity;
        this.progress = progress;
        sharedpreferences = activity.getSharedPreferences(DeliveryApplication.MyPREFERENCES, Context.MODE_PRIVATE);

        // setupActionBar installs a back arrow that finishes the screen; the next lines replace
        // its icon and click handler with the drawer toggle.
        View mCustomView = setupActionBar(activity, title);
        pending_order_main = mCustomView.findViewById(R.id.button_pending_orders_number_main);
        imMenu = mCustomView.findViewById(R.id.btn_slide);
        imMenu.setImageResource(R.drawable.menu_icon);
        // mDrawer is assigned a few lines below; this listener only reads it on a click, after the
        // constructor has returned.
        imMenu.setOnClickListener(v -> {
            if (mDrawer.isDrawerOpen(Gravity.START)) {
                mDrawer.closeDrawer(Gravity.START);
            } else {
                mDrawer.openDrawer(Gravity.START);
            }
        });

        mDrawer = activity.findViewById(R.id.drawer_layout);
        // While the drawer is open the menu icon becomes a back arrow and the action bar badge is
        // hidden; on close, updateCounters decides again whether the badge shows.
        mDrawer.setDrawerListener(new ActionBarDrawerToggle(activity, mDrawer, R.string.Velsalor_Drive, R.string.Velsalor_Drive) {
            @Override
            public void onDrawerClosed(View view) {
                imMenu.setImageResource(R.drawable.menu_icon);
                updateCounters();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                imMenu.setImageResource(R.drawable.ic_back_arrow);
                pending_order_main.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Shifts the screen content by the slide offset, then brings the drawer to the
                // front and relays out so the drawer stays drawn above the moved content.
                FunctionsNew.setCustomTranslationX(drawerView, slideOffset, content, activity);
                mDrawer.bringChildToFront(drawerView);
                mDrawer.requestLayout();
            }
        });

        pending_orders_number = activity.findViewById(R.id.button_pending_orders_number);
        current_orders_number = activity.findViewById(R.id.button_current_orders_number);
        // updateCounters needs the action bar badge, the drawer and both menu buttons, so it runs
        // only after all of them are set.
        setupHeader();
        setupRows();
        updateCounters();
    }

    /**
     * Puts my_action_bar with the title into the support action bar. Its button is a back arrow
     * that finishes the screen until a drawer takes it over.
     */
    static View setupActionBar(AppCompatActivity activity, int title) {
        ActionBar bar = activity.getSupportActionBar();
        // Needs the activity to have a support action bar.
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        View mCustomView = activity.getLayoutInflater().inflate(R.layout.my_action_bar, null);
        ((TextView) mCustomView.findViewById(R.id.textView_actionbar_title)).setText(title);
        // The badge starts hidden; on screens with a drawer, updateCounters decides when it shows.
        mCustomView.findViewById(R.id.button_pending_orders_number_main).setVisibility(View.GONE);
        ImageView back = mCustomView.findViewById(R.id.btn_slide);
        back.setImageResource(R.drawable.ic_back_arrow);
        back.setOnClickListener(v -> activity.finish());
        bar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        bar.setDisplayShowCustomEnabled(true);
        return mCustomView;
    }

    private void setupHeader() {
        TextView menu_name = mActivity.findViewById(R.id.textView_menu_name);
        TextView menu_email = mActivity.findViewById(R.id.textView_menu_email);
        ImageView pro_pic = mActivity.findViewById(R.id.imageView_menu_propic);
        View clMenuProPic = mActivity.findViewById(R.id.cl_menu_pro_pic);
        TextView tvUserName = mActivity.findViewById(R.id.tv_user_name);

        menu_email.setText(sharedpreferences.getString("user_email", ""));
        // A missing driver or name gives an empty string, and then neither a photo load nor
        // initials are set.
        String name = mDataSource.getDriver() != null && mDataSource.getDriver().name != null ? mDataSource.getDriver().name.trim() : "";
        menu_name.setText(name);

        // A stored photo wins over the initials: "Ana Lopez" gives "AL", a single word its first
        // two letters.
        String profilePath = FunctionsNew.getPrefData("user_profile_path", mActivity);
        if (!profilePath.isEmpty()) {
            clMenuProPic.setVisibility(View.GONE);
            pro_pic.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(profilePath).error(R.drawable.ic_user).placeholder(R.drawable.ic_user).into(pro_pic);
        } else if (!name.isEmpty()) {
            pro_pic.setVisibility(View.GONE);
            clMenuProPic.setVisibility(View.VISIBLE);
            String[] words = name.split("\\s+");
            // The name was trimmed, so both words used here have at least one letter; a single
            // one-letter word such as "X" gives just "X".
            String initials = words.length == 1 ? words[0].substring(0, Math.min(2, words[0].length()))
                    : words[0].substring(0, 1) + words[1].substring(0, 1);
            // Locale.ROOT keeps the upper-casing the same whatever the device language.
            tvUserName.setText(initials.toUpperCase(Locale.ROOT));
        }
    }

    private void setupRows() {
        ImageView ivLogout = mActivity.findViewById(R.id.ivLogout);
        Button but_end_shift = mActivity.findViewById(R.id.button_menu_endshift);

        // Off shift there are no orders to show, and the last row logs out instead of going
        // offline.
        if (LoginSignupActivity.begin_shift_mode == 0) {
            mActivity.findViewById(R.id.clCurrentOrder).setVisibility(View.GONE);
            mActivity.findViewById(R.id.clCompleteOrder).setVisibility(View.GONE);
            mActivity.findViewById(R.id.clWaitingOrder).setVisibility(View.GONE);
            but_end_shift.setText(R.string.Log_Out);
            ivLogout.setImageResource(R.drawable.ic_logout);
        } else {
            ivLogout.setImageResource(R.drawable.ic_offline);
        }
        // The display row is made visible only when IS_THEME_SELECTION_ENABLE is set.
        if (YDelegate.IS_THEME_SELECTION_ENABLE) {
            mActivity.findViewById(R.id.clDisplay).setVisibility(View.VISIBLE);
        }

        // The target depends on the shift mode. Because open compares exact classes, tapping the
        // header on AccountActivityProfile while off shift opens AccountActivity and finishes the
        // current screen.
        mActivity.findViewById(R.id.relative_profile).setOnClickListener(v ->
                open(LoginSignupActivity.begin_shift_mode == 0 ? AccountActivity.class : AccountActivityProfile.class));
        mActivity.findViewById(R.id.clCurrentOrder).setOnClickListener(v -> open(DeliveryListActivity.class));
        mActivity.findViewById(R.id.clCompleteOrder).setOnClickListener(v -> open(ActivitFinshedOrders.class));
        mActivity.findViewById(R.id.clWaitingOrder).setOnClickListener(v -> open(ActivityPendingOrders.class));
        mActivity.findViewById(R.id.clProfile).setOnClickListener(v -> open(ActivityProfile.class));
        mActivity.findViewById(R.id.clPerformance).setOnClickListener(v -> open(ActivityPerformance.class));
        mActivity.findViewById(R.id.clSettings).setOnClickListener(v -> open(ActivitySettingsNew.class));
        mActivity.findViewById(R.id.clLanguage).setOnClickListener(v -> open(LanguageChooseActivity.class));
        // Display settings open on top of the current screen without finishing it, unlike the rows
        // that go through open.
        mActivity.findViewById(R.id.clDisplay).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            mActivity.startActivity(new Intent(mActivity, AppearanceSettingsActivity.class));
        });
        mActivity.findViewById(R.id.clContactSupport).setOnClickListener(v -> {
            // Without a stored dispatcher number the support row does nothing.
            if (sharedpreferences.contains("dispatcher_support_number")) {
                FunctionsNew.callDispatcherDialog(mActivity, sharedpreferences.getString("dispatcher_support_number", ""));
            }
        });
        mActivity.findViewById(R.id.clLogout).setOnClickListener(v -> {
            // Off shift this asks to log out, using the given message; on shift it asks to go
            // offline and first needs a network, since ending the shift calls the server.
            if (LoginSignupActivity.begin_shift_mode == 0) {
                confirmDialog(mActivity.getString(R.string.are_your_sure_you_want_to), true);
            } else if (Function.isNetworkAvailable(mActivity)) {
                confirmDialog(null, false);
            } else {
                Toast.makeText(mActivity, R.string.Please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
        ChatHelper.checkForChatEnablity(mActivity, mActivity.getApplication(), sharedpreferences,
                mActivity.findViewById(R.id.clMessages), mDrawer);
    }

    private void open(Class<? extends Activity> screen) {
        // Compares the exact class, so AccountActivity counts as a different screen from
        // AccountActivityProfile even though it extends it.
        if (screen == mActivity.getClass()) {
            mDrawer.closeDrawer(Gravity.START);
            return;
        }
        // Each screen opened here gets firsTime set to false. The current screen finishes, so menu
        // screens replace one another instead of stacking.
        mActivity.startActivity(new Intent(mActivity, screen).putExtra("firsTime", false));
        mActivity.finish();
    }

    /**
     * Shows the pending and current order counts of the driver in the action bar and the menu.
     */
    void updateCounters() {
        // With no driver both counts are 0, which hides every counter.
        int pending = mDataSource.getDriver() != null ? mDataSource.getDriver().getPendingItems().size() : 0;
        int current = mDataSource.getDriver() != null ? mDataSource.getDriver().getDeliveries().size() : 0;
        // Pending counters show only on shift and with at least one pending order; the action bar
        // badge also stays hidden while the drawer is open. The current count shows whenever it is
        // above 0, on shift or not.
        boolean showPending = LoginSignupActivity.begin_shift_mode == 1 && pending > 0;
        pending_order_main.setVisibility(showPending && !mDrawer.isDrawerOpen(Gravity.START) ? View.VISIBLE : View.GONE);
        pending_orders_number.setVisibility(showPending ? View.VISIBLE : View.GONE);
        pending_order_main.setText(String.valueOf(pending));
        pending_orders_number.setText("(" + pending + ")");
        current_orders_number.setVisibility(current > 0 ? View.VISIBLE : View.GONE);
        current_orders_number.setText("(" + current + ")");
    }

    /**
     * Returns true when the back press was spent on closing the drawer, so the caller must not
     * leave the screen.
     */
    boolean closeDrawerIfOpen() {
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    /**
     * Log out (off shift) or go offline (on shift) after the driver confirms; a null message keeps
     * the layout's own offline question.
     */
    private void confirmDialog(String message, boolean logout) {
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button button_dis = mDialog.findViewById(R.id.btn_get_offline);
        button_dis.setBackground(mActivity.getDrawable(R.drawable.bg_button_red));
        if (message != null) {
            // The driver's name is put directly in front of the message with nothing between them.
            String name = mDataSource.getDriver() != null && mDataSource.getDriver().name != null ? mDataSource.getDriver().name : "";
            ((TextView) mDialog.findViewById(R.id.tv_msg)).setText(name + message);
            button_dis.setText(R.string.Log_Out);
        }
        // The dialog closes before the action; logout leaves at once, while endShift waits for the
        // server's answer.
        button_dis.setOnClickListener(v -> {
            mDialog.dismiss();
            if (logout) {
                logout();
            } else {
                endShift();
            }
        });
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> mDialog.dismiss());
        // Back and outside touches are ignored, so only the two buttons close the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void logout() {
        // Clears the stored photo path, so the headers shown after the next login do not load this
        // driver's picture.
        FunctionsNew.setPrefData("user_profile_path", "", mActivity);
        ((DeliveryApplication) mActivity.getApplication()).logOutAccount();
        // NEW_TASK with CLEAR_TASK drops every screen of the task, so back cannot lead into the
        // menu screens after logging out.
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Ends the stored shift on the server; only a successful answer clears the local shift and
     * returns to the account screen on a cleared task.
     */
    private void endShift() {
        progress.setVisibility(View.VISIBLE);
        DeliveryApplication application = (DeliveryApplication) mActivity.getApplication();
        // Reads the shift_id key that beginShiftSuccess writes; with no entry an empty id is sent.
        application.getService().endShift(sharedpreferences.getString("shift_id", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<StandardResponse>(mActivity) {
                    @Override
                    public void onNext(@NonNull StandardResponse resp) {
                        progress.setVisibility(View.GONE);
                        // The server's text is shown after success and failure alike; after a
                        // failure nothing local changes.
                        Toast.makeText(mActivity, resp.response, Toast.LENGTH_SHORT).show();
                        if (!resp.isSuccessful()) {
                            return;
                        }
                        // The static shift flags are reset first, so any screen built next sees
                        // the driver off shift.
                        LoginSignupActivity.begin_shift_mode = 0;
                        LoginSignupActivity.flag_demomode = 0;
                        LoginSignupActivity.flag_latlong = 0;
                        if (mDataSource.getDriver() != null) {
                            mDataSource.getDriver().setfinishedorders();
                        }
                        LocationUpdateEvent.setEnableDemoMode(false);
                        // The local shift record, the location service, the app's shift status,
                        // the stored shift id and the notifications are all cleared before the
                        // account screen opens.
                        Storage.getInstance().deleteSHIFT(mActivity.getApplicationContext());
                        mActivity.stopService(new Intent(mActivity.getApplicationContext(), FuseLocationUpdatesService.class));
                        application.updateShiftStatus(false);
                        sharedpreferences.edit().putString("shift_id", "").apply();
                        FuseLocationUpdatesService.cancelAllNotifications(mActivity);
                        // On the cleared task the account screen is the only one left, shown in
                        // its off-shift state.
                        mActivity.startActivity(new Intent(mActivity, AccountActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }

                    @Override
                    public void onError(@NonNull Throwable err) {
                        // On an error only the overlay is hidden, and the driver stays on shift.
                        super.onError(err);
                        progress.setVisibility(View.GONE);
                    }
                });
    }
}
