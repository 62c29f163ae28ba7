/*
 * Mutable vehicle model as Gson fills it: a numeric id plus the same type, model, description and
 * plate keys that Vehicledata uses.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class VeichleData {
    @SuppressWarnings("unused")
    @SerializedName("id")
    public long id;

    @SuppressWarnings("unused")
    @SerializedName("type")
    public String type;

    @SuppressWarnings("unused")
    @SerializedName("model")
    public String model;

    @SuppressWarnings("unused")
    @SerializedName("description")
    public String description;

    @SuppressWarnings("unused")
    @SerializedName("plate")
    public String plate;
}
