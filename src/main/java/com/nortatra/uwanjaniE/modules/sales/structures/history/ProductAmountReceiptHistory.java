/*
 * Holds, for one customer, the total amount received and the total expected, and reports each
 * total and their difference as BigDecimals rounded to two decimals. The rounding happens only
 * when read; the stored doubles are never changed.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.history;

import com.nortatra.uwanjaniE.modules.sales.structures.Customer;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductAmountReceiptHistory {
    public Customer customer;
    public double totalReceivedAmount;
    public double totalExpectedAmount;

    public ProductAmountReceiptHistory() {
    }

    public BigDecimal getTotalReceivedAmount() {
        return getRegularPrice(totalReceivedAmount);
    }

    public BigDecimal getTotalExpectedAmount() {
        return getRegularPrice(totalExpectedAmount);
    }

    public Double getTotalVarianceAbsolute() {
        // Received minus expected, so a shortfall is negative. For example, 90 received against
        // 100 expected gives -10.
        return totalReceivedAmount - totalExpectedAmount;
    }

    public BigDecimal getTotalVariance() {
        return getRegularPrice(getTotalVarianceAbsolute());
    }

    private BigDecimal getRegularPrice(double price) {
        // new BigDecimal(double) keeps the double's exact binary value before HALF_EVEN rounding.
        // For example, 2.675 is stored slightly below that value, so it becomes 2.67, not 2.68.
        return new BigDecimal(price).setScale(2, RoundingMode.HALF_EVEN);
    }
}
