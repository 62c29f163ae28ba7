/*
 * Value object for one delivery order, Serializable, assembled through the nested Builder. The
 * Builder collects fields with chained setters, and build() copies them into a new Delivery.
 * Fields never set keep Java defaults: 0 for numbers, null for references. Only status and the
 * three timing fields can change after construction. orderAmount is copied from totalCost rather
 * than set on the Builder.
 */
package com.velsalor.driver.data;

import com.velsalor.driver.service.JsonTime;
import com.velsalor.driver.service.OrderData;

import java.io.Serializable;
import java.util.List;

public class Delivery implements Serializable {

    public final long id;
    public final String invoiceNumber;
    public final Location pickUp;
    public final Location dropOff;
    public final String delivery_ins;
    public final float tipAmount;
    public final float deliveryFee;
    public final float discountAmount;
    public final float totalCost;
    public final float tax;
    /**
     * Always equal to totalCost. The Builder has no setter for it.
     */
    public final float orderAmount;
    public final String paymentmethod;
    public final String customer_formatted_address;
    public final String resturant_formatted_address;
    /**
     * 0 when the Builder never set it.
     */
    public final long parentId;
    public final String dispatcherNote;
    public final JsonTime placementTime;
    public final JsonTime arrivedTime;
    /**
     * Non-final so the delivery can move through Status after it is built. It is null if the
     * Builder's status was never set.
     */
    public Status status;
    public final String orderImage;
    public final String orderThumbImage;
    public final String orderStatusAdmin;
    public final String driverPayment;
    public final String pickupToDeliveryDistance;
    public final String expectedPickUpTime;
    public final String expectedDeliveryTime;
    public final String expectedDeliveryDate;
    /**
     * All three start at 0. starttime and default_time have setters, while ordertime can only be
     * changed by assigning the field.
     */
    public long starttime, ordertime, default_time;

    /**
     * References such as the Locations and JsonTimes are assigned as-is, so a Delivery shares
     * those objects with its Builder.
     */
    private Delivery(Builder builder) {
        id = builder.mId;
        invoiceNumber = builder.mInvoiceNumber;
        pickUp = builder.mPickUp;
        dropOff = builder.mDropOff;
        delivery_ins = builder.delivery_ins;
        tipAmount = builder.mTipAmount;
        deliveryFee = builder.mDeliveryFee;
        discountAmount = builder.mDiscountAmount;
        totalCost = builder.mTotalCost;
        tax = builder.mTax;
        status = builder.mStatus;
        expectedDeliveryDate = builder.expectedDeliveryDate;
        expectedDeliveryTime = builder.expectedDeliveryTime;
        expectedPickUpTime = builder.expectedPickUpTime;
        // Example: setTotalCost(25.5f) yields totalCost 25.5 and orderAmount 25.5, whatever the
        // tax or fees.
        orderAmount = totalCost;
        // These are reset here on every build. Any timing must be set on the built Delivery, not
        // on the Builder.
        ordertime = 0;
        starttime = 0;
        default_time = 0;
        paymentmethod = builder.paymentmethod;
        orderStatusAdmin = builder.orderStatusAdmin;
        customer_formatted_address = builder.customer_formatted_address;
        resturant_formatted_address = builder.resturant_formatted_address;
        parentId = builder.parentId;
        dispatcherNote = builder.dispatcherNote;
        placementTime = builder.placementTime;
        arrivedTime = builder.arrivedTime;
        orderImage = builder.orderImage;
        orderThumbImage = builder.orderThumbImage;
        driverPayment = builder.driverPayment;
        pickupToDeliveryDistance = builder.pickupToDeliveryDistance;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setDefaultTime(long default_time) {
        this.default_time = default_time;
    }

    /**
     * Lifecycle steps in order, each with an explicit code from 1 to 5 independent of the 0-based
     * ordinal. For example, PICKED_UP has value 3 but ordinal 2.
     */
    public enum Status implements Serializable {
        PLACED(1),
        STARTED(2),
        PICKED_UP(3),
        ARRIVED(4),
        COMPLETED(5);

        public final int value;

        Status(int value) {
            this.value = value;
        }
    }

    /**
     * Each setter stores its argument and returns this for chaining. There are no checks, so nulls
     * and negative amounts pass through unchanged.
     */
    public static final class Builder implements Serializable {
        Status mStatus;
        long mId;
        Location mPickUp;
        Location mDropOff;
        float mTipAmount;
        float mDeliveryFee;
        float mDiscountAmount;
        float mTotalCost;
        float mTax;
        /**
         * Stored only on the Builder. The Delivery constructor does not read it.
         */
        String mOrderItem;
        String driverPayment;
        String delivery_ins;
        String paymentmethod;
        String orderStatusAdmin;
        String customer_formatted_address;
        String resturant_formatted_address;
        long parentId;
        String dispatcherNote;
        JsonTime placementTime;
        JsonTime arrivedTime;
        String orderImage;
        String orderThumbImage;
        String pickupToDeliveryDistance;
        /**
         * Stored only on the Builder. The Delivery constructor does not read it.
         */
        List<OrderData> mOrderItems;
        String expectedPickUpTime;
        String mInvoiceNumber;
        String expectedDeliveryTime;
        String expectedDeliveryDate;


        public Builder setId(long id) {
            this.mId = id;
            return this;
        }

        public Builder setInvoiceNumber(String invoiceNumber) {
            this.mInvoiceNumber = invoiceNumber;
            return this;
        }


        public Builder setPickUp(Location location) {
            this.mPickUp = location;
            return this;
        }

        public Builder setDropOff(Location location) {
            this.mDropOff = location;
            return this;
        }

        public Builder setOrderItem(String orderItem) {
            this.mOrderItem = orderItem;
            return this;
        }

        /**
         * The list reference is kept as given, not copied.
         */
        public Builder setOrderItems(List<OrderData> orderItems) {
            this.mOrderItems = orderItems;
            return this;
        }

        public Builder setDriverPayment(String driverPayment) {
            this.driverPayment = driverPayment;
            return this;
        }

        public Builder setPickupToDeliveryDistance(String pickupToDeliveryDistance) {
            this.pickupToDeliveryDistance = pickupToDeliveryDistance;
            return this;
        }

        public Builder setPlacementTime(JsonTime time) {
            this.placementTime = time;
            return this;
        }

        public Builder setArrivedTime(JsonTime time) {
            this.arrivedTime = time;
            return this;
        }


        public Builder setDeliveryIns(String deliveryIns) {
            this.delivery_ins = deliveryIns;
            return this;
        }

        public Builder setTipAmount(float tipAmount) {
            this.mTipAmount = tipAmount;
            return this;
        }

        public Builder setDeliveryFee(float deliveryFee) {
            this.mDeliveryFee = deliveryFee;
            return this;
        }

        public Builder setDiscountAmount(float discountAmount) {
            this.mDiscountAmount = discountAmount;
            return this;
        }

        public Builder setTotalCost(float totalCost) {
            this.mTotalCost = totalCost;
            return this;
        }

        public Builder setTax(float tax) {
            this.mTax = tax;
            return this;
        }

        public Builder setStatus(Status status) {
            this.mStatus = status;
            return this;
        }

        public Builder setPaymentMethod(String paymentmethod) {
            this.paymentmethod = paymentmethod;
            return this;
        }


        public Builder setCustomerFormattedAddress(String customer_formatted_address) {
            this.customer_formatted_address = customer_formatted_address;
            return this;
        }

        public Builder setExpectedDeliveryDate(String expectedDeliveryDate) {
            this.expectedDeliveryDate = expectedDeliveryDate;
            return this;
        }

        public Builder setExpectedDeliveryTime(String expectedDeliveryTime) {
            this.expectedDeliveryTime = expectedDeliveryTime;
            return this;
        }

        public Builder setExpectedPickUpTime(String expectedPickUpTime) {
            this.expectedPickUpTime = expectedPickUpTime;
            return this;
        }

        public Builder setRestaurantFormattedAddress(String resturant_formatted_address) {
            this.resturant_formatted_address = resturant_formatted_address;
            return this;
        }

        public Builder setParentId(long parentId) {
            this.parentId = parentId;
            return this;
        }


        public Builder setDispatcherNote(String dispatcherNote) {
            this.dispatcherNote = dispatcherNote;
            return this;
        }

        public Builder setOrderImage(String orderImage) {
            this.orderImage = orderImage;
            return this;
        }

        public Builder setOrderThumbImage(String orderThumbImage) {
            this.orderThumbImage = orderThumbImage;
            return this;
        }

        public Builder setOrderStatusAdmin(String orderStatusAdmin) {
            this.orderStatusAdmin = orderStatusAdmin;
            return this;
        }

        /**
         * Each call produces a new Delivery from the Builder's current state, so one Builder can
         * be reused. Later primitive changes don't affect deliveries already built.
         */
        public Delivery build() {
            return new Delivery(this);
        }
    }
}
