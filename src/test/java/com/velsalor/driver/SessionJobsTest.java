package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsalor.backend.BackendServer;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.delivery.Storage;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.service.AccountAuthenticatorService;
import com.velsalor.driver.settings.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 2-7 and 24-27: sign-in and its refusals, forgotten password, account from the system, expired token, shift start, company settings, shift watchdog, end of shift, log out, exit. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest extends AppHost {
    private static final SimpleDateFormat SHIFT_TIME = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");

    @Before
    public void signedOut() {
        LoginSignupActivity.begin_shift_mode = 0;
        new SessionManager(AppHost.app()).clearTokens();
    }

    @After
    public void stopWatchdog() {
        if (DeliveryListActivity.myTimer != null) DeliveryListActivity.myTimer.cancel();
    }

    /** Kept here: preferences hold their listeners weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener firstSignatureValue;

    private static Account[] accounts() {
        return AccountManager.get(AppHost.app()).getAccountsByType(AppHost.app().getString(R.string.account_type));
    }

    private static Activity nextScreen() {
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        return AppHost.next();
    }

    /** The screen that the 30 s check opens; on a busy machine it may take a later tick. */
    private static Activity screenAfterCheck() {
        for (int attempt = 1; ; attempt++) {
            try {
                return nextScreen();
            } catch (AssertionError e) {
                if (attempt == 3) throw e;
            }
        }
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    private static boolean backendHasShift() {
        return AppHost.app().getService().getShiftId().blockingFirst().isSuccessful();
    }

    private static int backendStatus(String accessToken) {
        Request request = new Request.Builder().url(AppHost.backend.url() + "/mobile/carrier/check/shift")
                .header("Authorization", "Bearer " + accessToken).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in and starts a shift up to the delivery list's intent; the list (and its 30 s check) is not started yet. */
    private static void startShiftBeforeList() {
        ((AccountActivityProfile) AppHost.signIn(ALEX, ALEX_PW)).processStartButton(null);
        AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
    }

    private static LoginActivity fillLogin(Intent intent, String email, String password) {
        AppHost.allowAll();
        LoginActivity login = AppHost.launch(LoginActivity.class, intent);
        login.emailView.setText(email);
        login.passwordView.setText(password);
        return login;
    }

    /** Job 2: tokens, the account with its driver and the login flags are stored; the account screen opens. */
    @Test
    public void signInStoresSessionAndOpensAccountScreen() {
        AtomicReference<Boolean> signatureAtLogin = new AtomicReference<>();
        firstSignatureValue = (p, key) -> {
            if ("signature_enabled".equals(key) && signatureAtLogin.get() == null) signatureAtLogin.set(p.getBoolean(key, false));
        };
        prefs().registerOnSharedPreferenceChangeListener(firstSignatureValue);
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        assertEquals(AccountActivity.class, account.getClass());
        assertTrue(AppHost.texts(account).contains("Alex Rivers"));
        assertFalse(new SessionManager(AppHost.app()).fetchAccessToken().isEmpty());
        assertEquals(ALEX, accounts()[0].name);
        assertEquals("11", AccountManager.get(AppHost.app()).getUserData(accounts()[0], "DRIVER_ID"));
        // The company's plan is not STARTER, so the login answer itself turns signatures on.
        assertEquals(Boolean.TRUE, signatureAtLogin.get());
    }

    /** Job 2: a wrong password ends in the backend's message on the screen; nothing is stored. */
    @Test
    public void wrongPasswordShowsBackendMessage() {
        LoginActivity login = fillLogin(new Intent(), ALEX, "not-the-password");
        login.processLogin(null);
        TextView msg = login.findViewById(R.id.tv_msg);
        AppHost.waitFor(() -> msg.getText().toString().equals("Wrong e-mail or password"));
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
        assertEquals(0, accounts().length);
        AppHost.advance(3_000);
    }

    /** Job 2: invalid e-mail, empty password, location off and no network are refused on the phone. */
    @Test
    public void signInRefusalsShowTheirMessages() {
        LoginActivity login = fillLogin(new Intent(), "alex@", ALEX_PW);
        assertTrue(AppHost.texts(login).contains("Please enter a valid email"));
        assertFalse(login.findViewById(R.id.login_button).isEnabled());

        login.emailView.setText(ALEX);
        login.passwordView.setText("");
        login.processLogin(null);
        assertEquals("Please enter email or password.", ShadowToast.getTextOfLatestToast());

        login.passwordView.setText(ALEX_PW);
        LocationManager location = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login.processLogin(null);
        assertEquals("Please turn on the location", dialogText());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.processLogin(null);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        AppHost.advance(1_000);
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
    }

    /** Job 3: the login screen's link opens the forgot-password screen, which shows the backend's answer. */
    @Test
    public void forgotPasswordShowsBackendAnswer() {
        LoginActivity login = fillLogin(new Intent(), "", "");
        login.forget_password.performClick();
        Activity forgot = AppHost.next();
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        ((TextView) forgot.findViewById(R.id.et_email)).setText(SAM);
        forgot.findViewById(R.id.btn_send).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("A new password has been sent to sam@courier.example", dialogText());
        assertTrue(AppHost.backend.outbox.get(0).startsWith("To: sam@courier.example"));
    }

    /** Job 4: the system's "add account" reaches the login screen, which signs in, says so and closes. */
    @Test
    public void addAccountFromSystemSettings() throws Exception {
        shadowOf(AppHost.app()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IBinder binder = Robolectric.setupService(AccountAuthenticatorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        AtomicReference<Bundle> reply = new AtomicReference<>();
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                reply.set(result);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, AppHost.app().getString(R.string.account_type), null, null, new Bundle());
        Intent intent = reply.get().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.ACTION_ADD_ACCOUNT, intent.getAction());

        LoginActivity login = fillLogin(intent, ALEX, ALEX_PW);
        login.processLogin(null);
        AppHost.waitFor(login::isFinishing);
        assertEquals("Driver logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(ALEX, accounts()[0].name);
    }

    /** Job 5: a call answered 401 refreshes the token once and is repeated with the new one. */
    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() {
        AccountActivityProfile account = (AccountActivityProfile) AppHost.signIn(ALEX, ALEX_PW);
        String expired = new SessionManager(AppHost.app()).fetchAccessToken();
        AppHost.backend.expire(expired);
        account.processStartButton(null);
        assertEquals(DeliveryListActivity.class, nextScreen().getClass());
        String fresh = new SessionManager(AppHost.app()).fetchAccessToken();
        assertFalse(fresh.equals(expired));
        assertEquals(200, backendStatus(fresh));
    }

    /** Job 5: when the refresh is refused the driver is logged out to the login screen. */
    @Test
    public void refusedRefreshLogsOut() {
        AccountActivityProfile account = (AccountActivityProfile) AppHost.signIn(ALEX, ALEX_PW);
        AppHost.backend.expire(new SessionManager(AppHost.app()).fetchAccessToken());
        new SessionManager(AppHost.app()).saveRefreshToken("unknown-refresh-token");
        account.processStartButton(null);
        assertEquals(LoginActivity.class, nextScreen().getClass());
        assertEquals(0, accounts().length);
    }

    /** Job 6: starting a shift stores it, opens the delivery list and starts the location service. */
    @Test
    public void startShiftOpensListAndLocationService() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        assertTrue(list.getWindow().getDecorView().isShown());
        String shiftId = prefs().getString("shift_id", "");
        assertFalse(shiftId.isEmpty());
        assertEquals("SHIFT " + shiftId, Storage.getInstance().getSHIFT(AppHost.app()));
        assertEquals("true", AccountManager.get(AppHost.app()).getUserData(accounts()[0], "DRIVER_SHIFT_RUNNING"));
        assertEquals(FuseLocationUpdatesService.class.getName(),
                shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
        assertTrue(backendHasShift());
    }

    /** Job 7: the company's settings, fetched when the session begins, reach the flags the screens read. */
    @Test
    public void companySettingsReachTheFlags() {
        AppHost.signIn(ALEX, ALEX_PW);
        SettingsManager settings = new SettingsManager(AppHost.app());
        AppHost.waitFor(settings::getFailDeliveryEnabled);
        assertTrue(settings.getArrivedDropOffEnabled());
    }

    /** Job 24: the 30 s check ends a shift that has run over eight hours, on the backend and here. */
    @Test
    public void watchdogEndsShiftAfterEightHours() {
        startShiftBeforeList();
        prefs().edit().putString("shift_start_date_time",
                SHIFT_TIME.format(new Date(System.currentTimeMillis() - (8 * 60 + 30) * 60_000L))).commit();
        assertEquals(DeliveryListActivity.class, AppHost.next().getClass());
        assertEquals(AccountActivity.class, screenAfterCheck().getClass());
        assertEquals("", Storage.getInstance().getSHIFT(AppHost.app()));
        assertFalse(backendHasShift());
    }

    /** Job 24: the 30 s check ends the local shift when the backend has none running. */
    @Test
    public void watchdogEndsLocalShiftWhenBackendHasNone() {
        startShiftBeforeList();
        AppHost.app().getService().endShift(prefs().getString("shift_id", "")).blockingFirst();
        assertEquals(DeliveryListActivity.class, AppHost.next().getClass());
        assertEquals(AccountActivity.class, screenAfterCheck().getClass());
        assertEquals(0, LoginSignupActivity.begin_shift_mode);
        assertEquals("", Storage.getInstance().getSHIFT(AppHost.app()));
        assertEquals(FuseLocationUpdatesService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
    }

    /** Job 24: with location off and no last fix, the 30 s check asks the driver to turn location on. */
    @Test
    public void watchdogAsksForLocationWhenOff() {
        startShiftBeforeList();
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        assertEquals(DeliveryListActivity.class, AppHost.next().getClass());
        AppHost.waitFor(() -> "Please turn on the location".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 24: over eight hours means more than 8 h to the minute, not nine whole hours. */
    @Test
    public void eightHourRule() throws Exception {
        prefs().edit().putString("shift_start_date_time", "01-Jan-2026 08:00 AM").commit();
        assertTrue(DeliveryApplication.isShiftOnMoreThanEightHours(SHIFT_TIME.parse("01-Jan-2026 04:59 PM")));
        assertFalse(DeliveryApplication.isShiftOnMoreThanEightHours(SHIFT_TIME.parse("01-Jan-2026 04:00 PM")));
        prefs().edit().putString("shift_start_date_time", "0").commit();
        assertFalse(DeliveryApplication.isShiftOnMoreThanEightHours(SHIFT_TIME.parse("01-Jan-2026 04:59 PM")));
    }

    /** Job 25: going offline from the drawer ends the shift on the backend, stops tracking, opens the account screen. */
    @Test
    public void endShiftFromDrawer() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        list.findViewById(R.id.clLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_offline).performClick();
        assertEquals(AccountActivity.class, nextScreen().getClass());
        assertEquals(FuseLocationUpdatesService.class.getName(),
                shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(backendHasShift());
    }

    /** Job 26: log out from the account screen's drawer signs out on the backend, removes the account, opens login. */
    @Test
    public void logOut() {
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        String token = new SessionManager(AppHost.app()).fetchAccessToken();
        account.findViewById(R.id.clLogout).performClick();
        assertEquals("Alex Rivers, are you sure you want to log out?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_offline).performClick();
        assertEquals(LoginActivity.class, AppHost.next().getClass());
        assertEquals(0, accounts().length);
        AppHost.waitFor(() -> backendStatus(token) == 401);
    }

    /** Job 27: the exit dialog's yes closes the app's screens. */
    @Test
    public void exitFromDialog() {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        list.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alex Rivers, are you sure you want to exit?", dialogText());
        dialog.findViewById(R.id.btn_get_offline).performClick();
        assertTrue(list.isFinishing());
    }

    /** Job 24: a drawer screen paused and resumed without being stopped keeps one 30 s check, not two. */
    @Test
    public void drawerScreenPausedAndResumedKeepsOneWatchdog() throws Exception {
        startShiftBeforeList();
        AppHost.settle();
        for (Class<? extends Activity> screen : Arrays.asList(ActivitFinshedOrders.class, ActivityProfile.class,
                ActivitySettingsNew.class, LanguageChooseActivity.class)) {
            ActivityController<? extends Activity> controller = AppHost.start(screen, new Intent());
            Field field = screen.getDeclaredField("myTimer");
            field.setAccessible(true);
            Timer first = (Timer) field.get(controller.get());
            controller.pause().resume();
            try {
                first.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 60_000);
                fail(screen.getSimpleName() + " left the timer of its first resume running");
            } catch (IllegalStateException cancelled) {
                // the resume cancelled the timer that it replaced
            }
        }
    }

    /** Job 2: the password is not kept on the phone, so the login screen shows only the e-mail again. */
    @Test
    public void signInKeepsNoPassword() {
        AppHost.signIn(ALEX, ALEX_PW);
        assertFalse(prefs().contains("user_password"));
        LoginActivity again = AppHost.launch(LoginActivity.class, new Intent());
        assertEquals(ALEX, again.emailView.getText().toString());
        assertEquals("", again.passwordView.getText().toString());
    }

    /** Job 2: a company with proof of delivery on signs in when the answer names no account plan. */
    @Test
    public void signInWithoutAccountPlan() throws Exception {
        Field field = BackendServer.class.getDeclaredField("company");
        field.setAccessible(true);
        JsonObject company = (JsonObject) field.get(AppHost.backend);
        JsonElement plan = company.remove("accountPlan");
        try {
            LoginActivity login = fillLogin(new Intent(), ALEX, ALEX_PW);
            login.processLogin(null);
            AppHost.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
            AppHost.settle();
            assertTrue(login.isFinishing());
            assertTrue(prefs().getBoolean("pod_enabled", false));
        } finally {
            company.add("accountPlan", plan);
        }
    }
}
