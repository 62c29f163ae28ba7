/*
 * Runs the start-of-shift screen. onCreate fills in the driver's name, company and photo, then
 * shows the shift state read from the static LoginSignupActivity.begin_shift_mode.
 * processStartButton either goes straight to the order list when the driver is already on shift,
 * or checks location, network and driver and then asks the server to begin a shift.
 * beginShiftSuccess turns a successful reply into stored shift data and opens the list. showAlarm
 * shows every failure in the info area.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.service.BeginShiftResponse;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Account screen where the driver starts a shift. On shift the button leads back to the current
 * orders instead. AccountActivity is the same screen under the name the off-shift paths use.
 */
public class AccountActivityProfile extends MyBaseActivity {

    ImageView im;
    ConstraintLayout clProgress;
    ConstraintLayout clProgressImage;
    TextView driverName;
    ImageView ivWaiting;
    ImageView ivCheck;
    ImageView ivAlarm;
    TextView shift_button;
    TextView tvInfo;
    TextView tv_company_name;

    /**
     * Opened in onCreate on MyPrefs: the company name is read from it, and beginShiftSuccess
     * writes shift_id and the start time into it.
     */
    public SharedPreferences sharedpreferences;
    public final String MyPREFERENCES = "MyPrefs";
    private DataSource mDataSource;
    private DrawerMenuHelper drawerMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataSource = DataSource.getInstance();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_account_profile);
        ButterKnife.bind(this);
        // Built right after the layout is set, because the helper looks up the drawer, menu rows
        // and counters in that layout; clProgress is the overlay it shows while a shift end
        // request runs.
        drawerMenu = new DrawerMenuHelper(this, R.string.Shift, findViewById(R.id.layout_account_profile), clProgress);

        driverName.setText(mDataSource.getDriver() != null ? mDataSource.getDriver().name : "");
        tv_company_name.setText(sharedpreferences.getString("company_name", ""));
        String profilePath = FunctionsNew.getPrefData("user_profile_path", this);
        // With no stored path the image view keeps what the layout gives it; a failed load falls
        // back to ic_user.
        if (!profilePath.isEmpty()) {
            Glide.with(this).load(profilePath).error(R.drawable.ic_user).placeholder(R.drawable.ic_user).into(im);
        }
        clProgress.setVisibility(View.GONE);
        clProgressImage.setVisibility(View.GONE);
        showShiftState();
    }

    /**
     * Waiting icon off shift, check icon on shift; the alarm icon only marks a refused start.
     */
    private void showShiftState() {
        boolean onShift = LoginSignupActivity.begin_shift_mode == 1;
        ivWaiting.setVisibility(onShift ? View.GONE : View.VISIBLE);
        ivCheck.setVisibility(onShift ? View.VISIBLE : View.GONE);
        ivAlarm.setVisibility(View.GONE);
        tvInfo.setText(onShift ? R.string.Shift_is_currently_active : R.string.Start_shift_info);
        shift_button.setText(onShift ? R.string.Current_Orders : R.string.Start_Shift);
    }

    /**
     * Only swaps the waiting icon for the alarm and replaces the info text; the button keeps its
     * Start Shift label, so the driver can try again.
     */
    private void showAlarm(String message) {
        ivWaiting.setVisibility(View.GONE);
        ivAlarm.setVisibility(View.VISIBLE);
        tvInfo.setText(message);
    }

    public void processStartButton(View view) {
        // On shift the button only leads back to the orders, with no server call. Off shift the
        // checks run in order: location (shown as an alarm), then network (a toast); with no
        // driver loaded nothing happens.
        if (LoginSignupActivity.begin_shift_mode == 1) {
            DeliveryListActivity.startFresh(this);
        } else if (!DeliveryApplication.isLocationEnabled(this)) {
            showAlarm(getString(R.string.Please_turn_on_the_location));
        } else if (!Function.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.Please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
        } else if (mDataSource.getDriver() != null) {
            // Stays visible until the request answers; onNext and onError both hide it.
            clProgress.setVisibility(View.VISIBLE);
            mMyApp.getService().beginShift(mDataSource.getDriver().id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<BeginShiftResponse>(this) {
                        @Override
                        public void onNext(@NonNull BeginShiftResponse resp) {
                            clProgress.setVisibility(View.GONE);
                            beginShiftSuccess(resp);
                        }

                        @Override
                        public void onError(@NonNull Throwable err) {
                            // The base observer's handling runs first; the screen then drops the
                            // overlay and puts the error text in the alarm area.
                            super.onError(err);
                            clProgress.setVisibility(View.GONE);
                            showAlarm(err.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Records the shift where the rest of the app reads it. The start time uses the pattern that
     * DeliveryApplication.isShiftOnMoreThanEightHours parses, in the same default locale.
     */
    private void beginShiftSuccess(BeginShiftResponse resp) {
        // A reply that arrives but is not successful leaves all local shift state as it was and
        // shows the server's text.
        if (!resp.isSuccessful()) {
            showAlarm(resp.response);
            return;
        }
        // shift_id is written under the key DrawerMenuHelper.endShift reads to end the shift.
        // begin_shift_mode is set to 1 before the list opens, so the next screens and their drawer
        // treat the driver as on shift.
        Storage.getInstance().addSHIFT(getApplicationContext(), resp.shift_id);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("shift_id", resp.shift_id);
        editor.putString("shift_start_date_time", new SimpleDateFormat("dd-MMM-yyyy hh:mm a").format(new Date()));
        editor.apply();
        LoginSignupActivity.begin_shift_mode = 1;
        mMyApp.updateShiftStatus(true);
        DeliveryListActivity.startFresh(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer was already
        // closed.
        if (!drawerMenu.closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }
}
