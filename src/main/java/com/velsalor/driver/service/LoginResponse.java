/*
 * Gson reply to sign-in. It carries the driver's identity, both tokens, company and currency
 * details, and per-company switches for what the app shows or requires. The switches are boxed
 * Booleans. A key absent from the JSON therefore leaves null rather than false, and unboxing a
 * null throws, so callers need to check for null first.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;
import com.velsalor.driver.model.BrandedPremiumInfo;

public class LoginResponse extends StandardResponse {

    @SerializedName("name")
    public String driverName;

    /**
     * The driver id arrives under the JSON key id and is kept as a String.
     */
    @SerializedName("id")
    public String driverId;

    @SerializedName("refreshToken")
    public String refreshToken;

    @SerializedName("accessToken")
    public String accessToken;

    @SerializedName("image_path")
    public String image_path;

    @SerializedName("thumbnail_image_path")
    public String thumbnail_image_path;

    @SerializedName("company_id")
    public String companyId;

    @SerializedName("company_name")
    public String company_name;

    /**
     * The currency code is read as an int, unlike the String symbol next to it.
     */
    @SerializedName("currency_code")
    public int currency_code;

    @SerializedName("currency_symbol")
    public String currency_symbol;

    @SerializedName("show_driver_earning")
    public Boolean showDriverEarning;

    @SerializedName("show_order_pricing")
    public Boolean showOrderPricing;

    @SerializedName("show_total_amount")
    public Boolean showTotalAmount;

    @SerializedName("show_cash_tips")
    public Boolean showCashTips;

    @SerializedName("show_delivery_fee")
    public Boolean showDeliveryFee;

    @SerializedName("show_route_optimization")
    public Boolean showRouteOptimization;

    @SerializedName("account_plan")
    public String account_plan;

    @SerializedName("signature_enabled")
    public Boolean signatureEnabled;

    @SerializedName("id_scan_required")
    public Boolean idScanRequired;

    @SerializedName("enforcedPickupItemsCheck")
    public Boolean enforcedPickupItemsCheck;

    @SerializedName("showDriverPayment")
    public Boolean showDriverPayment;

    @SerializedName("routing")
    public Boolean routing;

    @SerializedName("auto_accept")
    public Boolean autoAccept;

    @SerializedName("branded_premium_info")
    public BrandedPremiumInfo brandedPremiumInfo;

    @SerializedName("pod_enabled")
    public Boolean podEnabled;

    /**
     * A primitive float, so a missing fixed_delivery_fee key reads as 0.0 rather than null.
     */
    @SerializedName("fixed_delivery_fee")
    public float delivery_fee;

    @SerializedName("in_miles")
    public Boolean inMile;

    @SerializedName("dispatcher_support_number")
    public String dispatcherSupportNumber;
}
