/*
 * Tests how ScannerDataParser turns the text of a scanned licence barcode into a ScanData of name
 * and birth date, and how ScanResultActivity shows the age check for such data. Each input is a
 * header constant, V1 or V8, followed by newline-separated fields, each made of a three-letter
 * code and its value. Under V8 the name comes from DCS plus DAC or DCT; under V1 it comes from
 * comma-separated parts of DAA; DBB holds the birth date in both. The birth date is read
 * month-first under V8, year-first under V1, and year-first under V8 when DCG is CAN. A missing or
 * unreadable date, or empty input, yields null. The age test builds a ScanData directly, launches
 * the result screen with it and reads the screen's texts.
 */
package com.velsalor.driver.idscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velsalor.driver.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Job 21's rules: the licence fields that the scan reads (DLParser through ScannerDataParser) and the age check. */
@RunWith(RobolectricTestRunner.class)
public class IdScanRulesTest extends AppHost {

    /**
     * The tests append fields directly after these headers; only the choice of header changes how
     * the fields and dates are read.
     */
    private static final String V1 = "@\n\u001e\rANSI 6360000101DL00290198DL";
    private static final String V8 = "@\n\u001e\rANSI 636014080102DL00410278ZC03190024DL";

    @Test
    public void readsTheNameOfEachLicenceVersion() {
        assertEquals("JORDAN RIVERA", ScannerDataParser.Companion.parse(V8 + "DAQD1\nDCSRIVERA\nDACJORDAN\nDBB03071995\n").getName());
        // DCT holds two words here, and only the first becomes the given name.
        assertEquals("JORDAN RIVERA", ScannerDataParser.Companion.parse(V8 + "DAQD1\nDCSRIVERA\nDCTJORDAN LEE\nDBB03071995\n").getName());
        // V1 writes the name as family, given, middle in DAA; the result is reordered to given
        // then family, and the middle part is dropped.
        assertEquals("JORDAN RIVERA", ScannerDataParser.Companion.parse(V1 + "DAQD1\nDAARIVERA,JORDAN,LEE\nDBB19950307\n").getName());
    }

    @Test
    public void readsTheBirthDateInTheOrderOfTheVersionAndCountry() {
        Date march7 = day("19950307");
        assertEquals(march7, ScannerDataParser.Companion.parse(V8 + "DAQD1\nDCSRIVERA\nDACJORDAN\nDBB03071995\n").getDateOfBirth());
        assertEquals(march7, ScannerDataParser.Companion.parse(V1 + "DAQD1\nDAARIVERA,JORDAN\nDBB19950307\n").getDateOfBirth());
        // DCGCAN switches a V8 licence to year-first reading, so this 19950307 is March 7, while
        // the same date without DCG fails below.
        assertEquals(march7, ScannerDataParser.Companion.parse(V8 + "DAQD1\nDCSRIVERA\nDACJORDAN\nDBB19950307\nDCGCAN\n").getDateOfBirth());
    }

    /** No code text, no birth date or one that is no date: no scan data, so the result screen asks by hand. */
    @Test
    public void givesNoScanDataWithoutAReadableBirthDate() {
        assertNull(ScannerDataParser.Companion.parse(""));
        assertNull(ScannerDataParser.Companion.parse(V8 + "DAQD1\nDCSRIVERA\nDACJORDAN\n"));
        // Under V8 without DCG, the year-first 19950307 is not accepted as a birth date, so no
        // scan data comes back.
        assertNull(ScannerDataParser.Companion.parse(V8 + "DAQD1\nDCSRIVERA\nDACJORDAN\nDBB19950307\n"));
    }

    @Test
    public void verifiesTheAgeFromTheTwentyFirstBirthday() {
        // Born 21 years and one day ago the holder had a 21st birthday yesterday and is verified;
        // born one day later than exactly 21 years ago, the holder is still 20.
        assertTrue(ageShown(21, 1).contains("Age verified : 21 years old"));
        assertTrue(ageShown(21, -1).contains("Age not verified : 20 years old"));
    }

    /** The result screen's age line for a licence holder born that many years ago, shifted by days (+ earlier). */
    private static String ageShown(int years, int days) {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -years);
        // days is subtracted after the years, so a positive value moves the birth date earlier and
        // makes the holder older.
        born.add(Calendar.DAY_OF_MONTH, -days);
        Intent intent = new Intent().putExtra(ScannerManagerKt.SCAN_DATA, new ScanData("JORDAN RIVERA", born.getTime()));
        ScanResultActivity result = AppHost.launch(ScanResultActivity.class, intent);
        return AppHost.texts(result).toString();
    }

    private static Date day(String yyyyMMdd) {
        // Gives midnight of the day in the default time zone and Locale.US; the equality checks
        // above need the parser to produce that same instant.
        try {
            return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyyMMdd);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
