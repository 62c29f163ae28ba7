/*
 * Gson reply carrying the performance summary.
 */
package com.velsalor.driver.service;

import com.google.gson.annotations.SerializedName;

public class PerformanceResponse extends StandardResponse {


    @SerializedName("performance")
    public PerformanceData performanceData;

    /**
     * Counts as successful when the success string equals true in any letter case, so TRUE also
     * passes. A null value fails.
     */
    @Override
    public boolean isSuccessful() {
        return  "true".equalsIgnoreCase(this.success);
    }
}
