/*
 * Pairs a delivery id with a status in public, mutable fields set by the constructor.
 */
package com.velsalor.driver.event;

import com.velsalor.driver.data.Delivery;

public class DeliveryStatusUpdateEvent {
	public long deliveryId;
	public Delivery.Status status;

	public DeliveryStatusUpdateEvent(long deliveryId, Delivery.Status status) {
		this.deliveryId = deliveryId;
		this.status = status;
	}
}
