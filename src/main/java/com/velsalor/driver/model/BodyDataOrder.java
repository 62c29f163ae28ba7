/*
 * Serializable holder for a single integer carrier id, read and set through its getter and setter.
 */
package com.velsalor.driver.model;

import java.io.Serializable;

public class BodyDataOrder implements Serializable {

    private int carrierId;

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }
}
