/*
 * A date-range filter option. init reads DateFrom and DateTo from the saved options and uses today
 * for a missing key. getView inflates a layout with two buttons, and each button opens a date
 * picker capped at today that updates its date and its label. getFilter returns both dates
 * formatted with defaultFormat under the same keys.
 */
package com.nortatra.uwanjani.admin.filters

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.beardedhen.androidbootstrap.BootstrapButton
import com.nortatra.uwanjani.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.admin_filter_option_date.view.*

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime

class DateFilter : BaseFilter()
{
    companion object {
        /**
         * Joda pattern: two-digit day of month, short weekday name, two-digit month number, then
         * the four-digit year.
         */
        const val defaultFormat = "dd EE MM yyyy"
        const val PARAM_DATE_FROM = "DateFrom"
        const val PARAM_DATE_TO = "DateTo"
    }

    private var dateFrom: LocalDate? = LocalDate.now()
    private var dateTo: LocalDate? = LocalDate.now()
    private lateinit var view: View

    override fun init(context: Context, filterOptions: HashMap<String, String>)
    {
        super.init(context, filterOptions)
        // A present value goes to LocalDate.parse, which expects ISO local-date text such as
        // yyyy-MM-dd; an absent key gives today.
        this.dateFrom = if (filterOptions[PARAM_DATE_FROM] != null) LocalDate.parse(
            filterOptions[PARAM_DATE_FROM]
        ) ?: LocalDate.now() else LocalDate.now()
        this.dateTo = if (filterOptions[PARAM_DATE_TO] != null) LocalDate.parse(
            filterOptions[PARAM_DATE_TO]
        ) ?: LocalDate.now() else LocalDate.now()
    }

    override fun getView(): View?
    {
        beforeViewDisplay()
        val inflater = LayoutInflater.from(context)
        // The view is inflated again on every call, and initElements binds to this newest
        // instance.
        view = inflater.inflate(R.layout.admin_filter_option_date, null)
        initElements()
        afterViewDisplay()
        return view
    }

    private fun initElements()
    {
        initFromDateOption()
        initToDateOption()
    }

    private fun initToDateOption() {
        // The label is "Today" for the current day, "Yesterday" for the day before, and the
        // formatted date otherwise.
        var dateToText = dateTo?.toString(defaultFormat) ?: "Today"
        if (dateTo != null) {
            when
            {
                dateTo == LocalDate.now() -> dateToText = "Today"
                dateTo == LocalDate.now().minusDays(1) -> dateToText = "Yesterday"
            }
        }

        view.btn_AdminFilterOptionDateTo.text = dateToText

        // The lambda's view is the clicked button, which hides the field of the same name; the
        // button is cast to BootstrapButton when its text is updated.
        view.btn_AdminFilterOptionDateTo.setOnClickListener { view ->
            val currentDate = Calendar.getInstance()
            // LocalDate.toDate gives the start of today; the same Calendar is the picker's upper
            // bound and is reused to build the picked date.
            currentDate.time = LocalDate.now().toDate()
            val selectedDate = Calendar.getInstance()
            // The picker opens on the current end date, or on today when dateTo is null.
            if (dateTo != null) selectedDate.time = dateTo?.toDate()
            val dpd = DatePickerDialog()

            dpd.initialize(
                { _, year, monthOfYear, dayOfMonth ->
                    currentDate.set(Calendar.YEAR, year)
                    // The picker's month goes straight into Calendar.MONTH, which counts from
                    // zero, so no offset is applied.
                    currentDate.set(Calendar.MONTH, monthOfYear)
                    currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    dateTo = LocalDate.fromDateFields(currentDate.time)

                    var dateText = dateTo?.toString(defaultFormat)
                    if (dateTo != null) {
                        when {
                            dateTo == LocalDate.now() -> dateText = "Today"
                            dateTo == LocalDate.now()
                                .minusDays(1) -> dateText = "Yesterday"
                        }
                    }

                    (view as BootstrapButton).text = dateText.toString()
                },
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH)
            )

            // Days after today cannot be picked.
            dpd.maxDate = currentDate
            dpd.accentColor = context.resources.getColor(R.color.uwanjani_theme_color)
            // The context must be an AppCompatActivity for the cast to succeed; the dialog tag is
            // the current timestamp text.
            dpd.show((context as AppCompatActivity).supportFragmentManager, DateTime.now().toString())
        }
    }

    private fun initFromDateOption(){
        // The start date uses the same "Today", "Yesterday" or formatted-date labelling as the end
        // date.
        var dateFromText = dateFrom?.toString(defaultFormat) ?: "Today"
        if (dateFrom != null){
            dateFromText = when
            {
                dateFrom == LocalDate.now() -> {
                    "Today"
                }
                dateFrom == LocalDate.now().minusDays(1) -> {
                    "Yesterday"
                }
                else -> {
                    dateFrom?.toString(defaultFormat).toString()
                }
            }
        }

        view.btn_AdminFilterOptionDateFrom.text = dateFromText

        view.btn_AdminFilterOptionDateFrom.setOnClickListener { view ->
            val currentDate = Calendar.getInstance()
            currentDate.time = LocalDate.now().toDate()
            val selectedDate = Calendar.getInstance()
            if (dateFrom != null) selectedDate.time = dateFrom?.toDate()
            val dpd = DatePickerDialog()

            dpd.initialize(
                { _, year, monthOfYear, dayOfMonth ->
                    currentDate.set(Calendar.YEAR, year)
                    currentDate.set(Calendar.MONTH, monthOfYear)
                    currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    dateFrom = LocalDate.fromDateFields(currentDate.time)

                    var dateText = dateFrom?.toString(defaultFormat)
                    if (dateFrom != null) {
                        when {
                            dateFrom == LocalDate.now() -> dateText = "Today"
                            dateFrom == LocalDate.now()
                                .minusDays(1) -> dateText = "Yesterday"
                        }
                    }
                    (view as BootstrapButton).text = dateText
                },
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH)
            )

            dpd.maxDate = currentDate
            dpd.accentColor = context.resources.getColor(R.color.uwanjani_theme_color)
            dpd.show((context as AppCompatActivity).supportFragmentManager, DateTime.now().toString())
        }
    }

    /** This method retrieves selected filter options **/
    override fun getFilter(): HashMap<String, String> {
        val filter = HashMap<String, String>()
        // Values are written with defaultFormat under the keys that init reads.
        filter[PARAM_DATE_FROM] = dateFrom?.toString(defaultFormat) ?: LocalTime.now().toString(
            defaultFormat)
        filter[PARAM_DATE_TO] = dateTo?.toString(defaultFormat) ?: LocalTime.now().toString(defaultFormat)
        return filter
    }

    override fun getID(): String = "DATE_FILTER :)"
}
