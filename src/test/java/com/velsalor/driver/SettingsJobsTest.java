/*
 * Robolectric tests drive the driver app's account screens end to end: they sign in, open a menu
 * or settings row, fill fields and tap buttons, then check view text, toasts, the latest dialog,
 * shared preferences and the shared DataSource driver. The static helpers read a view's or the
 * latest dialog's text, confirm a dialog and scroll a list row into view. The menu method clicks a
 * row and returns the next started activity once AppHost has settled. Tests use AppHost's seeded
 * accounts, prefs() and driver(), and later steps in a test rely on state left by earlier ones.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.util.FunctionsNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Collections;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Jobs 35-42: profile, change password, performance, settings, language, look, navigation app, preference switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppHost {


    /**
     * Casts the found view to TextView, so it throws if the id is missing from the screen or names
     * a view of another kind.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only the most recent dialog is read, so call it right after the action that opens the dialog
     * and before another dialog can appear.
     */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Clicks the btn_get_offline button, which acts as the yes button of these dialogs, then idles
     * so the work the click starts runs before the next assertion.
     */
    static void dialogYes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_offline).performClick();
        AppHost.idle();
    }

    /** The row of a list at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only for positions that are laid out. Scrolling and
        // advancing 100 ms lets layout run; without it, a far row such as position 19 of the
        // language list has no holder, and itemView throws.
        list.scrollToPosition(position);
        AppHost.advance(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a row of the screen (a side-menu or settings row) and returns the screen it starts. */
    Activity menu(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // The opened screen is taken before settling, and settling then lets it finish its
        // start-up work before the test reads it.
        Activity opened = AppHost.next();
        AppHost.settle();
        return opened;
    }

    @Test
    public void job35_profileLoadedEditedSavedAndNewPhotoShown() throws Exception {
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        ActivityProfile profile = (ActivityProfile) menu(account, R.id.clProfile);
        // The profile fills its fields after sign-in data arrives, so the test polls for the name
        // instead of reading it at once.
        AppHost.waitFor(() -> profile.profile_name.getText().toString().equals("Alex Rivers"));
        assertEquals(ALEX, profile.profile_email.getText().toString());
        assertEquals("+15550111", profile.profile_phone.getText().toString());
        assertEquals("HSC-111", profile.profile_plate.getText().toString());

        profile.profile_name.setText("Alex Rivera");
        profile.profile_phone.setText("+15550999");
        // The update toast is awaited before checking both the shared DataSource driver and the
        // side-menu name, because the save completes later.
        profile.findViewById(R.id.tv_update).performClick();
        AppHost.waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Alex Rivera", DataSource.getInstance().getDriver().name);
        assertEquals("Alex Rivera", text(profile, R.id.textView_menu_name));
        // A second, fresh profile screen must load the new phone, which shows the edit outlived
        // the first screen.
        ActivityProfile again = AppHost.launch(ActivityProfile.class, new Intent());
        AppHost.waitFor(() -> again.profile_phone.getText().toString().equals("+15550999"));

        // A photo from the gallery, through the image picker, uploaded and then shown.
        File photo = new File(profile.getCacheDir(), "face.png");
        // Writes a real 40x40 PNG so that Uri.fromFile points at an existing image the picker can
        // read.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        profile.findViewById(R.id.cv_choose_photo).performClick();
        // The profile starts the picker for a result. Launching ImagePickerActivity with that same
        // intent runs the picker's own handling.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = AppHost.launch(ImagePickerActivity.class, pick);
        ShadowActivity pickerShadow = shadowOf(picker);
        // The picker starts its own request for an image; answering it with RESULT_OK and the
        // file's Uri acts as the user's choice of that photo.
        pickerShadow.receiveResult(pickerShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());
        // The picker's result is handed back under the original pick intent, so the profile
        // matches it to its request.
        shadowOf(profile).receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        // The stored profile path appears only once the upload finishes, and it must lie under a
        // "/files/" directory.
        AppHost.waitFor(() -> !FunctionsNew.getPrefData("user_profile_path", profile).isEmpty());
        assertTrue(FunctionsNew.getPrefData("user_profile_path", profile).contains("/files/"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imageView_menu_propic).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.cl_progress).getVisibility());
    }

    @Test
    public void profileRequiresNameEmailAndPhone() {
        AppHost.signIn(ALEX, ALEX_PW);
        ActivityProfile profile = AppHost.launch(ActivityProfile.class, new Intent());
        // Waiting until the phone is loaded keeps a late load from refilling the fields this test
        // clears.
        AppHost.waitFor(() -> profile.profile_phone.length() > 0);
        // With model and phone empty, the update shows the generic fill-every-field toast and the
        // progress overlay stays hidden.
        profile.profile_model.setText("");
        profile.profile_phone.setText("");
        profile.findViewById(R.id.tv_update).performClick();
        assertEquals(profile.getString(R.string.Please_fill_up_every_field), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, profile.findViewById(R.id.cl_progress).getVisibility());
    }

    private ChangePasswordActivity passwordScreen(String current, String fresh, String confirm) {
        // Each call opens a new screen, fills the three fields and taps change, so any validation
        // or confirm dialog is already showing when it returns.
        ChangePasswordActivity screen = AppHost.launch(ChangePasswordActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.etCurPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText(confirm);
        screen.findViewById(R.id.tvChangePassword).performClick();
        return screen;
    }

    @Test
    public void job36_passwordChangedAfterConfirmAndBackendAnswer() throws Exception {
        AppHost.signIn(SAM, SAM_PW);
        ChangePasswordActivity screen = passwordScreen("sam-pass-2", "sam-pass-3", "sam-pass-3");
        // A confirm dialog comes first, and the change goes ahead only after dialogYes.
        assertEquals(screen.getString(R.string.Do_You_want_to_change_password), dialogText());
        dialogYes();
        // Success finishes the screen, shows the success toast and leaves no "user_password" key
        // in preferences.
        AppHost.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.Password_Updated_Successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("user_password"));

        // The backend now refuses the old password, and its answer is shown.
        ChangePasswordActivity again = passwordScreen("sam-pass-2", "sam-pass-4", "sam-pass-4");
        dialogYes();
        AppHost.waitFor(() -> dialogText().equals("The old password is wrong"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void passwordChecksRefuseEmptyFieldsAndMismatch() {
        AppHost.allowAll();
        // The checks run in order: empty current, then empty new or confirm, then mismatch. For
        // example, ("old","a","b") passes both empty checks and fails only on the mismatch.
        Activity screen = passwordScreen("", "a", "a");
        assertEquals(screen.getString(R.string.Current_Password_Field_cant_be_Empty), dialogText());
        passwordScreen("old", "", "a");
        assertEquals(screen.getString(R.string.New_Password_or_Confirm_Password_Field), dialogText());
        passwordScreen("old", "a", "");
        assertEquals(screen.getString(R.string.New_Password_or_Confirm_Password_Field), dialogText());
        passwordScreen("old", "a", "b");
        assertEquals(screen.getString(R.string.Password_did_not_match), dialogText());
    }

    @Test
    public void job37_performanceOfFourPeriods() throws Exception {
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        ActivityPerformance screen = (ActivityPerformance) menu(account, R.id.clPerformance);
        // The seeded order 1004 was delivered yesterday for 6.00 plus a 4.00 tip.
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        // The week start comes from the default locale, so a Monday-first locale and a
        // Sunday-first locale can place the same yesterday in different weeks.
        DayOfWeek first = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(first));
        int[] ids = {R.id.tv_today, R.id.tv_this_week, R.id.tv_this_month, R.id.tv_prev_week};
        boolean[] counted = {false, !yesterday.isBefore(weekStart), yesterday.getMonth() == today.getMonth(),
                yesterday.isBefore(weekStart)};
        // Each period tab is clicked in turn. A counted period shows 1 delivery and $10 (6.00 fare
        // plus 4.00 tip), an uncounted one shows 0 and $0, and the cents always show separately as
        // ".00".
        for (int i = 0; i < ids.length; i++) {
            screen.findViewById(ids[i]).performClick();
            AppHost.settle();
            assertEquals(View.GONE, screen.findViewById(R.id.cl_progressBar_account).getVisibility());
            assertEquals(counted[i] ? "1" : "0", text(screen, R.id.tv_number_of_deliveries));
            assertEquals(counted[i] ? "$10" : "$0", text(screen, R.id.tv_earnings));
            assertEquals(".00", text(screen, R.id.tv_decimal));
        }
    }

    @Test
    public void job38_settingsRowsDispatcherNumberAndLinks() throws Exception {
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        ActivitySettingsNew settings = (ActivitySettingsNew) menu(account, R.id.clSettings);
        assertEquals("English", text(settings, R.id.tvLanguageValue));
        assertEquals("+15550100", text(settings, R.id.tvDispatcherNumberValue));
        assertEquals("v1.0.110 (1410)", text(settings, R.id.tv_version_number));

        // The dispatcher screen is started for a result, and the intent is kept so the result can
        // be delivered back under it.
        settings.findViewById(R.id.tvDispatcherNumber).performClick();
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        DispatcherNumberActivity dispatcher = (DispatcherNumberActivity) AppHost.next();
        EditText number = dispatcher.findViewById(R.id.et_dispatcher_phone_number);
        assertEquals("+15550100", number.getText().toString());
        // The trailing space shows the split: the settings row shows "+15550177" trimmed, while
        // the preference keeps the raw "+15550177 ".
        number.setText("+15550177 ");
        dispatcher.findViewById(R.id.tv_submit).performClick();
        // The dispatcher's result code and intent are passed to settings by hand, which updates
        // the row at once.
        shadowOf(settings).receiveResult(asked, shadowOf(dispatcher).getResultCode(), shadowOf(dispatcher).getResultIntent());
        assertEquals("+15550177", text(settings, R.id.tvDispatcherNumberValue));
        assertEquals("+15550177 ", prefs().getString("dispatcher_support_number", ""));

        int[] links = {R.id.tvNotification, R.id.tvChangePassword, R.id.tvNavigationOption, R.id.tvLanguage};
        Class<?>[] screens = {NotificationActivity.class, ChangePasswordActivity.class, NavigationOptionActivity.class,
                LanguageChooseActivity.class};
        // Each remaining settings row must open the matching screen class, checked pairwise
        // through the parallel arrays.
        for (int i = 0; i < links.length; i++) {
            assertEquals(screens[i], menu(settings, links[i]).getClass());
        }
    }

    @Test
    public void job39_arabicStoredAndLaidOutFromTheRight() throws Exception {
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        Activity settings = menu(account, R.id.clSettings);
        LanguageChooseActivity chooser = (LanguageChooseActivity) menu(settings, R.id.tvLanguage);
        // Row 19 of the language list is the one whose choice stores "ar"; row() scrolls it into
        // view before the click.
        row(chooser.findViewById(R.id.rvLanguage), 19).performClick();
        assertEquals("ar", prefs().getString("language_code", ""));
        // Choosing a language starts a new settings screen. That screen must use the "ar" locale,
        // lay out right to left and name the language Arabic.
        Activity next = AppHost.next();
        assertEquals(ActivitySettingsNew.class, next.getClass());
        assertEquals("ar", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, next.getWindow().getDecorView().getLayoutDirection());
        assertEquals(next.getString(R.string.Arabic), text(next, R.id.tvLanguageValue));
    }

    @Test
    public void languageCodeWithRegionAppliesLanguageAndRegion() {
        // "zh-rTW" is split at "-r" into language zh and region TW, and the result stays left to
        // right.
        prefs().edit().putString("language_code", "zh-rTW").commit();
        Activity screen = AppHost.launch(DispatcherNumberActivity.class, new Intent());
        assertEquals(new Locale("zh", "TW"), screen.getResources().getConfiguration().getLocales().get(0));
        assertEquals(View.LAYOUT_DIRECTION_LTR, screen.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void job40_darkLookStoredAndApplied() throws Exception {
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        account.findViewById(R.id.clDisplay).performClick();
        Activity look = AppHost.next();
        // Picking dark asks for a restart. Only the confirm stores "dark_mode", sets the
        // application night mode to YES and finishes the screen.
        look.findViewById(R.id.cl_dark).performClick();
        assertEquals(look.getString(R.string.You_will_need_to_restart_the_app), dialogText());
        dialogYes();
        assertEquals("dark_mode", prefs().getString("ui_mode", ""));
        UiModeManager modes = AppHost.app().getSystemService(UiModeManager.class);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(modes).getApplicationNightMode());
        assertTrue(look.isFinishing());
    }

    @Test
    public void storedLookIsAppliedAtStart() {
        UiModeManager modes = AppHost.app().getSystemService(UiModeManager.class);
        // Parallel arrays: each stored ui_mode value must map to its night mode; for example,
        // "system_default_mode" maps to MODE_NIGHT_AUTO.
        String[] stored = {"light_mode", "dark_mode", "system_default_mode"};
        int[] applied = {UiModeManager.MODE_NIGHT_NO, UiModeManager.MODE_NIGHT_YES, UiModeManager.MODE_NIGHT_AUTO};
        for (int i = 0; i < stored.length; i++) {
            prefs().edit().putString("ui_mode", stored[i]).commit();
            AppearanceSettingsActivity.prepareUiMode(AppHost.app(), prefs());
            assertEquals(applied[i], shadowOf(modes).getApplicationNightMode());
        }
    }

    @Test
    public void job41_wazeWithCoordinatesStoredAndUsedByNavigate() throws Exception {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        // Order 1002 must be loaded into the driver before the navigate dialog can be built from
        // it.
        AppHost.waitFor(() -> DataSource.getInstance().getDriver().getDelivery(1002) != null);
        NavigationOptionActivity options = AppHost.launch(NavigationOptionActivity.class, new Intent());
        // Index 1 in each list picks the second option. The preferences then read waze_status "1",
        // geo_status "1" and address_status "0", so the second address form is coordinates.
        row(options.findViewById(R.id.rvNavigationOption), 1).findViewById(R.id.rbNavigationOption).performClick();
        row(options.findViewById(R.id.rvNavigationMapAddressType), 1).findViewById(R.id.rbNavigationOption).performClick();
        assertEquals("1", prefs().getString("waze_status", ""));
        assertEquals("1", prefs().getString("geo_status", ""));
        assertEquals("0", prefs().getString("address_status", ""));

        Delivery delivery = DataSource.getInstance().getDriver().getDelivery(1002);
        list.navigateDialog(list, delivery.dropOff, delivery.pickUp);
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_navigate_to_pick_up).performClick();
        Intent navigate = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("waze://?q=" + delivery.pickUp.geoPoint.latitude + "," + delivery.pickUp.geoPoint.longitude
                + "&navigate=yes", navigate.getDataString());
    }

    @Test
    public void addressFormListHidesOnlyItsLastDivider() {
        NavigationOptionActivity options = AppHost.launch(NavigationOptionActivity.class, new Intent());
        RecyclerView forms = options.findViewById(R.id.rvNavigationMapAddressType);
        // Index 1 is the last row here: its divider is gone while the first row keeps its divider.
        assertEquals(View.VISIBLE, row(forms, 0).findViewById(R.id.view1).getVisibility());
        assertEquals(View.GONE, row(forms, 1).findViewById(R.id.view1).getVisibility());
    }

    @Test
    public void job42_switchesStoredRestoredAndProofLockedByCompany() throws Exception {
        Activity account = AppHost.signIn(ALEX, ALEX_PW);
        Activity settings = menu(account, R.id.clSettings);
        NotificationActivity screen = (NotificationActivity) menu(settings, R.id.tvNotification);
        SwitchCompat proof = screen.findViewById(R.id.switch_delivery);
        // The company has proof of delivery on, so the driver cannot turn it off.
        assertTrue(proof.isChecked());
        assertFalse(proof.isEnabled());
        // Parallel arrays of switch ids and preference keys. Each click flips a stored "1" to "0",
        // and any other value, including an absent "", to "1".
        int[] switches = {R.id.switch_sound, R.id.switch_status, R.id.switch_tip, R.id.switch_auto_accept};
        String[] keys = {"switch_sound", "switch_status", "switch_add_tip", "auto_accept_status"};
        for (int i = 0; i < switches.length; i++) {
            String before = prefs().getString(keys[i], "");
            screen.findViewById(switches[i]).performClick();
            assertEquals(before.equals("1") ? "0" : "1", prefs().getString(keys[i], ""));
        }
        // A reopened screen must show each switch checked exactly when its stored value is "1".
        NotificationActivity reopened = AppHost.launch(NotificationActivity.class, new Intent());
        for (int i = 0; i < switches.length; i++) {
            assertEquals(prefs().getString(keys[i], "").equals("1"), ((SwitchCompat) reopened.findViewById(switches[i])).isChecked());
        }
    }

    /** Job 35: the profile opens while no driver is loaded yet, its name left empty. */
    @Test
    public void profileOpensWithNoDriverLoaded() {
        // Shift mode 0 and a released driver leave no driver in DataSource, and the profile must
        // still open with an empty name.
        LoginSignupActivity.begin_shift_mode = 0;
        DataSource.getInstance().releaseDriver(AppHost.app());
        ActivityProfile profile = AppHost.launch(ActivityProfile.class, new Intent());
        assertEquals("", text(profile, R.id.textView_menu_name));
    }

    /** Jobs 35 and 17: two waiting orders auto-accepted close together on the profile; each answer removes its own. */
    @Test
    public void profileAutoAcceptsTwoOrdersAndRemovesTheAcceptedOne() {
        ((AccountActivityProfile) AppHost.signIn(ALEX, ALEX_PW)).processStartButton(null);
        // Settling lets the shift started by processStartButton finish before the profile opens
        // and the pending orders are loaded.
        AppHost.settle();
        AppHost.launch(ActivityProfile.class, new Intent());
        AppHost.app().checkPendingDeliveries();
        AppHost.settle();
        // Auto-accept is turned on only after the pending orders are loaded, so only the two
        // events posted below set it off.
        prefs().edit().putString("auto_accept_status", "1").commit();
        // The second order was taken back meanwhile: the backend refuses its accept.
        Delivery withdrawn = new Delivery.Builder().setId(1099).build();
        driver().getPendingItems().add(withdrawn);
        DataSource.getInstance().eventBus.post(new PendingDeliveryItemEvent(driver().getPendingItems().get(0)));
        DataSource.getInstance().eventBus.post(new PendingDeliveryItemEvent(withdrawn));
        AppHost.settle();
        // Afterwards only 1099 remains. The first order's accept removed it, while the refused
        // accept for 1099 left it in place.
        assertEquals(Collections.singletonList(1099L),
                driver().getPendingItems().stream().map(d -> d.id).collect(Collectors.toList()));
    }
}
