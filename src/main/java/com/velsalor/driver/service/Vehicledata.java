/*
 * Immutable model holding four vehicle fields, serialised under the keys type, model, description
 * and plate.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class Vehicledata {
    @SerializedName("type")
    final String type;
    @SerializedName("model")
    final String model;
    @SerializedName("description")
    final String description;
    @SerializedName("plate")
    final String plate;


    /**
     * The vehicleType argument fills the field serialised as "type".
     */
    public Vehicledata(String vehicleType, String model, String description, String plate) {
        this.type = vehicleType;
        this.model = model;
        this.description = description;
        this.plate = plate;
    }

}
