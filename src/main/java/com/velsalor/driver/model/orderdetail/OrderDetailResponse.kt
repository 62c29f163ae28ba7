/*
 * Wraps the order details payload as the top-level response object.
 */
package com.velsalor.driver.model.orderdetail

data class OrderDetailResponse(val orderDetails: OrderDetails)
