/*
 * Response model that adds the carrier object, read from the JSON key "carrier", to the standard
 * reply fields.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends StandardResponse {
    @SuppressWarnings("unused")
    @SerializedName("carrier")
    public CarrierData carrierData;
}
