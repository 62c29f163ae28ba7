/*
 * Gson model of one order from the dispatch server. toDelivery turns it into the app's Delivery
 * model. It copies the plain fields onto a Delivery.Builder, builds separate pickup and drop-off
 * Location objects from the restaurant and customer fields, and maps the server's status string to
 * a Delivery.Status. reversStatus does the reverse mapping for the four named statuses. Both
 * directions fall back to PLACED.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.Location;

import java.io.Serializable;

public class DeliveryData implements Serializable {

    @SerializedName("arrivedTime")
    public JsonTime arrivedTime;

    /**
     * This field has no SerializedName, so Gson matches it to a JSON key spelled exactly like the
     * field name. The same holds for orderStatus, totalCost, discountAmount, deliveryFee,
     * customerName and customerPhone.
     */
    public String customerAddress;

    @SerializedName("customerFormattedAddress")
    public String customerFormattedAddress;

    @SerializedName("deliveryInstruction")
    public String deliveryInstruction;

    /**
     * These coordinates come from the deliveryLatitude and deliveryLongitude keys. Being primitive
     * doubles, they stay 0.0 when a key is absent.
     */
    @SerializedName("deliveryLatitude")
    public double customerLatitude;

    @SerializedName("deliveryLongitude")
    public double customerLongitude;

    @SerializedName("expectedDeliveryDate")
    public String expectedDeliveryDate;

    @SerializedName("expectedDeliveryTime")
    public String expectedDeliveryTime;

    @SerializedName("expectedPickUpTime")
    public String expectedPickUpTime;

    @SerializedName("orderId")
    public long id;

    @SerializedName("orderNumber")
    public String number;

    @SerializedName("placementTime")
    public JsonTime placementTime;

    @SerializedName("paymentMethod")
    public String paymentmethod;

    /**
     * The JSON keys for the restaurant use the spelling resturant. The annotation text has to
     * match the server's key exactly, whatever the Java field is called.
     */
    @SerializedName("resturantAddress")
    public String restaurantAddress;

    @SerializedName("pickupLatitude")
    public double restaurantLatitude;

    @SerializedName("pickupLongitude")
    public double restaurantLongitude;

    @SerializedName("resturantName")
    public String restaurantName;

    @SerializedName("resturantPhone")
    public String restaurantPhone;

    public String orderStatus;

    @SerializedName("orderStatusAdmin")
    public String orderStatusAdmin;

    @SerializedName("resturantFormattedAddress")
    public String resturantFormattedAddress;

    @SerializedName("distanceBetweenPickUpAndDeliveryLocation")
    public String pickupToDeliveryDistance;

    @SerializedName("driverPayment")
    public String driverPayment;

    /**
     * Read from the tip key and passed to setTipAmount in toDelivery.
     */
    @SerializedName("tip")
    public float tipAccount;

    @SerializedName("tax")
    public float tax;

    public float totalCost;

    public float discountAmount;

    public float deliveryFee;

    @SerializedName("orderImage")
    public String orderImage;

    @SerializedName("orderThumbImage")
    public String orderThumbImage;

    @SerializedName("dispatcherNote")
    public String dispatcherNote;

    @SerializedName("parentId")
    public long parentId;

    /**
     * Sets the plain fields first, then the two locations and the status, and builds the Delivery
     * last.
     */
    public Delivery toDelivery() {
        Delivery.Builder builder = new Delivery.Builder()
                .setId(id)
                .setInvoiceNumber(number)
                .setExpectedDeliveryDate(expectedDeliveryDate)
                .setExpectedDeliveryTime(expectedDeliveryTime)
                .setExpectedPickUpTime(expectedPickUpTime)
                .setPlacementTime(placementTime)
                .setArrivedTime(arrivedTime)
                .setDeliveryIns(deliveryInstruction)
                .setTipAmount(tipAccount)
                .setDeliveryFee(deliveryFee)
                .setDiscountAmount(discountAmount)
                .setTotalCost(totalCost)
                .setDriverPayment(driverPayment)
                .setPickupToDeliveryDistance(pickupToDeliveryDistance)
                .setTax(tax)
                .setPaymentMethod(paymentmethod)
                .setOrderStatusAdmin(orderStatusAdmin)
                .setCustomerFormattedAddress(customerFormattedAddress)
                .setRestaurantFormattedAddress(resturantFormattedAddress)
                .setParentId(parentId)
                .setDispatcherNote(dispatcherNote)
                .setOrderImage(orderImage)
                .setOrderThumbImage(orderThumbImage);

        // The pickup side is the restaurant: its name, address, phone and pickup coordinates.
        builder.setPickUp(new Location.Builder()
                .setName(restaurantName)
                .setAddress(restaurantAddress)
                .setPhone(restaurantPhone)
                .setLatitude(restaurantLatitude)
                .setLongitude(restaurantLongitude)
                .build());

        // The drop-off side is the customer. The formatted customer address was already set on the
        // builder separately above.
        builder.setDropOff(new Location.Builder()
                .setName(customerName)
                .setAddress(customerAddress)
                .setPhone(customerPhone)
                .setLatitude(customerLatitude)
                .setLongitude(customerLongitude)
                .build());

        // For example, an orderStatus of READY_TO_DELIVER becomes Delivery.Status.ARRIVED.
        builder.setStatus(this.getStatusFromOrderStatus(orderStatus));

        return builder.build();
    }

    /**
     * Inverse of getStatusFromOrderStatus: ARRIVED gives READY_TO_DELIVER and COMPLETED gives
     * ALREADY_DELIVERED. PLACED, and any status not listed, gives the string PLACED.
     */
    public String reversStatus(Delivery.Status status) {

        if (status == Delivery.Status.STARTED)
            return "STARTED";
        else if (status == Delivery.Status.PICKED_UP)
            return "PICKED_UP";
        else if (status == Delivery.Status.ARRIVED)
            return "READY_TO_DELIVER";
        else if (status == Delivery.Status.COMPLETED)
            return "ALREADY_DELIVERED";
        else
            return "PLACED";
    }

    private Delivery.Status getStatusFromOrderStatus(String orderStatus) {
        // This default is kept for PLACED and for any string the switch does not match. For
        // example, CANCELLED would yield PLACED.
        Delivery.Status status = Delivery.Status.PLACED;
        // A string switch compares with equals, so a lower-case value such as started matches no
        // case and stays PLACED.
        switch (orderStatus) {
            case "STARTED":
                status = Delivery.Status.STARTED;
                break;
            case "PICKED_UP":
                status = Delivery.Status.PICKED_UP;
                break;
            case "READY_TO_DELIVER":
                status = Delivery.Status.ARRIVED;
                break;
            case "ALREADY_DELIVERED":
                status = Delivery.Status.COMPLETED;
                break;
        }

        return status;
    }

    public String customerName;

    public String customerPhone;
}
