/*
 * Holds a report's date range for a view model and drives its date pickers. Setting _dateFrom or
 * _dateTo posts a non-null value to dateFrom or dateTo. The pick methods post picker requests
 * whose callbacks write the chosen date back through those setters, so the observables follow
 * every pick. afterInit sets both dates to today, and params turns them into strings, falling back
 * to today when unset.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.models.utilities.DateSelectionParams
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import org.joda.time.LocalDate
import java.lang.ref.WeakReference

open class NormalViewModelFilter(
    viewModel: SabianViewModel
) {
    private var viewModelReference = WeakReference(viewModel)
    /**
     * The view model is held weakly, so reading this after it has been collected throws a
     * NullPointerException.
     */
    protected val viewModel: SabianViewModel get() = viewModelReference.get()!!
    var _dateFrom: LocalDate? = null
        set(value) {
            // A null is stored but not posted, so observers keep the last date they saw.
            value?.let { dateFrom.postValue(it) }
            field = value
        }
        get() = field
    var _dateTo: LocalDate? = null
        set(value) {
            value?.let { dateTo.postValue(it) }
            field = value
        }
        get() = field
    var dateFrom = ViewModelData<LocalDate>()
    var dateTo = ViewModelData<LocalDate>()
    var showDateFrom = ViewModelEvent<DateSelectionParams>()
    var showDateTo = ViewModelEvent<DateSelectionParams>()

    open fun afterInit() {
        this._dateFrom = LocalDate.now()
        this._dateTo = LocalDate.now()
    }

    fun pickDateFrom() {
        showDateFrom.postValue(
            DateSelectionParams(_dateFrom!!, _dateTo){
                _dateFrom = it
            }
        )
    }

    fun pickDateTo() {
        showDateTo.postValue(
            DateSelectionParams(
                _dateTo!!,
                LocalDate.now(),
                _dateFrom,
            ){
                _dateTo = it
            }
        )
    }

    open fun init() {}
    protected open val params: HashMap<String, String>
        get() {
            val params = hashMapOf<String, String>()
            /**
             * when a date has not been picked yet, today's date is sent instead
             */
            params["dateFrom"] = _dateFrom?.toString() ?: LocalDate.now().toString()
            params["dateTo"] = _dateTo?.toString() ?: LocalDate.now().toString()
            return params
        }
}
