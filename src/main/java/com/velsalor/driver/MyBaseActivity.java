package com.velsalor.driver;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's screens. It keeps DeliveryApplication's current activity while the screen is
 * in front, and shows the screen in the language chosen in LanguageChooseActivity.
 */
public class MyBaseActivity extends AppCompatActivity {

    protected DeliveryApplication mMyApp;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(applyLanguage(newBase));
    }

    /**
     * "language_code" holds a resource folder name, such as "es" or "zh-rTW", where the region
     * follows "-r". With nothing stored the device language stays.
     */
    private static Context applyLanguage(Context context) {
        String code = context.getSharedPreferences(DeliveryApplication.MyPREFERENCES, Context.MODE_PRIVATE)
                .getString("language_code", "");
        if (code.isEmpty()) {
            return context;
        }
        String[] parts = code.split("-r");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMyApp = (DeliveryApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMyApp.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * Clears the current activity only when it is still this screen, since the next screen may
     * already have set itself.
     */
    private void clearReferences() {
        Activity currActivity = mMyApp.getCurrentActivity();
        if (this.equals(currActivity)) {
            mMyApp.setCurrentActivity(null);
        }
    }
}
