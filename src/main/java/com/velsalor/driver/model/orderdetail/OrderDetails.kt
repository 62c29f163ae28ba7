/*
 * Holds the list of items belonging to one order's details.
 */
package com.velsalor.driver.model.orderdetail

data class OrderDetails(val orderItems: List<OrderItem>)
