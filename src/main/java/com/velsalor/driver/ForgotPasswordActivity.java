/*
 * Checks the typed e-mail locally, then checks for a network connection, and only then calls the
 * forgotPassword service. A progress overlay covers the screen while the request runs. The request
 * runs on the io scheduler and its result is delivered on the main thread. Success shows the
 * server's text and failure shows the error message, each in an info dialog.
 */
package com.velsalor.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server to reset the password of the e-mail entered and shows its answer.
 */
public class ForgotPasswordActivity extends MyBaseActivity {

    private EditText etEmail;
    private View clProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        DrawerMenuHelper.setupActionBar(this, R.string.Forgot_Password);
        etEmail = findViewById(R.id.et_email);
        clProgress = findViewById(R.id.cl_progress);
        findViewById(R.id.btn_send).setOnClickListener(v -> sendRequest());
    }

    private void sendRequest() {
        FunctionsNew.hideKeyboard(this);
        String email = etEmail.getText().toString().trim();
        // The match is on the trimmed text, so empty input fails and no request is sent.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            FunctionsNew.showInfoDialog(this, getString(R.string.Please_enter_valid_information));
            return;
        }
        // This check runs only after the e-mail passes, and failing it only shows a toast; the
        // overlay is not shown yet.
        if (!Function.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.Please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // The overlay is made visible only when a request is really sent, and both onNext and
        // onError hide it again.
        clProgress.setVisibility(View.VISIBLE);
        // observeOn(mainThread) is needed because both callbacks change views and open dialogs.
        mMyApp.getService().forgotPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<StandardResponse>(this) {
                    @Override
                    public void onNext(@NonNull StandardResponse resp) {
                        clProgress.setVisibility(View.GONE);
                        // The server's "response" text is shown as it comes.
                        FunctionsNew.showInfoDialog(ForgotPasswordActivity.this, resp.response);
                    }

                    @Override
                    public void onError(@NonNull Throwable err) {
                        // ResponseObserver's own error handling runs first; after it the overlay
                        // is hidden and the throwable's localized message is shown.
                        super.onError(err);
                        clProgress.setVisibility(View.GONE);
                        FunctionsNew.showInfoDialog(ForgotPasswordActivity.this, err.getLocalizedMessage());
                    }
                });
    }
}
