/*
 * Holds app-wide string constants and mutable static flags shared across screens, plus two
 * helpers: one builds a version label and one darkens a colour string.
 */
package com.velsalor.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.velsalor.driver.delivery.fuselocation.Constant;

public class YDelegate {

    public static final String CURRENT_APP = "com.velsalor.driver";
    public static final String ID_SCAN_REQUIRED = "id_scan_required";
    public static final String SIGNATURE_ENABLED = "signature_enabled";
    public static final String POD_ENABLED = "pod_enabled";

    public static final String BUSINESS_ADVANCED = "BUSINESS_ADVANCED";
    public static final String ENTERPRISE = "ENTERPRISE";
    public static final String BRANDED_PREMIUM = "BRANDED_PREMIUM";
    public static final String BRANDED_PREMIUM_CUSTOM = "BRANDED_PREMIUM_CUSTOM";
    public static final String BRANDED_PREMIUM_PLUS = "BRANDED_PREMIUM_PLUS";
    public static final String BRANDED_PREMIUM_WITHOUT_SMS = "BRANDED_PREMIUM_WITHOUT_SMS";
    /**
     * Set by SplashActivity when a push payload carries a non-empty room_id.
     */
    public static Boolean shouldOpenChatDirectly = false;
    public static Boolean IS_THEME_SELECTION_ENABLE = true;
    public static Boolean IS_GEO_FENCING_ENABLE_LOCALLY = true;
    public static String tempUserProfilePath = "";
    public static int scrollPositionX = 0;

    public static int GEO_FENCING_DISTANCE = 300;

    /**
     * Returns a label such as "v1.2(15)", with no space before the bracket, or an empty string if
     * the package lookup fails.
     */
    public static String getVersion(Context context) {
        String versionNumber = "";
        try {
            versionNumber = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName + "(" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionCode + ")";
        } catch (Exception e) {
        }
        return versionNumber;
    }

    @SuppressLint("DefaultLocale")
    public static String darkenColor(String colorCode) {
        String newColor;
        try {
            int color = Color.parseColor(colorCode);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] = hsv[2] * 0.9f; // value component
            color = Color.HSVToColor(hsv);
            newColor = String.format("#%08X", color);
        } catch (Exception e) {
            newColor = Constant.PRIMARY_COLOR_VALUE;
        }
        return newColor;
    }

}
