/*
 * Converts miles to kilometres at 1.60934 km per mile, so 10 miles gives 16.0934.
 */
package com.velsalor.driver.util;

public class UnitConverter {

    public static double milesTokm(double milesAmt) {
        return milesAmt * 1.60934;
    }

}
