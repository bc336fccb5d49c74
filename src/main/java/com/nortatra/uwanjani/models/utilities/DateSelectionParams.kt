/*
 * Carries a date choice, optional lower and upper bounds, and an optional callback that receives
 * the chosen date.
 */
package com.nortatra.uwanjani.models.utilities

import org.joda.time.LocalDate

data class DateSelectionParams(
    var selectedDate: LocalDate = LocalDate.now(),
    var maximumDate: LocalDate? = null,
    var minimumDate: LocalDate? = null,
    var onDateSelected: ((LocalDate) -> Unit)? = null
)
