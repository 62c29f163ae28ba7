/*
 * Gson reply listing completed deliveries, with today's and yesterday's orders kept in two
 * separate lists.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompletedResponse extends StandardResponse {

    @SerializedName("todayOrders")
    public List<DeliveryData> completedDeliveriesToday;

    @SerializedName("yesterdayOrders")
    public List<DeliveryData> completedDeliveriesYesterday;
}
