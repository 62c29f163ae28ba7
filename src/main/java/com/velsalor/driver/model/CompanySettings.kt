/*
 * Holds company settings: boolean flags, a fixed delivery fee, currency code and symbol, and a
 * geofencing level string, with data-class equality and copy().
 */
package com.velsalor.driver.model

/**
 * Every property is nullable and has no default, so readers must handle absent values.
 */
data class CompanySettings(
    val autoAccept: Boolean?,
    val brandedPremiumInfo: BrandedPremiumInfoSettings?,
    val currencyCode: Int?,
    val currencySymbol: String?,
    val enforcedPickupItemsCheck: Boolean?,
    val fixedDeliveryFee: Double?,
    val idScanRequired: Boolean?,
    val inMiles: Boolean?,
    val podEnabled: Boolean?,
    val routing: Boolean?,
    val showCashTips: Boolean?,
    val showDeliveryFee: Boolean?,
    val showDriverEarning: Boolean?,
    val showDriverPayment: Boolean?,
    val showOrderPricing: Boolean?,
    val showRouteOptimization: Boolean?,
    val showTotalAmount: Boolean?,
    val signatureEnabled: Boolean?,
    val failDeliveryEnabled: Boolean?,
    val arrivedDropOffEnabled: Boolean?,
    val geofencingLevel: String?
)
