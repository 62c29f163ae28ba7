/*
 * Shows a three-way theme picker (light, dark, follow system) and applies the choice both to the
 * running app and to SharedPreferences under ui_mode. onCreate inflates the layout, opens the
 * MyPrefs store, and looks up the views. init then marks the stored option as checked and sets
 * per-option flags that decide whether a tap opens the confirm dialog. Confirming writes the new
 * mode, applies the night mode through UiModeManager on Android 12 and newer or through
 * AppCompatDelegate on older versions, and finishes the activity. The static prepareUiMode reads
 * the same key to apply the saved mode, or forces light mode when theme selection is switched off.
 */
package com.velsalor.driver;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

public class AppearanceSettingsActivity extends MyBaseActivity {


    private Context mContext;
    public SharedPreferences sharedpreferences;
    /**
     * After init exactly one of these is true; a tap on the option whose flag is set does nothing.
     */
    private boolean isLightSelected = false, isDarkSelected = false, isDefaultSelected = false;

    public final String MyPREFERENCES = "MyPrefs";
    /**
     * These keys and values must match the literals that prepareUiMode and init compare against
     * directly.
     */
    private final String UI_MODE = "ui_mode";
    private final String LIGHT_MODE = "light_mode";
    private final String DARK_MODE = "dark_mode";
    private final String SYSTEM_DEFAULT_MODE = "system_default_mode";
    TextView tvTitle,tvSystemDefault,tvLight, tvDark;
    ImageView  ivDefault, ivLight, ivDark, btn_back;
    ConstraintLayout clDefault, clLight, clDark;

    // Applies the stored theme choice; forces light mode when theme selection is disabled.
    public static void prepareUiMode(DeliveryApplication application, SharedPreferences sharedpreferences) {
        // With theme selection off, the stored preference is ignored entirely and light mode is
        // forced.
        if (!YDelegate.IS_THEME_SELECTION_ENABLE) {
            // UiModeManager.setApplicationNightMode exists only from API 31, so older versions
            // fall back to AppCompat's process-wide default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UiModeManager uiModeManager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
                uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            return;
        }

        // A missing key, or any value other than the two named modes, ends in the follow-system
        // branch.
        if (sharedpreferences.getString("ui_mode", "").equals("light_mode")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UiModeManager uiModeManager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
                uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else if (sharedpreferences.getString("ui_mode", "").equals("dark_mode")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UiModeManager uiModeManager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
                uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        } else {
            // MODE_NIGHT_AUTO on the platform path and MODE_NIGHT_FOLLOW_SYSTEM on the AppCompat
            // path both serve as the follow-system choice here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                UiModeManager uiModeManager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
                uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appearance_settings);
        // Must run after setContentView so that its lookups see the inflated layout.
        ButterKnife.bind(this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        findAllViews();
        // Set before init wires the listeners, since the restart dialog opened by a tap is built
        // with this context.
        mContext = AppearanceSettingsActivity.this;
        init();
    }

    private void findAllViews() {
        tvTitle = findViewById(R.id.textView_actionbar_title);
        btn_back = findViewById(R.id.btn_slide);
        clLight = findViewById(R.id.cl_light);
        clDark = findViewById(R.id.cl_dark);
        clDefault = findViewById(R.id.cl_default);
        ivDefault = findViewById(R.id.iv_default);
        ivLight = findViewById(R.id.iv_light);
        ivDark = findViewById(R.id.iv_dark);
        tvLight = findViewById(R.id.tv_light);
        tvDark = findViewById(R.id.tv_dark);
        tvSystemDefault = findViewById(R.id.tv_system_default);
    }

    private void init() {
        tvTitle.setText(getString(R.string.Display));
        tvLight.setText(getString(R.string.Light));
        tvDark.setText(getString(R.string.Dark));
        tvSystemDefault.setText(getString(R.string.System_Default));
        // Clearing all three first ensures that exactly one option ends up checked, whatever the
        // stored value is.
        unSelectAll();
        if (sharedpreferences.getString("ui_mode", "").equals("light_mode")) {
            ivLight.setImageResource(R.drawable.ic_checked);
            isLightSelected = true;
        } else if (sharedpreferences.getString("ui_mode", "").equals("dark_mode")) {
            ivDark.setImageResource(R.drawable.ic_checked);
            isDarkSelected = true;
        } else {
            ivDefault.setImageResource(R.drawable.ic_checked);
            isDefaultSelected = true;
        }
        setupViewListeners();

    }

    private void setupViewListeners() {
        btn_back.setOnClickListener(view -> finish());
        clLight.setOnClickListener(view -> {
            // Tapping the option already in effect is ignored, and only a different option opens
            // the confirmation.
            if (!isLightSelected) {
                showRestartDialog(view);
            }
        });
        clDark.setOnClickListener(view -> {
            if (!isDarkSelected) {
                showRestartDialog(view);
            }
        });
        clDefault.setOnClickListener(view -> {
            if (!isDefaultSelected) {
                showRestartDialog(view);
            }
        });
    }


    /**
     * The clicked option view is captured and compared by identity in the confirm handler to
     * decide which mode to save.
     */
    private void showRestartDialog(View view) {
        String msg = getString(R.string.You_will_need_to_restart_the_app);
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the dialog_offline layout, relabelling its btn_get_offline button as Restart and
        // replacing its message text.
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button btn_get_offline = mDialog.findViewById(R.id.btn_get_offline);
        final Button btn_cancel = mDialog.findViewById(R.id.btn_cancel);
        final TextView tv_msg = mDialog.findViewById(R.id.tv_msg);

        btn_get_offline.setText(getString(R.string.Restart));
        btn_cancel.setText(getString(R.string.Cancel));
        tv_msg.setText(msg);
        btn_get_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Any view other than clLight or clDark is treated as the system-default option.
                if (view == clLight) {
                    editor.putString(UI_MODE, LIGHT_MODE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_NO);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                } else if (view == clDark) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                    editor.putString(UI_MODE, DARK_MODE);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                        uiModeManager.setApplicationNightMode(UiModeManager.MODE_NIGHT_AUTO);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    }
                    editor.putString(UI_MODE, SYSTEM_DEFAULT_MODE);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later read of ui_mode sees the new choice.
                editor.apply();
                // Finishing closes the screen instead of refreshing its checkmarks, so this
                // instance's selection flags are not updated after a change.
                finish();
            }
        });
        btn_cancel.setOnClickListener(v -> mDialog.dismiss());

        // Neither back nor an outside tap dismisses the dialog, so only Restart or Cancel can
        // close it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Resets icons and flags together so that the checkmarks and the tap guards cannot disagree.
     */
    private void unSelectAll() {
        ivLight.setImageResource(R.drawable.ic_un_checked);
        ivDark.setImageResource(R.drawable.ic_un_checked);
        ivDefault.setImageResource(R.drawable.ic_un_checked);
        isLightSelected = false;
        isDarkSelected = false;
        isDefaultSelected = false;
    }
}
