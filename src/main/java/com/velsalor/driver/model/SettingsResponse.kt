/*
 * Groups carrier info, company info and company settings, each possibly null.
 */
package com.velsalor.driver.model

data class SettingsResponse(
    val carrierInfo: CarrierInfo?,
    val companyInfo: CompanyInfo?,
    val companySettings: CompanySettings?
)
