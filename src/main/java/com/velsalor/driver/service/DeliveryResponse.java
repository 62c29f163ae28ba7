/*
 * Gson reply whose orders array becomes a list of DeliveryData, alongside the standard fields.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryResponse extends StandardResponse {

    @SerializedName("orders")
    public List<DeliveryData> deliveries;
}
