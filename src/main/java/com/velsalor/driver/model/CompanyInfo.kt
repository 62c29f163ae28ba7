/*
 * Immutable company record whose fields are all nullable and need null checks.
 */
package com.velsalor.driver.model

data class CompanyInfo(
    val accountPlan: String?,
    val id: Int?,
    val name: String?
)
