/*
 * The delivery field is static, so each new event replaces the value seen through every instance
 * and through getDelivery.
 */
package com.velsalor.driver.event;

import com.velsalor.driver.data.Delivery;

public class PendingDeliveryItemEvent {

	public static Delivery delivery;

	public PendingDeliveryItemEvent(Delivery delivery) {
		this.delivery = delivery;
	}

	public static Delivery getDelivery(){
		return delivery;
	}
}
