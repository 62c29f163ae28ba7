/*
 * A single global switch, driverSignUp, that is off by default and can be written from anywhere.
 */
package com.velsalor.driver.util;

public final class Features {

    public static boolean driverSignUp = false;

}
