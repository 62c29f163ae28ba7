/*
 * Callback fired when a state change is tapped on an order row.
 */
package com.velsalor.driver.orderscanner

interface OrderStateChangeClickedListener {
    fun onStateChangeClicked()
}
