/*
 * Gson model of a date-time split into separate integer fields, each read from its JSON key; for
 * example, hourOfDay fills hour. Any key that is absent leaves 0.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonTime implements Serializable {

    @SerializedName("dayOfMonth")
    public int day;

    @SerializedName("hourOfDay")
    public int hour;

    @SerializedName("minuteOfHour")
    public int min;

    @SerializedName("monthOfYear")
    public int month;

    @SerializedName("secondOfMinute")
    public int sec;

    @SerializedName("year")
    public int year;
}
