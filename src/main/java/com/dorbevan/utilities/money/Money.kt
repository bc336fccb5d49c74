package com.dorbevan.utilities.money

import java.math.BigDecimal

/**
 * An amount of money held as a BigDecimal.
 */
class Money(val decimal: BigDecimal) {

    operator fun plus(other: Money): Money = Money(decimal.add(other.decimal))

    operator fun minus(other: Money): Money = Money(decimal.subtract(other.decimal))

    override fun equals(other: Any?): Boolean = other is Money && decimal.compareTo(other.decimal) == 0

    override fun hashCode(): Int = decimal.stripTrailingZeros().hashCode()

    override fun toString(): String = decimal.toPlainString()
}
