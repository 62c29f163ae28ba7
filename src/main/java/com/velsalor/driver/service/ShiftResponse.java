/*
 * Response model that adds the shiftId string to the standard reply fields.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class ShiftResponse extends StandardResponse {
    @SuppressWarnings("unused")
    @SerializedName("shiftId")
    public String shiftId;
}
