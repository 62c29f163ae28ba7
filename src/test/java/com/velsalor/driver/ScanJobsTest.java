/*
 * Robolectric tests, with native graphics, of scanning from the delivery list: an ID barcode read
 * by the live scanner leads to an age-checked result screen and then a proof of delivery, and an
 * order barcode read through the toolbar's camera leads to an order card, a not-found message, or
 * a scan-again dialog. Each test starts a shift and waits for the list's orders. Pictures are
 * built with ZXing as a black code centred on a white bitmap, or left blank to force a failed
 * read. The helpers feed each picture through AppHost.camera into the scanner activity the app
 * started and hand that activity's result back to the list screen.
 */
package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.mlkit.md.LiveBarcodeScanningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.quanelia.barcodescanning.CamActivity;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.idscanner.ScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Jobs 21 (ID scan and age check into proof of delivery) and 22 (order barcode scan from the delivery list). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest extends AppHost {

    /**
     * Set by shift() before every test and used by the scan helpers, which send results back to
     * this screen.
     */
    private DeliveryListActivity list;

    @Before
    public void shift() {
        list = AppHost.startShift(ALEX, ALEX_PW);
        // The list's orders must be loaded before a delivery or invoice number can be taken from
        // them.
        AppHost.waitFor(() -> list.new_list != null);
    }

    @Test
    public void idScanVerifiesAgeIntoProofOfDeliveryOrAsksByHand() throws Exception {
        // Turns on the rule that sends the proof's completion through the ID scanner.
        list.getSharedPreferences(list.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(YDelegate.ID_SCAN_REQUIRED, true).apply();
        // Sets the list's static current delivery to the first loaded order before the scan flow
        // starts.
        DeliveryListActivity.mDelivery = list.new_list.get(0);
        // Born 30 years and 10 days ago, so the age is 30 on any run day: the 30th birthday has
        // passed and the 31st is about 355 days away.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, -10);
        // A 900 by 300 PDF417 whose text carries name fields and, after DBB, the birth date
        // formatted MMddyyyy; the result screen must show the joined name and the age.
        Activity result = scan(picture(BarcodeFormat.PDF_417, "@\n\u001e\rANSI 636014080102DL00410278ZC03190024DL"
                + "DAQD1234567\nDCSRIVERA\nDACJORDAN\nDBB" + new SimpleDateFormat("MMddyyyy", Locale.US).format(born.getTime())
                + "\nDBA01012030\n", 900, 300));
        List<String> texts = AppHost.texts(result);
        assertTrue(texts.toString(), texts.contains("Name : JORDAN RIVERA"));
        assertTrue(texts.toString(), texts.contains("Age verified : 30 years old"));
        result.findViewById(R.id.tv_finish_button).performClick();
        // Finishing opens the proof screen with "from" set to ScannerActivity and the path of a
        // non-empty scan image.
        Intent pod = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PODActivity.class.getName(), pod.getComponent().getClassName());
        assertEquals("ScannerActivity", pod.getStringExtra("from"));
        assertTrue(new File(pod.getStringExtra("image")).length() > 0);
        PODActivity podActivity = AppHost.launch(PODActivity.class, pod);
        // The scan already supplies the picture, so the add-picture control is hidden.
        assertEquals(View.GONE, podActivity.findViewById(R.id.tv_add_picture).getVisibility());

        // A new ARGB_8888 bitmap is fully transparent and holds no code, so the manual-entry
        // screen is expected.
        Activity manual = scan(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        assertTrue(AppHost.texts(manual).contains("The ID could not be read. Enter the details by hand."));
        assertEquals("Name", ((TextView) manual.findViewById(R.id.et_full_name)).getHint().toString());
        assertEquals("Date of birth", ((TextView) manual.findViewById(R.id.tv_dob)).getHint().toString());
    }

    @Test
    public void orderBarcodeShowsItsCardOrNotFoundOrScanAgain() throws Exception {
        // The scan icon is hidden, yet performClick still runs its handler.
        View icon = list.findViewById(R.id.iv_id_scan);
        assertEquals(View.GONE, icon.getVisibility());
        String number = null;
        // Takes the invoice number of the last order found in PICKED_UP status.
        for (Delivery delivery : list.new_list) {
            if (delivery.status == Delivery.Status.PICKED_UP) number = delivery.invoiceNumber;
        }

        // A matching order number shows that order's card with its next step.
        takePicture(icon, picture(BarcodeFormat.CODE_128, number, 1280, 720));
        List<String> texts = texts(ShadowDialog.getLatestDialog());
        assertTrue(texts.toString(), texts.contains("Order ID: " + number));
        assertTrue(texts.toString(), texts.contains(number) && texts.contains("Mark as On the way"));

        // A number that matches no current order shows the not-found message.
        takePicture(icon, picture(BarcodeFormat.CODE_128, "HS-9999", 1280, 720));
        texts = texts(ShadowDialog.getLatestDialog());
        assertTrue(texts.toString(), texts.contains("Scanned ID: HS-9999"));
        assertTrue(texts.toString(), texts.contains("No current order has this number."));

        // A blank picture holds no code, so the dialog offers a fresh scan.
        takePicture(icon, Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(texts(failed).contains("Scan again"));
        failed.findViewById(R.id.tv_scan_again).performClick();
        // The camera screen is started after a delay, so 100 ms of simulated time are run first.
        AppHost.advance(100);
        assertEquals(CamActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The proof of delivery's completion with the ID scan required: the scanner's camera takes the picture, the scanner answers, then the result screen. */
    private Activity scan(Bitmap picture) throws Exception {
        // Opens the proof dialog on the list screen and presses complete, which with ID scan
        // required starts the scanner after a short delay.
        list.openPodDialog(list, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pod_complete).performClick();
        AppHost.advance(100);
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity scanning = AppHost.launch(LiveBarcodeScanningActivity.class, scanner);
        AppHost.camera(scanning, picture);
        // The scanner's result goes back to the list screen, which then starts the result screen
        // taken by AppHost.next().
        shadowOf(list).receiveResult(scanner, shadowOf(scanning).getResultCode(), shadowOf(scanning).getResultIntent());
        Activity result = AppHost.next();
        assertEquals(ScanResultActivity.class, result.getClass());
        return result;
    }

    /** The hidden toolbar icon's scan: CamActivity's camera request is answered with the full picture. */
    private void takePicture(View icon, Bitmap picture) throws Exception {
        // Clicks the icon, runs 100 ms of delayed work, then opens the started CamActivity with
        // its own intent.
        icon.performClick();
        AppHost.advance(100);
        Intent camIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CamActivity cam = AppHost.launch(CamActivity.class, camIntent);
        AppHost.camera(cam, picture);
        // The camera screen must have set a result before it is handed back to the list.
        assertNotNull(shadowOf(cam).getResultIntent());
        shadowOf(list).receiveResult(camIntent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        // Runs the list's posted work so the dialog exists before the caller reads it.
        AppHost.idle();
    }

    /** A white picture with the code drawn black in its middle. */
    static Bitmap picture(BarcodeFormat format, String text, int width, int height) {
        try {
            BitMatrix code = new MultiFormatWriter().encode(text, format, width / 2, height / 2);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) bitmap.setPixel(left + x, top + y, Color.BLACK);
                }
            }
            return bitmap;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Collects the texts of the dialog's whole window, through its decor view.
     */
    private static List<String> texts(Dialog dialog) {
        return AppHost.texts(dialog.getWindow().getDecorView());
    }
}
