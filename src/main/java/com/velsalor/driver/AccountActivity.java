package com.velsalor.driver;

/**
 * The account screen under the name that login, splash and the end-of-shift paths open.
 */
public class AccountActivity extends AccountActivityProfile {
}
