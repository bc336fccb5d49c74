/*
 * Gives sales report screens a shared date picker. showDateOptions opens a dialog that starts on
 * the payload's selected date and is limited by its optional minimum and maximum dates. It returns
 * the picked day to the payload's callback as a LocalDate.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.reports

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.models.utilities.DateSelectionParams
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.util.Calendar

abstract class SalesReportActivity: SalesActivity() {

    protected fun showDateOptions(payload: DateSelectionParams) {

        val cal = Calendar.getInstance()
        val attemptedDate = payload.selectedDate
        // The Calendar only splits the starting date into the year, month and day that initialize
        // needs.
        cal.time = attemptedDate.toDate()

        val dpd = DatePickerDialog()
        dpd.initialize({ _, year, monthOfYear, dayOfMonth ->
            val selectedTime = Calendar.getInstance()
            selectedTime[Calendar.YEAR] = year
            // The picker and Calendar both count months from zero, so the value passes through
            // unchanged.
            selectedTime[Calendar.MONTH] = monthOfYear
            selectedTime[Calendar.DAY_OF_MONTH] = dayOfMonth
            val date = LocalDate.fromDateFields(selectedTime.time)
            payload.onDateSelected?.invoke(date)
        }, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH])

        payload.maximumDate?.let {
            val maximumDate = Calendar.getInstance()
            maximumDate.time = it.toDate()
            dpd.setMaxDate(maximumDate)
        }
        payload.minimumDate?.let {
            val minimumDate = Calendar.getInstance()
            minimumDate.time = it.toDate()
            dpd.setMinDate(minimumDate)
        }
        dpd.setAccentColor(resources.getColor(R.color.uwanjani_theme_color))
        // The tag is the current timestamp, so dialogs opened at different moments get different
        // tags.
        dpd.show(supportFragmentManager, DateTime.now().toString())
    }
}
