/*
 * Login response extended with branding fields that Gson fills from the logo, tracking_handler,
 * primary_color and secondary_color JSON keys.
 */
package com.velsalor.driver.model;

import com.google.gson.annotations.SerializedName;
import com.velsalor.driver.service.LoginResponse;

public class BrandedPremiumInfo extends LoginResponse {

    @SerializedName("logo")
    public String logo;

    @SerializedName("tracking_handler")
    public String trackingHandler;

    @SerializedName("primary_color")
    public String primaryColor;

    @SerializedName("secondary_color")
    public String secondaryColor;
}
