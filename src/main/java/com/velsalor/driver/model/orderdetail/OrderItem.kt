/*
 * Describes one order line; quantity and unit_price fall back to zero when not supplied.
 */
package com.velsalor.driver.model.orderdetail

data class OrderItem(
    val add_ons_json: String?,
    val detail: String?,
    val id: Int?,
    val name: String?,
    val quantity: Int = 0,
    val unit_price: Double = 0.0
)
