package com.dorbevan.extensions

import com.dorbevan.utilities.money.Money
import java.math.BigDecimal

/**
 * Adding Money with a BigDecimal value
 *
 * @param decimal BigDecimal
 * @return Money
 */
operator fun Money.plus(decimal: BigDecimal): Money {
    // Wraps the decimal in Money so that Money's own plus does the sum.
    return this + Money(decimal = decimal)
}


/**
 * Subtracting a BigDecimal value from Money
 *
 * @param decimal BigDecimal
 * @return Money
 */
operator fun Money.minus(decimal: BigDecimal): Money {
    return this - Money(decimal = decimal)
}
