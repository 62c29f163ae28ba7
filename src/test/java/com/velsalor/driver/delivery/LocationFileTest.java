/*
 * Exercises LocationFile, the file that buffers location lines for a later upload, through its
 * append, set and read calls on the Robolectric application context. The tests show four
 * behaviours. A read returns null while no file exists. A value that lacks a trailing newline gets
 * one. A read empties the buffer. A file grown past three megabytes is dropped by the next append,
 * and setFileValue replaces whatever was appended before.
 */
package com.velsalor.driver.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The buffer of locations that could not be uploaded yet. */
@RunWith(RobolectricTestRunner.class)
public class LocationFileTest {

    @Test
    public void appendedLinesAreReadOnceThenTheBufferIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any write there is no file, so the read gives null rather than an empty string.
        assertNull(LocationFile.getFileValue(context));
        LocationFile.appendFileValue("[1]\n", context);
        LocationFile.appendFileValue("[2]", context);
        assertEquals("[1]\n[2]\n", LocationFile.getFileValue(context));
        // The first read cleared the buffer, so the second read gives an empty string, not null.
        assertEquals("", LocationFile.getFileValue(context));
    }

    @Test
    public void aFileOfMoreThanThreeMegabytesIsDroppedBeforeTheNextWrite() {
        Context context = RuntimeEnvironment.getApplication();
        char[] megabyte = new char[1024 * 1024];
        Arrays.fill(megabyte, '1');
        // Each write finds at most 3 whole MB and keeps the file, which so reaches 4 MB.
        for (int i = 0; i < 4; i++) LocationFile.appendFileValue(new String(megabyte), context);
        // The file is exactly 4 × 1024 × 1024 bytes, so all four writes were kept in full.
        assertEquals(4 * 1024 * 1024, context.getFileStreamPath(LocationFile.fileName).length());
        // This fifth write finds more than 3 MB already stored and starts the file over, so only
        // "[5]" with its newline is left.
        LocationFile.appendFileValue("[5]", context);
        assertEquals("[5]\n", LocationFile.getFileValue(context));
    }

    @Test
    public void aSetValueReplacesTheBuffer() {
        Context context = RuntimeEnvironment.getApplication();
        LocationFile.appendFileValue("[1]", context);
        LocationFile.setFileValue("[2]", context);
        assertEquals("[2]\n", LocationFile.getFileValue(context));
    }
}
