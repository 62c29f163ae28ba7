/*
 * Preference screen with five switches, each mirrored to a "0"/"1" string in "MyPrefs". initView
 * calls init first, which opens the store, attaches a listener that writes each toggle straight
 * away, and then restores the saved states. Only after that does checkSwitchInability read the
 * store: when the "switch_delivery_proof_backend" flag is "1", it forces delivery proof on and
 * disables that switch. onPause writes all five values again from the switches' current states.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class NotificationActivity extends MyBaseActivity {
    ImageView btn_slide;
    private Context mContext;
    /**
     * The switches map to these keys: sound to "switch_sound", status to "switch_status", delivery
     * to "switch_delivery_proof", tip to "switch_add_tip", auto_accept to "auto_accept_status".
     */
    SwitchCompat switch_sound, switch_status, switch_delivery, switch_tip, switch_auto_accept;
    public final String MyPREFERENCES = "MyPrefs";
    public SharedPreferences sharedpreferences;
    TextView textView_actionbar_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mContext = this;
        initView();
    }

    private void initView() {
        btn_slide = findViewById(R.id.btn_slide);
        switch_sound = findViewById(R.id.switch_sound);
        switch_status = findViewById(R.id.switch_status);
        switch_delivery = findViewById(R.id.switch_delivery);
        switch_tip = findViewById(R.id.switch_tip);
        switch_auto_accept = findViewById(R.id.switch_auto_accept);
        textView_actionbar_title = findViewById(R.id.textView_actionbar_title);
        textView_actionbar_title.setText(getString(R.string.Preferences));

        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // init must run before checkSwitchInability, because it assigns sharedpreferences, which
        // that method reads.
        init();
        checkSwitchInability();
    }

    private void checkSwitchInability() {
        // setChecked(true) comes after the listener is attached, so it also stores "1" under
        // "switch_delivery_proof". The disabled, dimmed switch then cannot be turned off.
        if (sharedpreferences.contains("switch_delivery_proof_backend") && sharedpreferences.getString("switch_delivery_proof_backend", "0").equals("1")) {
            switch_delivery.setAlpha(0.4f);
            switch_delivery.setEnabled(false);
            switch_delivery.setChecked(true);
        } else {
            // This branch re-enables the switch but leaves its checked state as
            // setPreviousSettings restored it.
            switch_delivery.setAlpha(1f);
            switch_delivery.setEnabled(true);
        }
    }

    private void init() {

        // Must be assigned before anything else here, since the listeners and setPreviousSettings
        // both read this field.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        switch_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is saved at once with apply, which updates the in-memory values
                // immediately and writes to disk in the background.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (b) {
                    editor.putString("switch_sound", "1");
                } else {
                    editor.putString("switch_sound", "0");
                }
                editor.apply();
            }
        });

        switch_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (b) {
                    editor.putString("switch_status", "1");
                } else {
                    editor.putString("switch_status", "0");
                }
                editor.apply();
            }
        });

        switch_delivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (b) {
                    editor.putString("switch_delivery_proof", "1");
                } else {
                    editor.putString("switch_delivery_proof", "0");
                }
                editor.apply();
            }
        });

        switch_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (b) {
                    editor.putString("switch_add_tip", "1");
                } else {
                    editor.putString("switch_add_tip", "0");
                }
                editor.apply();
            }
        });

        // Same pattern as the switches above, written as a lambda and stored under
        // "auto_accept_status".
        switch_auto_accept.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (isChecked) {
                editor.putString("auto_accept_status", "1");
            } else {
                editor.putString("auto_accept_status", "0");
            }
            editor.apply();
        });

        // Runs after the listeners are attached. Any setChecked call that changes a switch's state
        // fires its listener, which stores back the value that was just read.
        setPreviousSettings();
    }

    private void setPreviousSettings() {
        // A missing key defaults to "0", so a store with no saved settings shows every switch off.
        if (sharedpreferences.getString("switch_sound", "0").equals("1")) {
            switch_sound.setChecked(true);
        } else {
            switch_sound.setChecked(false);
        }
        if (sharedpreferences.getString("switch_status", "0").equals("1")) {
            switch_status.setChecked(true);
        } else {
            switch_status.setChecked(false);
        }
        if (sharedpreferences.getString("switch_delivery_proof", "0").equals("1")) {
            switch_delivery.setChecked(true);
        } else {
            switch_delivery.setChecked(false);
        }
        if (sharedpreferences.getString("switch_add_tip", "0").equals("1")) {
            switch_tip.setChecked(true);
        } else {
            switch_tip.setChecked(false);
        }
        if (sharedpreferences.getString("auto_accept_status", "0").equals("1")) {
            switch_auto_accept.setChecked(true);
        } else {
            switch_auto_accept.setChecked(false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes all five values whether or not they changed. This keeps the store matched to the
        // switches, including a delivery switch forced on by the backend flag.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (switch_sound.isChecked()) {
            editor.putString("switch_sound", "1");
        } else {
            editor.putString("switch_sound", "0");
        }
        if (switch_status.isChecked()) {
            editor.putString("switch_status", "1");
        } else {
            editor.putString("switch_status", "0");
        }
        if (switch_delivery.isChecked()) {
            editor.putString("switch_delivery_proof", "1");
        } else {
            editor.putString("switch_delivery_proof", "0");
        }
        if (switch_tip.isChecked()) {
            editor.putString("switch_add_tip", "1");
        } else {
            editor.putString("switch_add_tip", "0");
        }
        if (switch_auto_accept.isChecked()) {
            editor.putString("auto_accept_status", "1");
        } else {
            editor.putString("auto_accept_status", "0");
        }
        editor.apply();
    }
}
