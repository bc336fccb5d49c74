/*
 * Weekly and daily sales KPIs decoded from JSON. Money figures are also available as BigDecimals
 * rounded to two decimals, while unit and customer figures stay plain ints.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.history;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductSalesKPIReport {
    /**
     * Gson builds the object through the no-argument constructor, so these zero initialisers
     * remain for any key missing from the payload.
     */
    public double totalSalesAWeek = 0;
    public int totalUnitsAWeek = 0;
    public int totalCustomersAWeek = 0;
    public int totalNewCustomersAWeek = 0;
    public double averageSalesPerDay = 0;
    public double averageSalesPerWeek = 0;
    public int averageUnitsPerWeek = 0;
    public int averageCustomersPerWeek = 0;
    public int averageCustomersPerDay = 0;
    public int averageNewCustomersPerWeek = 0;
    public double averageDailySalesPerCustomer = 0;
    /**
     * The JSON keys differ from the field names: "averageDailyUnits" and
     * "averageDailyUnitsPerCustomer" map to the two fields below.
     */
    @SerializedName("averageDailyUnits")
    public int averageUnitsPerDay = 0;
    @SerializedName("averageDailyUnitsPerCustomer")
    public int averageDailyUnitsPerDayPerCustomer = 0;
    public String currency;

    public ProductSalesKPIReport() {
    }

    public BigDecimal getTotalSalesAWeek() {
        return getRegularPrice(totalSalesAWeek);
    }

    public BigDecimal getAverageSalesPerDay() {
        return getRegularPrice(averageSalesPerDay);
    }

    public BigDecimal getAverageSalesPerWeek() {
        return getRegularPrice(averageSalesPerWeek);
    }

    public BigDecimal getAverageDailySalesPerCustomer() {
        return getRegularPrice(averageDailySalesPerCustomer);
    }

    private BigDecimal getRegularPrice(double price) {
        // Rounds the exact binary value of the double to two places with HALF_EVEN. For example,
        // 1234.565 becomes 1234.56 or 1234.57 depending on how the double is stored.
        return new BigDecimal(price).setScale(2, RoundingMode.HALF_EVEN);
    }
}
