/*
 * Common reply fields that the other response models extend.
 */
package com.velsalor.driver.service;

public class StandardResponse {

    @SuppressWarnings("unused")
    public String success;

    @SuppressWarnings("unused")
    public String message;

    @SuppressWarnings("unused")
    public String response;

    public boolean isSuccessful() {
        // success is a string: only "true", in any letter case, counts, and null gives false.
        return "true".equalsIgnoreCase(success);
    }
}
