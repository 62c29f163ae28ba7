/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the proof-of-delivery
 * screen for completed and failed orders, the signature pad, the new-order alert and the offline
 * syncer's handling of stale and failing entries. Screens are driven the way the app wires them: a
 * request started for a result is opened as the real picker or pad with that same intent, fed a
 * bitmap or a touch stroke, and its result code and intent are handed back to the screen that
 * asked. Queue state is read from the shared Driver, and backend state through the app's service
 * calls with blockingFirst(). The syncer's shared running flag is cleared before every test, and
 * some tests also wait for it to drop before acting.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.velsalor.driver.data.Driver;
import com.velsalor.driver.data.PodData;
import com.velsalor.driver.delivery.fuselocation.FuseLocationUpdatesService;
import com.velsalor.driver.offline.OfflineDataSyncer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Jobs 17 (new-order alert), 18 (proof of delivery), 19 (failed delivery) and 20 (signature pad),
 * with the proof-of-delivery rules and the offline queue (OfflineDataSyncer) they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteAndProofJobsTest extends AppHost {

    /** A sync that an earlier test left in flight keeps the shared running flag set in this JVM. */
    @Before
    public void noSyncLeftRunning() {
        // Without this reset, a sync still marked as running from an earlier test could stay set
        // for this one.
        OfflineDataSyncer.Companion.setDataSyncerRunning(false);
    }

    /**
     * Completion path: photo, signature, signer's name and note are queued as one proof, then the
     * syncer sends it and the order is completed on the backend.
     */
    @Test
    public void proofOfDeliveryIsQueuedUploadedAndDelivers() throws Exception {
        AppHost.startShift(ALEX, ALEX_PW);
        // The proof screen needs the delivery already loaded into the Driver.
        AppHost.waitFor(() -> driver().getDelivery(1002) != null);
        // The "from" extra picks the screen's mode; these tests pass "DeliveryListActivity" for a
        // completion and "DeliveryListActivityFailed" for a failed delivery.
        PODActivity pod = openPod(1002, "DeliveryListActivity");

        pod.findViewById(R.id.tv_add_picture).performClick();
        takePhoto(pod);
        pod.findViewById(R.id.tv_add_signature).performClick();
        // The pad was asked for a result; opening it with the same intent lets its result go back
        // to the proof screen.
        ShadowActivity.IntentForResult ask = shadowOf(pod).getNextStartedActivityForResult();
        SignatureActivity pad = AppHost.launch(SignatureActivity.class, ask.intent);
        draw(pad.signatureView);
        pad.findViewById(R.id.tv_complete_order).performClick();
        // Hands the pad's result code and intent back to the proof screen, as the framework would.
        shadowOf(pod).receiveResult(ask.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        ((EditText) pod.findViewById(R.id.editText_note)).setText("At the door");
        ((EditText) pod.findViewById(R.id.et_signature_name)).setText("Omar");
        // The flag must be clear before the click that queues the proof.
        waitForIdleSyncer();
        pod.findViewById(R.id.button_order_left).performClick();

        PodData queued = driver().getOfflinePODs().get(1002L);
        // The signer's name and the note are joined into one note string, as this expected value
        // shows.
        assertEquals("Signed by: Omar, Note: At the door", queued.deliveryNote);
        assertNotNull(queued.localImagePath1);
        assertNotNull(queued.localSignaturePath);
        // Both the proof and the status change must leave their queues before the backend is asked
        // about today's completions.
        AppHost.waitFor(() -> driver().getOfflinePODs().isEmpty() && driver().getOfflineChangedDeliveries().isEmpty());
        assertTrue(completedToday().contains(1002L));
    }

    @Test
    public void failedDeliveryWithPhotoGoesThroughTheQueue() throws Exception {
        AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(() -> driver().getDelivery(1001) != null);
        PODActivity pod = openPod(1001, "DeliveryListActivityFailed");

        pod.findViewById(R.id.tv_add_picture).performClick();
        takePhoto(pod);
        waitForIdleSyncer();
        pod.findViewById(R.id.button_order_left).performClick();

        assertNotNull(driver().getOfflinePODs().get(1001L).localFailedImagePath);
        assertTrue(driver().getOfflineFailedDeliveries().containsKey(1001L));
        AppHost.waitFor(() -> driver().getOfflinePODs().isEmpty() && driver().getOfflineFailedDeliveries().isEmpty());
        // Once synced, the failed order is no longer in the backend's assigned list.
        assertFalse(ids(AppHost.app().getService().assignedDeliveryList().blockingFirst().deliveries).contains(1001L));
    }

    @Test
    public void signaturePadDrawsClearsAndSaves() {
        AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(() -> !driver().getDeliveries().isEmpty());
        // The pad is opened directly for the first delivery, without a proof screen in front of
        // it.
        SignatureActivity pad = AppHost.launch(SignatureActivity.class,
                new Intent().putExtra("delivery_id", driver().getDeliveries().get(0).id));

        draw(pad.signatureView);
        // After one stroke the pad's bitmap holds dark pixels; after the clear button it must hold
        // none.
        assertTrue(inked(pad.signatureView.getSignatureBitmap()));
        pad.findViewById(R.id.ivCancelSign).performClick();
        assertFalse(inked(pad.signatureView.getSignatureBitmap()));
        draw(pad.signatureView);
        pad.findViewById(R.id.tv_complete_order).performClick();

        // Saved, and handed to the proof-of-delivery screen that the pad opens.
        Intent proof = shadowOf(AppHost.app()).peekNextStartedActivity();
        // The "signature" extra is the path of the saved file, and decoding it must give an inked
        // bitmap.
        assertTrue(inked(BitmapFactory.decodeFile(proof.getStringExtra("signature"))));
        PODActivity pod = (PODActivity) AppHost.next();
        // The signer's-name block is visible once a signature has been supplied.
        assertEquals(View.VISIBLE, pod.findViewById(R.id.cl_sign_name).getVisibility());
    }

    @Test
    public void newOrderAlertAsksOnTheScreenInFrontAndAccepts() {
        AppHost.startShift(SAM, SAM_PW);
        // The service is only created, not sent a start command, and the alert still appears on
        // the activity in front.
        ServiceController<FuseLocationUpdatesService> service = Robolectric.buildService(FuseLocationUpdatesService.class).create();
        try {
            // Waits for a showing dialog that actually has the accept button, so another dialog is
            // not taken for the alert.
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_accept) != null);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals("Ivy Park", ((TextView) alert.findViewById(R.id.tv_destination_name)).getText().toString());
            alert.findViewById(R.id.tv_accept).performClick();
            // Accepting assigns order 1005 on the backend.
            AppHost.waitFor(() -> ids(AppHost.app().getService().assignedDeliveryList().blockingFirst().deliveries).contains(1005L));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void newOrderAlertNotifiesWithNoScreenInFrontAndAutoAccepts() {
        // Signs in and closes the screen, so the alert has no activity to appear on.
        AppHost.signIn(ALEX, ALEX_PW).finish();
        // With auto-accept set to "1", the order is accepted without the driver answering.
        AppHost.app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("auto_accept_status", "1").apply();
        // Clearing the app's current activity makes the alert go to the notification bar instead
        // of a dialog.
        AppHost.app().setCurrentActivity(null);
        ServiceController<FuseLocationUpdatesService> service = Robolectric.buildService(FuseLocationUpdatesService.class).create();
        try {
            NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
            // Matches any posted notification whose text begins with the one-order message.
            AppHost.waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                    String.valueOf(n.extras.getCharSequence("android.text")).startsWith("1 order is assigned")));
            // The pending check is called directly, and the test then waits for order 1003 to be
            // assigned.
            AppHost.app().checkPendingDeliveries();
            AppHost.waitFor(() -> ids(AppHost.app().getService().assignedDeliveryList().blockingFirst().deliveries).contains(1003L));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void proofRulesRefuseAnIncompleteProof() throws Exception {
        AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(() -> !driver().getDeliveries().isEmpty());
        long id = driver().getDeliveries().get(0).id;
        // The company's settings must have turned signatures on, or the both-required rule below
        // would not apply.
        AppHost.waitFor(() -> AppHost.app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("signature_enabled", false));
        PODActivity pod = openPod(id, "DeliveryListActivity");

        // Photo and signature both required (the company's settings): a photo alone is refused.
        pod.findViewById(R.id.tv_add_picture).performClick();
        // Answers the picker's request with a JPEG Uri directly, without opening the picker.
        answer(pod, Uri.fromFile(photo(pod)));
        pod.findViewById(R.id.button_order_left).performClick();
        assertEquals(pod.getString(R.string.Image_and_Signature_both_are_required), latestDialogText());

        // A signature without the signer's name is refused.
        pod.findViewById(R.id.tv_add_signature).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(pod).getNextStartedActivityForResult();
        // Any readable image file is accepted as the signature path here; the name is still empty.
        shadowOf(pod).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("signature", photo(pod).getAbsolutePath()));
        pod.findViewById(R.id.button_order_left).performClick();
        assertEquals(pod.getString(R.string.Please_enter_the_name_of_the_person), latestDialogText());
        // Nothing is queued for the refused proof, and the screen stays open.
        assertNull(driver().getOfflinePODs().get(id));
        assertFalse(pod.isFinishing());
    }

    @Test
    public void syncerKeepsFailedUploadsAndGoesOnAfterDroppingStaleEntries() throws Exception {
        // Signs in only; no shift is needed to run the syncer.
        AppHost.signIn(ALEX, ALEX_PW);
        Driver driver = driver();
        waitForIdleSyncer();
        // A cash tip and a proof that failed too often are dropped; the entries after them are still sent.
        driver.addOfflineCashTip(AppHost.app(), 1003, "2.00");
        // The test expects a count of 6 on a tip, and 21 on a proof, to make the syncer drop the
        // entry.
        driver.getOfflineCashTips().get(1003L).setCount(6);
        driver.addOfflineCashTip(AppHost.app(), 1004, "3.00");
        PodData stale = new PodData(1003L);
        stale.deliveryNote = "stale";
        stale.setCount(21);
        driver.addOfflinePod(AppHost.app(), stale);
        // A file that cannot be sent stays queued, its failure counted.
        PodData missing = new PodData(1004L);
        // Points at a file that is never written, so this proof's upload cannot succeed.
        missing.localImagePath1 = new File(AppHost.app().getFilesDir(), "gone.jpg").getAbsolutePath();
        driver.addOfflinePod(AppHost.app(), missing);

        // The app's own syncer instance is started here.
        AppHost.app().getmOfflineDataSyncer().start();
        // The tip queue empties only if stale 1003 is dropped and 1004 is sent; the missing-file
        // proof must show a counted failure.
        AppHost.waitFor(() -> driver.getOfflineCashTips().isEmpty() && driver.getOfflinePODs().get(1004L).getCount() > 0);
        assertFalse(driver.getOfflinePODs().containsKey(1003L));
        // The failed proof keeps its local path, so a later sync can try it again.
        assertNotNull(driver.getOfflinePODs().get(1004L).localImagePath1);
    }

        /**
         * Opens the proof screen for one order in the mode named by the "from" extra.
         */
        private static PODActivity openPod(long id, String from) {
        return AppHost.launch(PODActivity.class, new Intent().putExtra(PODActivity.EXTRA_DELIVERY_ID, id).putExtra("from", from));
    }

    /** The picker's answer to the screen that asked for a picture. */
    private static void answer(Activity screen, Uri picture) {
        // Takes the request the screen started for a result and replies RESULT_OK with the
        // picture's Uri as its data.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The photo taken through the image picker's camera; the picker's answer reaches the screen that asked. */
    private static void takePhoto(Activity screen) throws Exception {
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        // The real picker activity runs, so its own handling builds the result the screen
        // receives.
        ImagePickerActivity picker = AppHost.launch(ImagePickerActivity.class, ask.intent);
        // AppHost.camera supplies the bitmap as the camera's picture.
        AppHost.camera(picker, picture());
        shadowOf(screen).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static Bitmap picture() {
        // A 40 by 40 solid blue bitmap; its red channel is 0 everywhere.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    private static File photo(Context context) throws Exception {
        // A new uniquely named file under the external pod_images directory, so repeated calls
        // never clash.
        File file = File.createTempFile("photo", ".jpg", context.getExternalFilesDir("pod_images"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 90, so the screens can decode it as a real image.
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * One stroke by fractions of the pad's size: for a 1000 by 400 pad, down at (200, 200), move
     * to (500, 120), up at (800, 240), 10 ms apart; a pad not yet laid out has size 0 and every
     * point lands at (0, 0).
     */
    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        int w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.5f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.3f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 0.8f, h * 0.6f, 0));
    }

    /**
     * Scans column by column and returns on the first pixel whose red is below 100: black ink (red
     * 0) counts, white (red 255) does not, and pure blue would also count.
     */
    private static boolean inked(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100) return true;
            }
        }
        return false;
    }

    private static String latestDialogText() {
        // Reads tv_msg from the most recent dialog; it throws if no dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    private static void waitForIdleSyncer() {
        // Polls until the syncer's shared running flag is clear.
        AppHost.waitFor(() -> !OfflineDataSyncer.Companion.isDataSyncerRunning());
    }

    private static List<Long> completedToday() {
        // Today's completed deliveries as ids, fetched from the backend.
        return ids(AppHost.app().getService().completedDeliveryList().blockingFirst().completedDeliveriesToday);
    }

    /** A proof-of-delivery screen opened without a mode is a normal completion. */
    @Test
    public void proofWithoutModeIsANormalCompletion() {
        AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(() -> !driver().getDeliveries().isEmpty());
        // No "from" extra is given; the add-signature control still shows and the screen stays
        // open.
        PODActivity pod = AppHost.launch(PODActivity.class,
                new Intent().putExtra(PODActivity.EXTRA_DELIVERY_ID, driver().getDeliveries().get(0).id));
        assertEquals(View.VISIBLE, pod.findViewById(R.id.tv_add_signature).getVisibility());
        assertFalse(pod.isFinishing());
    }
}
