/*
 * Standard reply plus a nullable refresh flag read from the key "refresh".
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class UpdateLocationResponse extends StandardResponse {
    @SerializedName("refresh")

    public Boolean refresh;
}
