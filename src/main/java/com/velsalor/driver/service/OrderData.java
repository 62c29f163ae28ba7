/*
 * Gson model of one ordered item: id, name, detail, unit price and quantity. Add-ons arrive as one
 * JSON string under add_ons_json, not as nested objects.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderData implements Serializable {
    @SerializedName("id")
    public long item_id;

    @SerializedName("name")
    public String name;

    @SerializedName("detail")
    public String detail;

    @SerializedName("unit_price")
    public double unit_price;

    @SerializedName("quantity")
    public int quantity;

    @SerializedName("add_ons_json")
    public String add_one;
}
