/*
 * Immutable branding settings; every property is nullable, so readers must handle missing values.
 */
package com.velsalor.driver.model

data class BrandedPremiumInfoSettings(
    val hideThirdPartyTrackingLink: Boolean?,
    val id: Int?,
    val logo: String?,
    val primaryColor: String?,
    val secondaryColor: String?,
    val trackingHandler: String?
)
