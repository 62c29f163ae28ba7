/*
 * Connects a LoginActivity's fields to views found by id under a root view, and makes the login
 * button call processLogin through a debounced click listener. Each lookup is required: a missing
 * id or a view of the wrong type stops the constructor with an error that quotes the field's
 * description. unbind reverses the work by nulling every assigned field and detaching the click
 * listener. It works only once, because the cleared target is what marks the binding as spent, so
 * a second call throws.
 */
package com.velsalor.driver;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Doubles as the "still bound" flag: unbind sets it to null, and a null here makes any later
     * unbind call throw.
     */
    private LoginActivity target;
    /**
     * Held separately from target.login_button because unbind nulls that field before it needs the
     * view again to remove the click listener.
     */
    private View loginButtonView;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the search root, so the activity's layout must already
        // be set; otherwise the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View view) {
        this.target = target;
        // findRequiredViewAsType both finds and casts. The quoted text only labels the error
        // raised when the id is absent or the view has another type.
        target.emailView = Utils.findRequiredViewAsType(view, R.id.email, "field 'emailView'", EditText.class);
        target.passwordView = Utils.findRequiredViewAsType(view, R.id.password, "field 'passwordView'", EditText.class);
        target.forget_password = Utils.findRequiredViewAsType(view, R.id.tv_forget_password_click, "field 'forget_password'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(view, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.picProgress = Utils.findRequiredViewAsType(view, R.id.progressBar_account, "field 'picProgress'", ProgressBar.class);
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.cl_company = Utils.findRequiredViewAsType(view, R.id.cl_company, "field 'cl_company'", ConstraintLayout.class);
        target.tv_company_name = Utils.findRequiredViewAsType(view, R.id.tv_company_name, "field 'tv_company_name'", TextView.class);
        target.tvCompanyName = Utils.findRequiredViewAsType(view, R.id.tvCompanyName, "field 'tvCompanyName'", TextView.class);
        target.clMainLogin = Utils.findRequiredViewAsType(view, R.id.clMainLogin, "field 'clMainLogin'", ConstraintLayout.class);
        target.ivLogo = Utils.findRequiredViewAsType(view, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
        target.ivAppLogo = Utils.findRequiredViewAsType(view, R.id.ivAppLogo, "field 'ivAppLogo'", ImageView.class);
        target.ivEmail = Utils.findRequiredViewAsType(view, R.id.iv_email, "field 'ivEmail'", ImageView.class);
        target.ivPassword = Utils.findRequiredViewAsType(view, R.id.iv_password, "field 'ivPassword'", ImageView.class);
        // The view is found untyped first because it feeds both a field and a click binding. That
        // is why the description names both the field and processLogin.
        View loginButton = Utils.findRequiredView(view, R.id.login_button, "field 'login_button' and method 'processLogin'");
        // castView applies the same type check as findRequiredViewAsType. It uses the field-only
        // description, so a wrong type is reported against the field.
        target.login_button = Utils.castView(loginButton, R.id.login_button, "field 'login_button'", TextView.class);
        loginButtonView = loginButton;
        // DebouncingOnClickListener drops rapid repeat taps, so a burst of presses reaches
        // processLogin once instead of starting several logins.
        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passes the tapped view straight through. The anonymous listener keeps a
                // reference to target, which is why unbind must remove it.
                target.processLogin(v);
            }
        });
        target.llEmail = Utils.findRequiredViewAsType(view, R.id.ll_email, "field 'llEmail'", LinearLayout.class);
        target.llPassword = Utils.findRequiredViewAsType(view, R.id.ll_password, "field 'llPassword'", LinearLayout.class);
        target.ivShowHide = Utils.findRequiredViewAsType(view, R.id.iv_show_hide, "field 'ivShowHide'", ImageView.class);
        target.tvEmailValid = Utils.findRequiredViewAsType(view, R.id.tv_email_valid, "field 'tvEmailValid'", TextView.class);
        target.tvPasswordValid = Utils.findRequiredViewAsType(view, R.id.tv_password_valid, "field 'tvPasswordValid'", TextView.class);
        target.clProgressbar = Utils.findRequiredViewAsType(view, R.id.cl_progressbar, "field 'clProgressbar'", ConstraintLayout.class);
        target.llCustomToast = Utils.findRequiredViewAsType(view, R.id.ll_custom_toast, "field 'llCustomToast'", LinearLayout.class);
        target.tvMsg = Utils.findRequiredViewAsType(view, R.id.tv_msg, "field 'tvMsg'", TextView.class);
        target.ivSign = Utils.findRequiredViewAsType(view, R.id.iv_sign, "field 'ivSign'", ImageView.class);
        target.ivUserImage = Utils.findRequiredViewAsType(view, R.id.iv_user_image, "field 'ivUserImage'", ImageView.class);
        target.ivBrandedLogo = Utils.findRequiredViewAsType(view, R.id.iv_branded_logo, "field 'ivBrandedLogo'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Read into a local first so the field can be cleared at once while the fields below are
        // still reachable.
        LoginActivity loginActivity = this.target;
        if (loginActivity != null) {
            this.target = null;
            loginActivity.emailView = null;
            loginActivity.passwordView = null;
            loginActivity.forget_password = null;
            loginActivity.scrollView = null;
            loginActivity.picProgress = null;
            loginActivity.progressBar = null;
            loginActivity.cl_company = null;
            loginActivity.tv_company_name = null;
            loginActivity.tvCompanyName = null;
            loginActivity.clMainLogin = null;
            loginActivity.ivLogo = null;
            loginActivity.ivAppLogo = null;
            loginActivity.ivEmail = null;
            loginActivity.ivPassword = null;
            loginActivity.login_button = null;
            loginActivity.llEmail = null;
            loginActivity.llPassword = null;
            loginActivity.ivShowHide = null;
            loginActivity.tvEmailValid = null;
            loginActivity.tvPasswordValid = null;
            loginActivity.clProgressbar = null;
            loginActivity.llCustomToast = null;
            loginActivity.tvMsg = null;
            loginActivity.ivSign = null;
            loginActivity.ivUserImage = null;
            loginActivity.ivBrandedLogo = null;
            // Detaching the listener drops the view's hold on the anonymous class, and so on the
            // activity it captured.
            this.loginButtonView.setOnClickListener(null);
            this.loginButtonView = null;
            return;
        }
        // Reached only when target is already null, that is, on a second unbind or after a
        // constructor that never completed.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
