/*
 * A plain holder for one delivery's order, start and default times, which Driver.updateDeliveries
 * uses to carry them across a list rebuild.
 */
package com.velsalor.driver.data;

public class Mydelivery {
    public long id;
    public long o_time;
    public long s_time;
    public long d_time;
    public float totalcost;
    public String invoice = "";
    public Mydelivery(long id, long o_time, long s_time, long d_time) {
        this.id = id;
        this.o_time = o_time;
        this.s_time = s_time;
        this.d_time = d_time;
    }
}
