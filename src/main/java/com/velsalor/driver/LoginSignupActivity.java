/*
 * Opens the shared "MyPrefs" store into a static field and, on first run only, seeds "lat" and
 * "longi" with "0". When the driver sign-up feature is off, it starts LoginActivity in a new task
 * that clears the current one. It also notes whether it was launched with the add-account action.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.util.Features;

import java.util.Locale;

public class LoginSignupActivity extends MyBaseActivity {
    /**
     * Static, so it holds whatever store the most recent onCreate opened and can be read without
     * an instance.
     */
    public static SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String ACTION_ADD_ACCOUNT = "com.velsalor.account.new";
    public static int flag_latlong, choice_flag, flag_demomode, flag_popup, begin_shift_mode;
    public static String main_email = "";
    Locale myLocale;
    private boolean mFromAccountManager;
    private DataSource mDataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);


        // The contains check keeps coordinates that are already stored; only a missing "lat"
        // triggers the reset of both keys.
        if (!sharedpreferences.contains("lat")) {
            SharedPreferences.Editor editors = sharedpreferences.edit();
            editors.putString("lat", "0");
            editors.putString("longi", "0");
            editors.apply();
        }


        if (!Features.driverSignUp) {
            // CLEAR_TASK with NEW_TASK replaces the whole task, so back does not return here.
            // onCreate still runs its remaining lines afterwards.
            Intent i = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        mDataSource = DataSource.getInstance();
        // The call goes through the constant, so a launch Intent with no action simply yields
        // false.
        mFromAccountManager = ACTION_ADD_ACCOUNT.equals(getIntent().getAction());
    }
}
