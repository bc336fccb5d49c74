package com.dorbevan.extensions

import com.dorbevan.utilities.money.Money
import java.math.BigDecimal
import java.math.RoundingMode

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

/**
 * The number as a plain price with two decimals and no grouping or exponent ("1234.50"),
 * after the currency and a space when a currency is given ("KES 1234.50").
 *
 * @param currency String?
 * @return String
 */
fun Number.toPricePlainString(currency: String? = null): String {
    val decimal = if (this is BigDecimal) this else BigDecimal(this.toString())
    val price = decimal.setScale(2, RoundingMode.HALF_UP).toPlainString()
    return if (currency.isNullOrEmpty()) price else "$currency $price"
}
