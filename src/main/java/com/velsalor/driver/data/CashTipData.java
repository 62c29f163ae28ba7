package com.velsalor.driver.data;

/**
 * A cash tip waiting to be sent, stored with Gson in the offline cash tip map. count is the number
 * of failed sends.
 */
public class CashTipData {
    private final long id;
    private final String cashTip;
    private int count = 0;

    public CashTipData(long id, String cashTip) {
        this.id = id;
        this.cashTip = cashTip;
    }

    public long getId() { return id; }

    public String getCashTip() { return cashTip; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }
}
