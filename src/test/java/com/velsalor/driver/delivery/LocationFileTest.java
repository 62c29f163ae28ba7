package com.velsalor.driver.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The buffer of locations that could not be uploaded yet. */
@RunWith(RobolectricTestRunner.class)
public class LocationFileTest {

    @Test
    public void appendedLinesAreReadOnceThenTheBufferIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(LocationFile.getFileValue(context));
        LocationFile.appendFileValue("[1]\n", context);
        LocationFile.appendFileValue("[2]", context);
        assertEquals("[1]\n[2]\n", LocationFile.getFileValue(context));
        assertEquals("", LocationFile.getFileValue(context));
    }
}
