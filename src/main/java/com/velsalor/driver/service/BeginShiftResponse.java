/*
 * Gson reply to starting a shift, which adds the new shift's id to the standard fields.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class BeginShiftResponse extends StandardResponse {

    @SerializedName("shift_id")
    public String shift_id;
}
