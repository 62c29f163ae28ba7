/*
 * Gson model of the carrier's profile as the server sends it. It holds contact details, area and
 * code names, an image path, a numeric id and a nested vehicle record.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class CarrierData {

    @SerializedName("areaName")
    public String areaName;

    @SerializedName("codeName")
    public String codeName;

    @SerializedName("email")
    public String email;

    @SerializedName("id")
    public long id;

    @SerializedName("imagePath")
    public String imagePath;

    @SerializedName("name")
    public String name;

    @SerializedName("personalId")
    public String personalId;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("vehicle")
    public VeichleData vehicle;

}
