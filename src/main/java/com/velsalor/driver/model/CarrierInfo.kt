/*
 * Immutable carrier details; every field is nullable, so readers need null checks.
 */
package com.velsalor.driver.model

data class CarrierInfo(
    val email: String?,
    val id: Int?,
    val imagePath: String?,
    val name: String?,
    val thumbImagePath: String?
)
