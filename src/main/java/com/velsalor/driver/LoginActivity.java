/*
 * Runs the driver sign-in screen. It validates the email and password fields as they change, and
 * when the sign-in button is pressed it checks network, GPS and runtime permissions. It then sends
 * the credentials through the application's service with RxJava and handles the response on the
 * main thread. A successful response goes through loginSuccess, which saves session tokens,
 * default and server-sent preferences, the push-messaging token and the account;
 * navigationActivity then picks the next screen from whether the cached driver has a shift
 * running. Failure paths re-enable the inputs and hide the progress overlay so the user can try
 * again, and most state lives in the "MyPrefs" SharedPreferences file, which this screen reads at
 * start and rewrites after login.
 */
package com.velsalor.driver;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.event.LocationUpdateEvent;
import com.velsalor.driver.fcm.MessagingService;
import com.velsalor.driver.model.SettingsResponse;
import com.velsalor.driver.service.LoginResponse;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.ShiftResponse;
import com.velsalor.driver.settings.SettingsManager;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity which displays login screen to the user.
 */
public class LoginActivity extends MyBaseActivity {

    /**
     * Name of the SharedPreferences file opened in onCreate. The saved email, the shift id and the
     * server-sent settings written by this screen all go through it.
     */
    public final String MyPREFERENCES = "MyPrefs";
    /**
     * Intent action that marks a launch meant to add an account. onCreate compares it with the
     * incoming action to set mFromAccountManager, which makes finishUp close this screen instead
     * of navigating onward.
     */
    public static final String ACTION_ADD_ACCOUNT = "com.velsalor.account.new";
    @BindView(R.id.iv_show_hide)
    ImageView ivShowHide;
    @BindView(R.id.tvCompanyName)
    TextView tvCompanyName;
    @BindView(R.id.ll_password)
    LinearLayout llPassword;
    @BindView(R.id.iv_password)
    ImageView ivPassword;
    @BindView(R.id.iv_email)
    ImageView ivEmail;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.ll_email)
    LinearLayout llEmail;
    @BindView(R.id.tv_forget_password_click)
    public TextView forget_password;
    @BindView(R.id.cl_company)
    ConstraintLayout cl_company;
    @BindView(R.id.iv_sign)
    ImageView ivSign;
    @BindView(R.id.tv_email_valid)
    TextView tvEmailValid;
    @BindView(R.id.tv_password_valid)
    TextView tvPasswordValid;
    @BindView(R.id.clMainLogin)
    ConstraintLayout clMainLogin;
    @BindView(R.id.ivLogo)
    ImageView ivLogo;
    @BindView(R.id.cl_progressbar)
    ConstraintLayout clProgressbar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.iv_branded_logo)
    ImageView ivBrandedLogo;
    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.ll_custom_toast)
    LinearLayout llCustomToast;

    @BindView(R.id.tv_company_name)
    TextView tv_company_name;

    @BindView(R.id.iv_user_image)
    ImageView ivUserImage;

    /**
     * Opened in onCreate before any listener or login callback can run, so the methods below use
     * it without a null check.
     */
    public SharedPreferences sharedpreferences = null;
    private DataSource mDataSource;


    @BindView(R.id.email)
    public EditText emailView;
    @BindView(R.id.password)
    public EditText passwordView;
    @BindView(R.id.login_button)
    TextView login_button;

    /**
     * Null-checked wherever it is hidden, because finishUp can be reached from onCreate before
     * ButterKnife.bind has filled the bound fields.
     */
    @BindView(R.id.progressBar_account)
    public ProgressBar picProgress;


    /**
     * Request code passed to both requestPermissions calls in checkPermission, even though the
     * requested set also covers camera, phone and, on older releases, storage.
     * onRequestPermissionsResult ignores results carrying any other code.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;

    private Context mContext = this;
    /**
     * Tracks whether the password is shown in plain text. The show/hide listener flips it together
     * with the transformation method and the icon, so the three stay in step.
     */
    private boolean passwordVisible = false;
    /**
     * Stays empty until the messaging token request in onCreate succeeds. Both the token listener
     * and loginSuccess treat empty as not yet known and then skip storing and registering the
     * token.
     */
    private String deviceToken = "";

    @BindView(R.id.ivAppLogo)
    ImageView ivAppLogo;

    /**
     * Set once in onCreate from the launch intent's action and read only by finishUp.
     */
    private boolean mFromAccountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataSource = DataSource.getInstance();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Resets the shared static begin_shift_mode flag on LoginSignupActivity each time this
        // screen is created.
        LoginSignupActivity.begin_shift_mode = 0;

        final Intent intent = getIntent();
        // equals is called on the constant, so an intent without an action yields false rather
        // than throwing.
        mFromAccountManager = ACTION_ADD_ACCOUNT.equals(intent.getAction());

        // When FuseLocationUpdatesService launched this screen and the application already holds
        // an account, finishUp runs at once with the already-logged-in message and no success
        // flag. This happens before setContentView and ButterKnife.bind, which is why finishUp
        // null-checks picProgress. onCreate carries on after the call even though finish() has
        // been requested inside finishUp.
        if (intent.hasExtra("from") && (intent.getStringExtra("from").equals("FuseLocationUpdatesService"))
                && (((DeliveryApplication) getApplication()).getAccount() != null)) finishUp(R.string.There_is_already_a_logged_in_driver, false, 0);

        setContentView(R.layout.activity_login);

        //N.B: Using Butterknife for get id control.
        ButterKnife.bind(this);

        // Requests the push-messaging registration token asynchronously. The listener may fire
        // before or after the user signs in, so loginSuccess stores whatever deviceToken holds at
        // that moment as well.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token task leaves deviceToken empty, so nothing is stored here
                        // and no registration happens at login.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        deviceToken = task.getResult();

                        if (!deviceToken.equals("")) {
                            // An existing non-empty stored token is updated; a missing or empty
                            // entry is added instead.
                            String fcm_token = Storage.getInstance().get(getApplicationContext(), "fcm_token");
                            if (fcm_token != null && !fcm_token.equals(""))
                                Storage.getInstance().update(getApplicationContext(), "fcm_token", deviceToken);
                            else
                                Storage.getInstance().add(getApplicationContext(), "fcm_token", deviceToken);

                        }

                    }
                });

        //If user forget password click
        String text = getResources().getString(R.string.Click_to_restore);
        // The restore-password string is parsed as HTML so that any markup in the resource renders
        // in the link text.
        forget_password.setText(Html.fromHtml(text));
        forget_password.setOnClickListener(view -> {
            startActivity(new Intent(mContext, ForgotPasswordActivity.class));
        });

        //If user Show/Hide password
        ivShowHide.setOnClickListener(view -> {
            // If password is visible then hide else show it
            if (passwordVisible) {
                // PasswordTransformationMethod masks the characters;
                // HideReturnsTransformationMethod in the other branch shows them as typed.
                passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowHide.setImageResource(R.drawable.ic_password_hide);
                passwordVisible = false;
            } else {
                passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowHide.setImageResource(R.drawable.ic_password_show);
                passwordVisible = true;
            }
        });


        // Asks for any missing permissions as soon as the screen opens, so the request dialog
        // usually appears before the first sign-in attempt. The return value is not needed here.
        checkPermission();

        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both checks run after every edit, so the sign-in button state and the email
                // field styling always match the current text.
                checkEnableSignIn();
                emailFocusView();

            }
        });

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern for the password field: the button state first, then the field
                // styling.
                checkEnableSignIn();
                passwordFocusView();
            }
        });

        // Runs once before the saved values are restored, so the button starts disabled when both
        // fields are empty. The setText calls below fire the watchers, which recompute the button
        // state.
        checkEnableSignIn();

        // Prefills the email that saveSettings stored on an earlier successful login.
        if (sharedpreferences.contains("user_email")) {
            String email = sharedpreferences.getString("user_email", "");
            emailView.setText(email);
        }

        // saveSettings removes "user_password" after each successful login, so this branch only
        // fills the field while that key is still present in the file.
        if (sharedpreferences.contains("user_password")) {
            String password = sharedpreferences.getString("user_password", "");
            passwordView.setText(password);
        }

        // Called explicitly because, when nothing was restored, the watchers never fire and the
        // fields would lack their initial border and icon.
        emailFocusView();
        passwordFocusView();

    }


    /**
     * email focus listener show edit text as focus highlight
     */
    private void emailFocusView() {

        // Handles three states. Empty text shows the neutral border and hides the error. Text
        // matching Patterns.EMAIL_ADDRESS shows the active border. Anything else, for example text
        // with no at sign, shows the error background, the error message and the alternate email
        // icon.
        if (!emailView.getText().toString().isEmpty()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailView.getText().toString()).matches()) {
                llEmail.setBackground(getDrawable(R.drawable.et_active_border));
                tvEmailValid.setVisibility(View.GONE);
                ivEmail.setImageResource(R.drawable.ic_email);
            } else {
                llEmail.setBackground(getDrawable(R.drawable.et_error_bg));
                tvEmailValid.setVisibility(View.VISIBLE);
                ivEmail.setImageResource(R.drawable.ic_email_2);
            }
        } else {
            llEmail.setBackground(getDrawable(R.drawable.et_init_border));
            tvEmailValid.setVisibility(View.GONE);
            ivEmail.setImageResource(R.drawable.ic_email);
        }
    }

    /**
     * shows or hides the email validation message
     */
    private void emailFocusViewMyDriver() {

        // Applies only the message part of the same three-way email check and leaves borders and
        // icons untouched.
        if (!emailView.getText().toString().isEmpty()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailView.getText().toString()).matches()) {
                tvEmailValid.setVisibility(View.GONE);
            } else {
                tvEmailValid.setVisibility(View.VISIBLE);
            }
        } else {
            tvEmailValid.setVisibility(View.GONE);
        }
    }

    /**
     * password focus listener show edit text as focus highlight
     */
    private void passwordFocusView() {
        // A non-empty password gets the active border and an empty one gets the neutral border.
        // The validation message is hidden in both cases, and no length or format rule is applied.
        if (!passwordView.getText().toString().isEmpty()) {
            tvPasswordValid.setVisibility(View.GONE);
            ivPassword.setImageResource(R.drawable.ic_password2);
            llPassword.setBackground(getDrawable(R.drawable.et_active_border));
        } else {
            tvPasswordValid.setVisibility(View.GONE);
            ivPassword.setImageResource(R.drawable.ic_password2);
            llPassword.setBackground(getDrawable(R.drawable.et_init_border));
        }
    }

    /**
     * hides the password validation message
     */
    private void passwordFocusViewMyDriver() {
        if (!passwordView.getText().toString().isEmpty()) {
            tvPasswordValid.setVisibility(View.GONE);
        } else {
            tvPasswordValid.setVisibility(View.GONE);
        }
    }


    /**
     * if email and password both correct at the same time sign-in TextView will enable else disable
     */
    private void checkEnableSignIn() {
        // The button is enabled only when both fields are non-empty and the email matches
        // Patterns.EMAIL_ADDRESS. For example, a filled password with an email lacking a domain
        // keeps the button disabled with the false-state background.
        if (!emailView.getText().toString().isEmpty() && !passwordView.getText().toString().isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(emailView.getText().toString()).matches()) {
            login_button.setEnabled(true);
            login_button.setBackground(getDrawable(R.drawable.tv_sign_in_enable_true));
        } else {
            login_button.setEnabled(false);
            login_button.setBackground(getDrawable(R.drawable.tv_sign_in_enable_false));
        }
    }

    /**
     * Executed when user clicks on SIGN IN button.
     */
    @OnClick(R.id.login_button)
    public void processLogin(View view) {
        // The keyboard is hidden before any check, so it is gone whichever branch follows.
        FunctionsNew.hideKeyboard(mContext);
        // Checks run in the order network, GPS, permissions. Because && short-circuits, when GPS
        // is off only the location dialog appears and permissions are not requested again on that
        // press.
        if (Function.isNetworkAvailable(this)) {
            try {
                if (statusCheck() && checkPermission()) {
                    // Only emptiness is checked here; email format is enforced earlier by
                    // checkEnableSignIn through the button's enabled state.
                    if (!emailView.getText().toString().equalsIgnoreCase("") && !passwordView.getText().toString().equalsIgnoreCase("")) {

                        // Tokens from any earlier session are cleared before the request, so if
                        // this login fails no earlier tokens remain. activateSession writes new
                        // ones only once a response arrives.
                        clearPrevTokens();
                        // The button and both fields are disabled while the request runs, so the
                        // credentials cannot change and a second request cannot start. The onError
                        // path, the unsuccessful-response path and the exception path in
                        // loginSuccess each re-enable all three.
                        login_button.setEnabled(false);
                        emailView.setEnabled(false);
                        passwordView.setEnabled(false);
                        llEmail.setBackground(getDrawable(R.drawable.et_disable_bg));
                        llPassword.setBackground(getDrawable(R.drawable.et_disable_bg));

                        clProgressbar.setVisibility(View.VISIBLE);

                        // The OS release string is sent along with brand, model and the
                        // YDelegate.getVersion value joined by spaces. The request then runs on
                        // the io scheduler and its callbacks on the main thread, so onNext and
                        // onError can touch views directly.
                        final String osVersion = Build.VERSION.RELEASE;
                        String deviceInfo = Build.BRAND + " " + Build.MODEL + " " + YDelegate.getVersion(this);

                        ((DeliveryApplication) getApplication()).getService().login(emailView.getText().toString(), passwordView.getText().toString(), osVersion, deviceInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<LoginResponse>(this) {
                            @Override
                            public void onNext(LoginResponse loginResponse) {
                                // Every emitted response, including one the server marks
                                // unsuccessful, goes to loginSuccess, which checks isSuccessful
                                // itself.
                                loginSuccess(loginResponse);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // super.onError runs first, so ResponseObserver's own handling
                                // happens before this screen resets its controls.
                                super.onError(e);
                                llEmail.setBackground(getDrawable(R.drawable.et_active_border));
                                llPassword.setBackground(getDrawable(R.drawable.et_active_border));
                                cl_company.setVisibility(View.GONE);

                                if (null != picProgress)
                                    picProgress.setVisibility(View.GONE);

                                login_button.setEnabled(true);
                                emailView.setEnabled(true);
                                passwordView.setEnabled(true);

                                clProgressbar.setVisibility(View.GONE);

                                // The throwable's localized message is shown in the in-layout
                                // custom toast rather than in a system Toast.
                                Function.showHideMessage(e.getLocalizedMessage(), llCustomToast, tvMsg);

                            }

                        });

                    } else {
                        Toast.makeText(mContext, "Please enter email or password.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown while checking or starting the request surface as a short
                // Toast with their message, and the controls are left as they were.
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a SessionManager for this context only to clear its stored tokens; processLogin
     * calls this before each request.
     */
    private void clearPrevTokens() {
        new SessionManager(mContext).clearTokens();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for PERMISSIONS_REQUEST_LOCATION are handled, and permissions and
        // grantResults are walked in parallel by index.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                        // A denied permission for which shouldShowRequestPermissionRationale
                        // returns false is treated as one that can no longer be requested in-app,
                        // so the settings dialog opens instead. The return ends the loop, so at
                        // most one dialog opens per result.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            FunctionsNew.openSettingsDialog(this);
                            return;
                        }
                    }
                }
            }
        }

    }


    /**
     * checks the location, camera, phone (and on older versions storage) permissions; if any is not granted,
     * asks for them and the result arrives in onRequestPermissionsResult
     */
    public boolean checkPermission() {
        // On API 33 and later four permissions are checked; earlier releases also check the two
        // external storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            int fine_location = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int coarse_location = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int camera_permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            int call_phone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

            // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the
            // sum is 0 only when every permission is granted. For example, three granted and
            // camera denied sums to -1 and triggers a request for the whole set again.
            int permissionCode = fine_location + coarse_location + camera_permission + call_phone;
            if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_LOCATION);
                // Returns false right after requesting, so processLogin stops. The user must press
                // sign-in again once the permissions are granted.
                return false;
            } else {
                return true;
            }
        } else {


            int accessfine = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int accesscoarse = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int writestorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readstorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int camera_permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            int call_phone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

            // Same sum rule over six values: any single denial makes the total negative.
            int perms = accessfine + accesscoarse + writestorage + readstorage + camera_permission + call_phone;
            if (perms != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_LOCATION);
                return false;
            } else {
                return true;
            }
        }
    }


    public boolean statusCheck() {
        // Only the GPS provider is checked. A device with just network location enabled still gets
        // the dialog, and this method returns false.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
            return false;
        }
        return true;
    }

    private void buildAlertMessageNoGps() {
        gpsDialog(mContext, getString(R.string.Please_turn_on_the_location));
    }

    /**
     * handles the shift update response from the server: on success stores the shift id and opens the delivery list,
     * otherwise clears the local shift state and goes back to the account screen
     *
     * @param shiftResponse response from server
     */
    private void ShiftSuccess(ShiftResponse shiftResponse) {

        if (shiftResponse.isSuccessful()) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Concatenating with an empty string stores shiftId in its string form under
            // "shift_id".
            editor.putString("shift_id", shiftResponse.shiftId + "");
            Log.d("checkShiftId", "ShiftSuccess: " + shiftResponse.shiftId);
            editor.apply();
            startActivity(new Intent(this, DeliveryListActivity.class).putExtra("firsTime", false));
            Log.d("login", "ShiftSuccess: ");
        } else {
            Log.d("login", "Shift Not Success: ");
            // The failure branch resets local shift state: the static mode and demo flags, the
            // driver's finished orders, demo mode in LocationUpdateEvent, the stored shift, the
            // location service and the application's shift status.
            LoginSignupActivity.begin_shift_mode = 0;
            mDataSource.getDriver().setfinishedorders();
            LocationUpdateEvent.setEnableDemoMode(false);

            // Deleting the stored shift and stopping the location service share one try whose
            // exceptions are ignored. A failure in the first step skips the second but never
            // blocks the navigation below.
            try {
                Storage.getInstance().deleteSHIFT(getApplicationContext());
                Intent fuselocationservice = new Intent(getApplicationContext(), FuseLocationUpdatesService.class);
                stopService(fuselocationservice);
            } catch (Exception ignore) {
            }

            LoginSignupActivity.flag_demomode = 0;
            LoginSignupActivity.flag_latlong = 0;

            ((DeliveryApplication) getApplication()).updateShiftStatus(false);

            // NEW_TASK combined with CLEAR_TASK removes the existing back stack, so the account
            // screen becomes the only activity in the task.
            startActivity(new Intent(this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }


    /**
     * saves the session tokens and driver data from the login response
     */
    private void activateSession(LoginResponse driverLogin) {
        // Runs before loginSuccess checks isSuccessful, so the token and driver fields the
        // response carries are saved even for an unsuccessful login. Any exception is printed and
        // swallowed so loginSuccess continues.
        try {
            final SessionManager sessionManager = new SessionManager(this);
            sessionManager.saveAccessToken(driverLogin.accessToken);
            sessionManager.saveRefreshToken(driverLogin.refreshToken);
            sessionManager.saveDriverId(driverLogin.driverId);
            sessionManager.saveCompanyId(driverLogin.companyId);
            sessionManager.saveDriverName(driverLogin.driverName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCrashlyticsData(String email) {
        try {
            // Tags crash reports with the entered email as both a custom key and the user id.
            // Errors from the crash library are ignored so they cannot interrupt login.
            FirebaseCrashlytics.getInstance().setCustomKey("userId", email);
            FirebaseCrashlytics.getInstance().setUserId(email);
        } catch (Exception ignored) {
        }
    }

    /**
     * if login success then add the account to the account manager
     * set the data to local
     *
     * @param loginResponse response from server
     */
    private void loginSuccess(LoginResponse loginResponse) {
        // Everything runs inside one try. Any exception, from saving settings to starting the next
        // screen, hides the progress overlay, re-enables the inputs and shows a generic message so
        // the user can retry.
        try {
            activateSession(loginResponse);
            // Defaults are written before the success check, so they exist even after a failed
            // attempt. On success, saveSettings then overwrites some of them, such as
            // distance_unit and switch_delivery_proof.
            setUpPreferenceSettings();
            if (loginResponse.isSuccessful()) {


                setCrashlyticsData(emailView.getText().toString());

                final DeliveryApplication application = (DeliveryApplication) getApplication();
                // Registers the account with the application using the email as typed, plus the
                // company id, driver id and driver name from the response.
                application.addAccount(emailView.getText().toString(), loginResponse.companyId, loginResponse.driverId, loginResponse.driverName);

                // Same add-or-update rule as in onCreate, with the test reversed: a missing or
                // empty entry is added, and otherwise it is updated.
                if (!deviceToken.equals("")) {
                    String fcm_token = Storage.getInstance().get(getApplicationContext(), "fcm_token");
                    if (fcm_token == null || fcm_token.equals(""))
                        Storage.getInstance().add(getApplicationContext(), "fcm_token", deviceToken);
                    else
                        Storage.getInstance().update(getApplicationContext(), "fcm_token", deviceToken);
                }

                // The token is sent to the server only here. A token that arrives after this point
                // is stored locally by the onCreate listener but not registered during this login.
                if (!deviceToken.equals("")) {
                    Log.d("deviceToken", "onNext: " + deviceToken);
                    MessagingService.sendRegistrationToServer(application, deviceToken, "");
                }


                // Settings from the login response are saved before the settings request is
                // enqueued without waiting. A failure or a null body simply leaves the values
                // saved from the login response.
                saveSettings(loginResponse);
                application.getSettingService().getSettings().enqueue(new Callback<SettingsResponse>() {
                    @Override
                    public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                        if (response.body() != null)
                            new SettingsManager(application).saveAllSettings(application, response.body());
                    }

                    @Override
                    public void onFailure(Call<SettingsResponse> call, Throwable t) {
                    }
                });
                // finishUp is called right after enqueuing, so the next screen can open before the
                // settings response arrives.
                finishUp(R.string.Driver_logged_in, true, 1500);

            } else {

                // Unsuccessful response: the inputs and borders are restored, and the server's
                // response text is shown in the custom toast.
                llEmail.setBackground(getDrawable(R.drawable.et_active_border));
                llPassword.setBackground(getDrawable(R.drawable.et_active_border));

                if (null != picProgress && picProgress.isShown())
                    picProgress.setVisibility(View.GONE);

                login_button.setEnabled(true);
                emailView.setEnabled(true);
                passwordView.setEnabled(true);

                clProgressbar.setVisibility(View.GONE);
                cl_company.setVisibility(View.GONE);

                Function.showHideMessage(loginResponse.response, llCustomToast, tvMsg);
            }

            ((DeliveryApplication) getApplication()).checkForOldData();

        } catch (Exception e) {
            // The exception path does not restore the field borders; it only hides the overlay and
            // re-enables input.
            clProgressbar.setVisibility(View.GONE);
            login_button.setEnabled(true);
            emailView.setEnabled(true);
            passwordView.setEnabled(true);
            Toast.makeText(this, "Something went wrong. Please login again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * save server data to local
     *
     * @param loginResponse response from server
     */
    private void saveSettings(LoginResponse loginResponse) {
        // All keys go into one editor and become visible only at the single apply at the end. The
        // profile image path is the exception, written through FunctionsNew.setPrefData instead.
        // When the server omits them, show_cash_tips, show_delivery_fee, show_total_amount and
        // show_driver_earning default to true, distance_unit becomes "Km" unless inMile is true,
        // and the dispatcher number falls back to the string resource.
        SharedPreferences.Editor editor = sharedpreferences.edit();

        // set company name
        if (loginResponse.company_name != null)
            editor.putString("company_name", loginResponse.company_name);
        else
            editor.putString("company_name", "");

        // account_plan is written only when present, so a missing plan keeps whatever value was
        // stored before.
        if (loginResponse.account_plan != null)
            editor.putString("account_plan", loginResponse.account_plan);

        // set show driver max cash to tips
        if (loginResponse.showCashTips != null)
            editor.putBoolean("show_cash_tips", loginResponse.showCashTips);
        else
            editor.putBoolean("show_cash_tips", true);

        // set km mile from server
        if (loginResponse.inMile != null && loginResponse.inMile)
            editor.putString("distance_unit", "Mile");
        else
            editor.putString("distance_unit", "Km");

        // set show driver delivery to fee
        if (loginResponse.showDeliveryFee != null)
            editor.putBoolean("show_delivery_fee", loginResponse.showDeliveryFee);
        else
            editor.putBoolean("show_delivery_fee", true);

        // set show driver total amount to fee
        if (loginResponse.showTotalAmount != null)
            editor.putBoolean("show_total_amount", loginResponse.showTotalAmount);
        else
            editor.putBoolean("show_total_amount", true);

        // set show driver driver earning to fee
        if (loginResponse.showDriverEarning != null)
            editor.putBoolean("show_driver_earning", loginResponse.showDriverEarning);
        else
            editor.putBoolean("show_driver_earning", true);

        // set dispatcher number
        if (loginResponse.dispatcherSupportNumber != null)
            editor.putString("dispatcher_support_number", loginResponse.dispatcherSupportNumber);
        else
            editor.putString("dispatcher_support_number", getString(R.string.dispatcher_number));


        // The image path is also kept in YDelegate.tempUserProfilePath. A missing path stores an
        // empty string, which finishUp reads back as no profile image.
        if (loginResponse.image_path != null) {
            YDelegate.tempUserProfilePath = loginResponse.image_path;
            FunctionsNew.setPrefData("user_profile_path", loginResponse.image_path, this);
        } else
            FunctionsNew.setPrefData("user_profile_path", "", this);


        if (loginResponse.thumbnail_image_path != null)
            editor.putString("thumb_pic", loginResponse.thumbnail_image_path);
        else
            editor.putString("thumb_pic", "");

        // routing, like account_plan, is written only when present.
        if (loginResponse.routing != null) {
            editor.putBoolean("routing", loginResponse.routing);
        }
        if (loginResponse.currency_symbol != null)
            editor.putString("currency_symbol", loginResponse.currency_symbol);
        else
            editor.putString("currency_symbol", "");

        // If either photo proof or signature is enabled on the server, both proof switches become
        // "1". Otherwise the backend switch becomes "0" and the user switch keeps "1" if it
        // already holds "1", else becomes "0".
        if ((loginResponse.podEnabled != null && loginResponse.podEnabled) || (loginResponse.signatureEnabled != null && loginResponse.signatureEnabled)) {
            editor.putString("switch_delivery_proof_backend", "1");
            editor.putString("switch_delivery_proof", "1");
        } else {
            editor.putString("switch_delivery_proof_backend", "0");
            // Worked case: on a first login with both proof flags false, setUpPreferenceSettings
            // has just stored "1". So switch_delivery_proof stays "1" while
            // switch_delivery_proof_backend becomes "0".
            String switch_delivery_proof = sharedpreferences.getString("switch_delivery_proof", "");
            if (!switch_delivery_proof.equals("1"))
                editor.putString("switch_delivery_proof", "0");
            else editor.putString("switch_delivery_proof", "1");
        }


        // pod proof check enable or disable
        if (loginResponse.podEnabled != null && loginResponse.podEnabled && !Constant.STARTER.equals(loginResponse.account_plan))
            editor.putBoolean("pod_enabled", true);
        else
            editor.putBoolean("pod_enabled", false);


        // signature proof check enable or disable
        if (loginResponse.signatureEnabled != null && loginResponse.signatureEnabled && !Constant.STARTER.equals(loginResponse.account_plan))
            editor.putBoolean("signature_enabled", true);
        else
            editor.putBoolean("signature_enabled", false);


        // id proof check enable or disable
        if (loginResponse.idScanRequired != null && loginResponse.idScanRequired)
            editor.putBoolean("id_scan_required", true);
        else
            editor.putBoolean("id_scan_required", false);


        // As with id_scan_required, a null autoAccept counts as off, giving "0". The pod_enabled
        // and signature_enabled flags above are also forced false when account_plan equals
        // Constant.STARTER, even if the server enables them.
        if (loginResponse.autoAccept != null && loginResponse.autoAccept)
            editor.putString("auto_accept_status", "1");
        else
            editor.putString("auto_accept_status", "0");
        if (loginResponse.autoAccept != null && loginResponse.autoAccept)
            editor.putString("auto_accept_status", "1");
        else
            editor.putString("auto_accept_status", "0");

        // Four further settings go through SettingsManager instead of this editor, each only when
        // the response carries a value, so an absent field leaves the earlier stored value in
        // place.
        SettingsManager settingsManager = new SettingsManager(this);
        if (loginResponse.showDriverPayment != null)
            settingsManager.saveShowDriverPayment(loginResponse.showDriverPayment);

        if (loginResponse.showRouteOptimization != null)
            settingsManager.saveShowRouteOptimization(loginResponse.showRouteOptimization);

        if (loginResponse.enforcedPickupItemsCheck != null)
            settingsManager.saveEnforcedPickupItemsCheck(loginResponse.enforcedPickupItemsCheck);

        if (loginResponse.showOrderPricing != null) {
            settingsManager.saveShowOrderPricing(loginResponse.showOrderPricing);
        }

        // The geo and address values are written only when address_status is missing or empty, so
        // a stored non-empty value survives later logins.
        if (!sharedpreferences.contains("address_status") || sharedpreferences.getString("address_status", "").equals("")) {
            editor.putString("geo_status", "0");
            editor.putString("address_status", "1");
        }
        editor.putString("fixed_delivery_fee", loginResponse.delivery_fee + "");
        // The email is kept so onCreate can prefill it on the next launch, while any saved
        // password is removed.
        editor.putString("user_email", emailView.getText().toString());
        editor.remove("user_password");


        editor.apply();
    }

    /**
     * initial preference
     */
    private void setUpPreferenceSettings() {
        // Each default is written only when its key is absent, so existing values are never reset.
        // On a first login this stores sound "1", status "0", delivery proof "1", tip "0" and
        // distance "Mile" before saveSettings runs.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if (!sharedpreferences.contains("switch_sound")) {
            editor.putString("switch_sound", "1");
        }

        if (!sharedpreferences.contains("switch_status")) {
            editor.putString("switch_status", "0");
        }

        if (!sharedpreferences.contains("switch_delivery_proof")) {
            editor.putString("switch_delivery_proof", "1");
        }

        if (!sharedpreferences.contains("switch_add_tip")) {
            editor.putString("switch_add_tip", "0");
        }

        if (!sharedpreferences.contains("distance_unit")) {
            editor.putString("distance_unit", "Mile");
        }

        editor.apply();
    }


    /**
     * if login success then this method called
     */
    private void finishUp(int text, boolean isLoggedSuccess, long delayMs) {


        // picProgress can be null here when finishUp is reached from onCreate before the views are
        // bound, hence the null check.
        if (null != picProgress && picProgress.isShown())
            picProgress.setVisibility(View.GONE);

        // When the screen was launched to add an account, it shows the message and closes,
        // returning to whatever started it. Otherwise navigationActivity chooses the next screen.
        if (mFromAccountManager) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            cl_company.setVisibility(View.GONE);
            finish();

        } else {
            String user_profile_path = FunctionsNew.getPrefData("user_profile_path", this);
            if (isLoggedSuccess && user_profile_path != null && (!user_profile_path.isEmpty()) && checkPermission()) {
                navigationActivity();
            } else {
                navigationActivity();
            }
        }
    }


    /**
     * Reuses the offline dialog layout with the cancel button hidden and the action button
     * relabelled as Settings. Because back press and outside touches cannot dismiss it, the only
     * way out is that button, which opens the system location settings.
     */
    public void gpsDialog(Context mContext, String msg) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offline);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        Button btn_get_offline = dialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        btn_get_offline.setText(getString(R.string.Settings));
        tv_msg.setText(msg);
        btn_get_offline.setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public void navigationActivity() {

        // The driver cached in DataSource decides the next screen. A running shift goes straight
        // to the delivery list with "firsTime" false; anything else, including no cached driver,
        // goes to the account screen. finish() then removes this screen from the back stack.
        if (mDataSource != null && mDataSource.getDriver() != null && mDataSource.getDriver().isShiftRunning) {
            startActivity(new Intent(this, DeliveryListActivity.class).putExtra("firsTime", false));
        } else {
            startActivity(new Intent(this, AccountActivity.class));
        }

        finish();
    }


    /**
     * Same non-cancelable dialog showing the Account_Restricted text with an OK button. Pressing
     * OK restores the borders and inputs and hides the overlay, mirroring the error path in
     * processLogin.
     */
    public void accountRestricted(Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_offline);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        Button btn_get_offline = dialog.findViewById(R.id.btn_get_offline);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        tv_msg.setText(R.string.Account_Restricted);
        btn_get_offline.setText(getString(R.string.OK));
        btn_get_offline.setOnClickListener(v -> {
            dialog.dismiss();
            llEmail.setBackground(getDrawable(R.drawable.et_active_border));
            llPassword.setBackground(getDrawable(R.drawable.et_active_border));

            cl_company.setVisibility(View.GONE);
            login_button.setEnabled(true);
            emailView.setEnabled(true);
            passwordView.setEnabled(true);

            clProgressbar.setVisibility(View.GONE);

        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the static stop on FuseLocationUpdatesService every time this screen returns to
        // the foreground, including when the user comes back from the location settings opened by
        // gpsDialog.
        FuseLocationUpdatesService.stop();
    }
}
