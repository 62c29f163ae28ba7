/*
 * Gson model of a driver's performance summary: completed order count, miles driven, average time
 * per delivery, minutes worked and earnings.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class PerformanceData {

    @SerializedName("numberOfCompletedOrder")
    public long numberOfCompletedOrder;

    @SerializedName("totalMilesDrove")
    public double totalMilesDrove;

    @SerializedName("avgTimePerDelivery")
    public long avgTimePerDelivery;

    @SerializedName("totalTimeWorkedInMins")
    public long totalTimeWorkedInMins;

    @SerializedName("earnings")
    public double earnings;

}
