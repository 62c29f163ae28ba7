/*
 * Shows the driver's performance for one period at a time. showPeriod marks the tapped tab, works
 * out the period's start and end dates with two Calendar copies, and sends the matching request
 * with a period name. showPerformance fills the counters from a successful reply; an unsuccessful
 * one shows its text in a dialog. The screen opens on today, and the earnings block is hidden when
 * the stored SHOW_DRIVER_EARNING flag is false.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.service.PerformanceData;
import com.velsalor.driver.service.PerformanceResponse;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.util.FunctionsNew;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The driver's deliveries, earnings, hours worked and average delivery time for today, this week,
 * this month or last week.
 */
public class ActivityPerformance extends MyBaseActivity {

    TextView text_deliveries;
    TextView text_earn;
    TextView tvDecimal;
    TextView tvHoursWorked;
    TextView tvHours;
    TextView tvMinWorked;
    TextView tvMin;
    TextView tvAvgDeliveryTime;
    TextView tvAvgDeliveryTimeH;
    TextView tvAvgDeliveryTimeMin;
    TextView tvAvgDeliveryTimeMinValue;
    RoundedImageView performance_profile_pic;
    TextView today;
    TextView this_week;
    TextView this_month;
    TextView last_week;
    ProgressBar picProgress;
    ConstraintLayout clPicProgress;

    /**
     * Dates go to the server as yyyy-MM-dd in the device's time zone.
     */
    private final SimpleDateFormat PARAM_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Read for the earnings switch and for the currency symbol put before the earnings.
     */
    public SharedPreferences sharedpreferences;
    public final String MyPREFERENCES = "MyPrefs";
    private DrawerMenuHelper drawerMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_performance);
        ButterKnife.bind(this);
        // clPicProgress serves both as this screen's loading overlay and as the one the drawer
        // shows while ending a shift.
        drawerMenu = new DrawerMenuHelper(this, R.string.Performance, findViewById(R.id.layout_activity_performance), clPicProgress);

        String profilePath = FunctionsNew.getPrefData("user_profile_path", this);
        if (!profilePath.isEmpty()) {
            Glide.with(this).load(profilePath).error(R.drawable.ic_user).placeholder(R.drawable.ic_user).into(performance_profile_pic);
        }
        // The company decides whether drivers see their earnings.
        if (!sharedpreferences.getBoolean(Constant.SHOW_DRIVER_EARNING, true)) {
            findViewById(R.id.cl_earnings).setVisibility(View.GONE);
        }

        // Each tap reruns the request for that tab's period.
        today.setOnClickListener(v -> showPeriod(today));
        this_week.setOnClickListener(v -> showPeriod(this_week));
        this_month.setOnClickListener(v -> showPeriod(this_month));
        last_week.setOnClickListener(v -> showPeriod(last_week));
        showPeriod(today);
    }

    /**
     * Marks the tab as selected and asks for its period: today has no end date, the weeks start
     * on the locale's first day of the week.
     */
    private void showPeriod(TextView tab) {
        // Exactly one tab gets the selected background and black text; the others lose their
        // background.
        for (TextView t : new TextView[]{today, this_week, this_month, last_week}) {
            if (t == tab) {
                t.setBackgroundResource(R.drawable.bg_p_tab_selected);
                t.setTextColor(getResources().getColor(R.color.colorBlack));
            } else {
                t.setBackground(null);
                t.setTextColor(getResources().getColor(R.color.text_color));
            }
        }

        // Both calendars start at the current moment; end stays at today for every period but last
        // week.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        Observable<PerformanceResponse> request;
        // Today sends only a start date.
        if (tab == today) {
            request = mMyApp.getService().getPerformanceDataWithoutEndDate(PARAM_DATE.format(start.getTime()), "today");
        } else if (tab == this_month) {
            // This month runs from the first day of the month through today.
            start.set(Calendar.DAY_OF_MONTH, 1);
            request = mMyApp.getService().getPerformanceData(PARAM_DATE.format(start.getTime()), PARAM_DATE.format(end.getTime()), "this_month");
        } else {
            // Moves start back to the first day of the locale's week within the current week: with
            // weeks starting on Sunday and today a Wednesday, start becomes the Sunday three days
            // earlier.
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
            if (tab == this_week) {
                request = mMyApp.getService().getPerformanceData(PARAM_DATE.format(start.getTime()), PARAM_DATE.format(end.getTime()), "this_week");
            } else {
                // Last week is the seven days before this week. Continuing the example, start goes
                // back 7 days to the Sunday before, and end lands 6 days later, on the Saturday
                // just before this week began.
                start.add(Calendar.DAY_OF_MONTH, -7);
                end.setTime(start.getTime());
                end.add(Calendar.DAY_OF_MONTH, 6);
                request = mMyApp.getService().getPerformanceData(PARAM_DATE.format(start.getTime()), PARAM_DATE.format(end.getTime()), "last_week");
            }
        }

        // Shown before each request and hidden again on either answer.
        clPicProgress.setVisibility(View.VISIBLE);
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<PerformanceResponse>(this) {
                    @Override
                    public void onNext(@NonNull PerformanceResponse resp) {
                        clPicProgress.setVisibility(View.GONE);
                        // A successful reply without performance data counts as a failure, and its
                        // text goes to a dialog.
                        if (resp.isSuccessful() && resp.performanceData != null) {
                            showPerformance(resp.performanceData);
                        } else {
                            FunctionsNew.showInfoDialog(ActivityPerformance.this, resp.response);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable err) {
                        super.onError(err);
                        clPicProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Earnings are split at the decimal point, for example 12.5 shows as "$12" and ".50".
     */
    private void showPerformance(PerformanceData data) {
        text_deliveries.setText(String.valueOf(data.numberOfCompletedOrder));
        // Locale.US keeps the dot as the decimal separator that the split looks for: 1234.567
        // rounds to "1234.57", giving "1234" and "57".
        String[] earnings = String.format(Locale.US, "%.2f", data.earnings).split("\\.");
        text_earn.setText(sharedpreferences.getString("currency_symbol", "") + earnings[0]);
        tvDecimal.setText("." + earnings[1]);
        // Worked minutes split into whole hours and the rest: 135 shows as 2 and 15.
        tvHoursWorked.setText(String.valueOf(data.totalTimeWorkedInMins / 60));
        tvMinWorked.setText(String.valueOf(data.totalTimeWorkedInMins % 60));
        // The average is split the same way, by 60.
        tvAvgDeliveryTime.setText(String.valueOf(data.avgTimePerDelivery / 60));
        tvAvgDeliveryTimeMinValue.setText(String.valueOf(data.avgTimePerDelivery % 60));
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
