/*
 * Shows the app version for 1.5 seconds and then picks the next screen. onCreate starts
 * AppIsActiveOrNot, records whether a push payload names a chat room, fills the version label and
 * posts a delayed routing step. finishUp handles the logged-in path, either ending with a toast
 * when opened from the account manager or routing by whether a shift is stored. Each resume stops
 * the fused location update service.
 */
package com.velsalor.driver;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.service.AppIsActiveOrNot;
import com.velsalor.driver.util.Features;
import com.velsalor.driver.util.Function;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Launch screen that shows the version and then routes to the next screen.
 **/
public class SplashActivity extends MyBaseActivity {

    public static final String ACTION_ADD_ACCOUNT = "com.velsalor.account.new";
    private TextView tvVersionNumber, tvCompanyName;
    private boolean mFromAccountManager;
    private Locale myLocale;
    private ImageView imgSplashBG, ivBrandedLogo;
    private LinearLayout llLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            // A failure to start the service is only printed, so the splash still shows.
            this.startService(new Intent(getBaseContext(), AppIsActiveOrNot.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing or malformed payload throws and is ignored, leaving shouldOpenChatDirectly
            // as it was.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("payload"));
            String rid = jsonObject.getString("room_id");
            // True only when room_id is a non-empty string.
            YDelegate.shouldOpenChatDirectly = !rid.isEmpty();
        } catch (Exception e) {
        }

        tvVersionNumber = findViewById(R.id.tv_version_number);
        imgSplashBG = findViewById(R.id.imgSplashBG);
        tvCompanyName = findViewById(R.id.tv_company_name);
        llLogo = findViewById(R.id.ll_logo);
        ivBrandedLogo = findViewById(R.id.iv_branded_logo);


        try {
            // Joins versionName and versionCode with no separator, so "1.2" and 15 give "1.215";
            // the label below reads "v1.2 (15)".
            Constant.COMPLETED_ORDER_COUNT = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            tvVersionNumber.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " ("+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Account account = ((DeliveryApplication) getApplication()).getAccount();

        // With sign-up off, the checks run in order: an account with no network goes to finishUp,
        // a set app-killed flag goes to login, begin_shift_mode 1 goes to the delivery list, and
        // anything else goes to login.
        if (!Features.driverSignUp) {
            new Handler().postDelayed(() -> {
                if (account != null && !Function.isNetworkAvailable(getApplicationContext())) {
                    finishUp(R.string.There_is_already_a_logged_in_driver);
                } else if (Function.getBooleanpref(Constant.IS_APP_KILLED, getApplicationContext())) {
                    // The flag is cleared before leaving, so the next launch does not take this
                    // branch again.
                    Function.setBooleanPref(Constant.IS_APP_KILLED, false, getApplicationContext());
                    startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK));
                } else if (LoginSignupActivity.begin_shift_mode == 1) {
                    startActivity(new Intent(this, DeliveryListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TASK));
                }
            }, 1500);
        } else {
            // With sign-up on, every launch ends in finishUp, whether or not an account exists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishUp(R.string.There_is_already_a_logged_in_driver);
                }
            }, 1500);
        }
        // Set after the delayed task is posted, but that task runs 1.5 seconds later, so finishUp
        // sees the final value.
        mFromAccountManager = ACTION_ADD_ACCOUNT.equals(getIntent().getAction());
    }

    private void finishUp(int resTxtId) {
        try {
            if (mFromAccountManager) {
                Toast.makeText(this, resTxtId, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // No stored shift (an empty string) leads to AccountActivity; otherwise
                // DeliveryListActivity opens with firsTime set to true.
                Intent in = Storage.getInstance().getSHIFT(SplashActivity.this).equals("") ?
                        new Intent(this, AccountActivity.class) :
                        new Intent(this, DeliveryListActivity.class).putExtra("firsTime", true);

                // Starting a new task and clearing the old one keeps back from returning to the
                // splash.
                startActivity(in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                        .FLAG_ACTIVITY_CLEAR_TASK));
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FuseLocationUpdatesService.stop();
    }
}
