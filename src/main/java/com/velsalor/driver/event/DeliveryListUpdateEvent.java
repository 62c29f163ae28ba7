/*
 * Carries no fields, so an event of this type signals by its type alone.
 */
package com.velsalor.driver.event;

public class DeliveryListUpdateEvent {
}
