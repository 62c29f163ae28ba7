/*
 * Wraps two SharedPreferences files: one holds a single open-shift marker, the other a general
 * string key-value store. Both read paths return an empty string for a missing key, and both
 * insert paths treat an empty stored value as absent, so an empty string means unset throughout.
 * Writes use commit, which saves synchronously before returning.
 */
package com.velsalor.driver.delivery;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {


    private static Storage storage;
    public static final String MyPREFERENCES = "SHIFT";
    public static final String BEGIN_SHIFT = "BEGIN_SHIFT";


    private Storage() {
    }

    /**
     * Lazily creates the one shared instance; it has no instance fields, so all state lives in the
     * preference files.
     */
    public static Storage getInstance() {
        if (storage == null) {
            storage = new Storage();
        }
        return storage;
    }


    public void addSHIFT(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Writes only when no shift is stored: addSHIFT with id 12 stores "SHIFT 12", and a later
        // call with 13 leaves it until deleteSHIFT clears the key.
        if (prefs.getString(BEGIN_SHIFT, "").equals("")) {
            editor.remove(BEGIN_SHIFT);
            editor.putString(BEGIN_SHIFT, "SHIFT " + id);
            editor.commit();
        }
    }

    public void deleteSHIFT(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(BEGIN_SHIFT);
        editor.commit();

    }

    public String getSHIFT(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(BEGIN_SHIFT, "");
    }


    public static final String MY_STORAGE = "questtag_storage";


    public void add(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(MY_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Insert-only, so an existing non-empty value is kept; update below is the counterpart
        // that writes only when a non-empty value exists, so neither one both creates and
        // replaces.
        if (prefs.getString(key, "").equals("")) {
            editor.remove(key);
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void delete(Context context, String key) {

        SharedPreferences prefs = context.getSharedPreferences(MY_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();

    }

    public void update(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(MY_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.getString(key, "").equals("")) {
            editor.remove(key);
            editor.putString(key, value);
            editor.commit();
        }

    }

    public String get(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(MY_STORAGE, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }


}
