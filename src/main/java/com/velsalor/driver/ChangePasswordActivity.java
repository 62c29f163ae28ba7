/*
 * Lets the user change their password. The screen collects the current, new and confirmation
 * passwords, then checks for a network connection, that all three fields are filled, and that the
 * new and confirmation values match; only then does it ask for confirmation in a dialog. On Yes,
 * both passwords go through the application's DeliveryService on an IO thread, with a progress
 * overlay shown until the result comes back on the main thread. A reply that succeeds with the
 * exact expected text removes the stored password from preferences and closes the screen, while
 * failure text is shown in a one-button dialog. Three eye icons each toggle masking of one field.
 */
package com.velsalor.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserverUpdatePassword;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ChangePasswordActivity extends MyBaseActivity {

    TextView tvChangePassword;
    EditText etCurPassword,
             etNewPassword,
            etConfirmPassword;
    public DeliveryService mService;
    ImageView btn_slide,ivShowHide,ivShowHideNP, ivShowHideCP;
    TextView textView_actionbar_title;
    public SharedPreferences sharedpreferences;
    public final String MyPREFERENCES = "MyPrefs";
    private Context mContext;
    ConstraintLayout  clProgress;
    public static DataSource mDataSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataSource = DataSource.getInstance();
        setContentView(R.layout.activity_change_password);
        // Runs after setContentView so findViewById can locate the progress overlay in the
        // inflated layout.
        findAllViews();
        mContext = this;
        // mContext is assigned before initView, whose listeners pass it to the keyboard helper,
        // dialogs and toasts.
        initView();
    }
    private void findAllViews() {
        clProgress =findViewById(R.id.cl_progress);
    }
    private void initView() {
        // Private preferences file named by MyPREFERENCES; updatePasswordOnSuccess removes the
        // user_password entry from it.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        DeliveryApplication app = (DeliveryApplication) getApplication();
        // Service used later by the confirmation dialog's Yes button to send the update request.
        mService = app.getService();
        tvChangePassword = findViewById(R.id.tvChangePassword);
        etCurPassword = findViewById(R.id.etCurPassword);
        btn_slide = findViewById(R.id.btn_slide);
        textView_actionbar_title = findViewById(R.id.textView_actionbar_title);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        ivShowHide = findViewById(R.id.iv_show_hide);
        ivShowHideNP = findViewById(R.id.iv_show_hide_np);
        ivShowHideCP = findViewById(R.id.iv_show_hide_cp);

        textView_actionbar_title.setText(getString(R.string.Change_Password));
        // The back arrow just closes the screen without sending anything.
        btn_slide.setOnClickListener(v -> finish());
        // Checks run in a fixed order and only the first failing one is reported. No network gives
        // a toast, while an empty current password, an empty new or confirm password, or a
        // mismatch each give a message dialog. Only when all pass is the confirmation dialog
        // shown, and it is that dialog that makes the request.
        tvChangePassword.setOnClickListener(v -> {
                    FunctionsNew.hideKeyboard(mContext);

                if (Function.isNetworkAvailable(mContext)) {
                            if (etCurPassword.getText().toString() != null && !etCurPassword.getText().toString().equals("")) {
                                if ((etNewPassword.getText().toString() != null && !etNewPassword.getText().toString().equals(""))) {
                                    if ((etConfirmPassword.getText().toString() != null && !etConfirmPassword.getText().toString().equals(""))) {
                                        // The comparison is exact and case-sensitive, so "Abc1"
                                        // against "abc1" is reported as a mismatch.
                                        if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                                            validationMsgDialog(mContext, getString(R.string.Password_did_not_match));
                                        } else {
                                            confirmationDialog(mContext, getResources().getString(R.string.Do_You_want_to_change_password));
                                        }
                                    } else {
                                        validationMsgDialog(mContext, getString(R.string.New_Password_or_Confirm_Password_Field));
                                    }
                                } else {
                                    validationMsgDialog(mContext, getString(R.string.New_Password_or_Confirm_Password_Field));
                                }
                            } else {
                                validationMsgDialog(mContext, getString(R.string.Current_Password_Field_cant_be_Empty));
                            }
                } else {
                    Toast.makeText(mContext, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }

        });

        // Each eye icon toggles only its own field and flag. The flags start false, so the first
        // tap shows the text and switches to the show icon, and the second tap masks it again.
        ivShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    // Hide password
                    etCurPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowHide.setImageResource(R.drawable.ic_password_hide);
                    passwordVisible = false;
                } else {
                    // Show password
                    etCurPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowHide.setImageResource(R.drawable.ic_password_show);
                    passwordVisible = true;
                }
            }
        });
        ivShowHideNP.setOnClickListener(view -> {
            if (newPasswordVisible) {
                // Hide New password
                etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowHideNP.setImageResource(R.drawable.ic_password_hide);
                newPasswordVisible = false;
            } else {
                // Show New password
                etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowHideNP.setImageResource(R.drawable.ic_password_show);
                newPasswordVisible = true;
            }
        });
        ivShowHideCP.setOnClickListener(view -> {
            if (confirmPasswordVisible) {
                // Hide Confirm password
                etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowHideCP.setImageResource(R.drawable.ic_password_hide);
                confirmPasswordVisible = false;
            } else {
                // Show Confirm password
                etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowHideCP.setImageResource(R.drawable.ic_password_show);
                confirmPasswordVisible = true;
            }
        });
    }
    /**
     * Visibility flags read and flipped by the three eye-icon listeners; false means the field is
     * currently masked.
     */
    private boolean passwordVisible = false, newPasswordVisible = false, confirmPasswordVisible = false;

    /**
     * Runs on the main thread with the server reply, after the overlay is hidden. Success needs
     * both isSuccessful() and a response text of exactly "Password updated."; a successful reply
     * with any other text does nothing, so the screen stays open.
     */
    private void updatePasswordOnSuccess(StandardResponse standardResponse) {
        if (standardResponse.isSuccessful()) {
            if (standardResponse.response.equals("Password updated.")) {
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.Password_Updated_Successfully), Toast.LENGTH_SHORT).show();
                etCurPassword.setText(etNewPassword.getText().toString());
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Removes the stored password entry, so later reads of user_password find no
                // value.
                editor.remove("user_password");
                editor.apply();
                etNewPassword.setText("");
                etConfirmPassword.setText("");
                // Closes the screen only after the stored password is removed and the fields are
                // cleared.
                finish();
            }
        } else {
            // The server's failure text is shown as it is, in the one-button dialog.
            validationMsgDialog(mContext, standardResponse.response);
        }
    }
    /**
     * Reuses the dialog_offline layout as a one-button notice, with the positive button relabelled
     * OK and the cancel button hidden. Back and outside touches are disabled, so OK is the only
     * way to close it.
     */
    public void validationMsgDialog(Context mContext, String msg) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        // Called after setContentView so the window spans the full width; the transparent
        // background lets the layout's own background show.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnGet, btnCancel;
        btnGet = mDialog.findViewById(R.id.btn_get_offline);
        btnCancel = mDialog.findViewById(R.id.btn_cancel);
        TextView tvMsg = mDialog.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        btnGet.setText(getString(R.string.OK));
        btnCancel.setVisibility(View.GONE);
        btnGet.setOnClickListener(view -> mDialog.dismiss());
        btnCancel.setOnClickListener(view -> mDialog.dismiss());
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Uses the same layout as validationMsgDialog but with Yes/No buttons. Yes dismisses the
     * dialog and starts the password update, and No only dismisses it.
     */
    public void confirmationDialog(Context mContext, String msg) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_offline);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button btnGet, btnCancel;
        btnGet = mDialog.findViewById(R.id.btn_get_offline);
        btnCancel = mDialog.findViewById(R.id.btn_cancel);
        TextView tvMsg = mDialog.findViewById(R.id.tv_msg);
        btnGet.setText(getString(R.string.Yes));
        btnCancel.setText(getString(R.string.No));
        tvMsg.setText(msg);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mDialog.dismiss();
                    // Both values are read when Yes is tapped, not when the fields were validated,
                    // and each is sent as a text/plain body, the new password first, then the old
                    // one.
                    RequestBody password_new = RequestBody
                            .create(MediaType
                                    .parse("text/plain"), etNewPassword.getText().toString());
                    RequestBody password_old = RequestBody
                            .create(MediaType.
                                    parse("text/plain"), etCurPassword.getText().toString());
                    // The overlay is shown before subscribing and hidden again in both onNext and
                    // onError.
                    clProgress.setVisibility(View.VISIBLE);
                    // The request runs on the IO scheduler and its callbacks are delivered on the
                    // main thread, so they can update views directly.
                    mService.updatePassword(password_new, password_old).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserverUpdatePassword<StandardResponse>(mContext) {
                        @Override
                        public void onError(Throwable e) {
                            // The base observer's error handling runs first, then the exception
                            // message is shown in the notice dialog.
                            super.onError(e);
                            validationMsgDialog(mContext, e.getMessage());
                            clProgress.setVisibility(View.GONE);
                        }
                       @Override
                        public void onNext(StandardResponse standardResponse) {
                            clProgress.setVisibility(View.GONE);
                            updatePasswordOnSuccess(standardResponse);
                        }

                    });
                } catch (Exception e) {
                    // Only catches failures while building or subscribing the request; errors from
                    // the request itself arrive in onError instead.
                    Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        btnCancel.setOnClickListener(view -> mDialog.dismiss());
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

    }

}
