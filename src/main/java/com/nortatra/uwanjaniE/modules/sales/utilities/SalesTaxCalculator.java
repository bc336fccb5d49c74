/*
 * Converts a price between its before-tax and after-tax amounts at a percentage tax rate. Each
 * getter recomputes from the current fields, so chained setter calls change every later result.
 * The raw getters always treat price as the starting amount, while the final getters pick the
 * direction from the inclusive flag and optionally round.
 */
package com.nortatra.uwanjaniE.modules.sales.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * SalesTaxCalculator class to hold tax calculation utilities
 */
public class SalesTaxCalculator
{
    /** Price to use for current calculator */
    private double price;

    /** Flag to distinguish between tax inclusive and additive prices */
    private boolean isTaxInclusive;

    /** Current tax rate */
    private double taxRate;

    /** Round off scale */
    private int roundOffScale = 2;

    /** Rounding mode */
    private RoundingMode roundOffMode = RoundingMode.HALF_UP;

    /** Flag to determine whether to round off or not */
    private boolean roundOff = false;

    public SalesTaxCalculator(double price, double taxRate, boolean isTaxInclusive)
    {
        this.price = price;
        this.taxRate = taxRate;
        this.isTaxInclusive = isTaxInclusive;
    }

    public double getTotalPriceAfterTax()
    {
        // A rate of 16 gives factor 1.16, so a price of 100 becomes 116.
        final double factor = ((taxRate + 100) / 100);
        final double value = price * factor;

        if (!roundOff)
            return value;

        return roundValue(value);
    }

    public double getTotalPriceBeforeTax()
    {
        // Inverts the after-tax factor: at 16 percent, a price of 116 gives 116 * 100 / 116 = 100.
        final double factor = 100 / (taxRate + 100);
        final double amount = price * factor;

        if (!roundOff)
            return amount;

        return roundValue(amount);
    }

    public double getTotalTax()
    {
        // An inclusive price already holds its tax, so the tax is what removing it leaves over;
        // otherwise it is what adding tax puts on top.
        return isTaxInclusive ? price - getTotalPriceBeforeTax() : getTotalPriceAfterTax() - price;
    }

    public double getFinalTotalPriceAfterTax()
    {
        final double value = isTaxInclusive ? price : getTotalPriceAfterTax();

        if (!roundOff)
            return value;

        return roundValue(value);
    }

    public double getFinalTotalPriceBeforeTax()
    {
        final double value = isTaxInclusive ? getTotalPriceBeforeTax() : price;

        if (!roundOff)
            return value;

        return roundValue(value);
    }

    public double getFinalTotalTax()
    {
        // Subtracts the two already rounded totals, so with rounding on the tax agrees with them.
        return getFinalTotalPriceAfterTax() - getFinalTotalPriceBeforeTax();
    }

    public SalesTaxCalculator setRoundOffScale(int roundOffScale)
    {
        this.roundOffScale = roundOffScale;
        return this;
    }

    public SalesTaxCalculator setRoundOffMode(RoundingMode roundOffMode)
    {
        this.roundOffMode = roundOffMode;
        return this;
    }

    public SalesTaxCalculator setPrice(double price)
    {
        this.price = price;
        return this;
    }

    public SalesTaxCalculator setTaxRate(double taxRate)
    {
        this.taxRate = taxRate;
        return this;
    }

    /**
     * Rounding is off by default, so every getter returns unrounded values until this is set true.
     */
    public SalesTaxCalculator setRoundOff(boolean roundOff)
    {
        this.roundOff = roundOff;
        return this;
    }

    public SalesTaxCalculator setTaxInclusive(boolean isTaxInclusive)
    {
        this.isTaxInclusive = isTaxInclusive;
        return this;
    }

    private double roundValue(double value)
    {
        // With the default scale 2 and HALF_UP, 10.125 becomes 10.13.
        return BigDecimal.valueOf(value).setScale(roundOffScale, roundOffMode).doubleValue();
    }
}
