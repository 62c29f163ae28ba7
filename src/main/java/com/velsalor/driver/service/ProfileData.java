/*
 * Request body for the profile update call. The constructor fills six final fields, and Gson
 * writes them as JSON under the annotated keys, with the vehicle as a nested object.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class ProfileData {
    @SerializedName("name")
    final String name;
    @SerializedName("codeName")
    final String codeName;
    @SerializedName("phoneNumber")
    final String phoneNumber;
    @SerializedName("email")
    final String email;
    @SerializedName("vehicle")
    final Vehicledata vehicle;

    @SerializedName("personalId")
    final String personalId;

    /**
     * The fields are final and set only here, so changing a value means building a new
     * ProfileData.
     */
    public  ProfileData(String name, String codeName, String phoneNumber, String email,
                        Vehicledata vehicle, String personalId) {
        this.name = name;
        this.codeName = codeName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.vehicle = vehicle;
        this.personalId = personalId;
    }
}
