/*
 * Runs warehouse check-in and check-out on top of the general attendance view model. Its warehouse
 * members are delegated to a SalesWarehouseViewModelImpl built from the constructor's manager.
 * initAttendance runs the base setup and then makes a manager if none was given. The proceed
 * methods decide, from the current warehouse's last attendance, whether to show a check-in or
 * check-out screen or an alert. finalize records the attendance on the warehouse and updates the
 * manager on an IO coroutine. getParams adds the warehouse action and ID to the base request
 * parameters.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SalesWarehouseAttendanceViewModelImpl
constructor(
    app: Application,
    salesViewModelImpl: ISalesViewModel = SalesViewModelImpl(),
    private var manager: SalesWarehouseManager? = null,
    private val salesWarehouseViewModelImpl: SalesWarehouseViewModelImpl = SalesWarehouseViewModelImpl(manager),
    customerViewModelImpl: ISalesCustomerViewModel = SalesWarehouseCustomerViewModelImpl(),
) : SalesAttendanceViewModelImpl(
    app,
    salesViewModelImpl,
    customerViewModelImpl,
), ISalesWarehouseViewModel by salesWarehouseViewModelImpl {
    // Tries the warehouse name first, then the route name, then the literal "Loading".
    override fun getDefaultLocationName(): String = _currentWarehouse?.name ?: _currentRoute?.name ?: "Loading"

    override fun initAttendance(intentBundle: Bundle?, viewModel: SabianViewModel) {

        super.initAttendance(intentBundle, viewModel)

        // The manager is created only when none was injected, using the view model's application
        // and user; finalize relies on it being set.
        if (manager == null)
            manager = SalesWarehouseManager(viewModel.currentApplication, viewModel.getUser())


    }

    override fun finalize(attendance: SabianAttendance) {
        GlobalScope.launch(Dispatchers.IO) {

            // Falls back to -1 when there is no current warehouse.
            attendance.warehouseID = _currentWarehouse?.ID ?: -1L

            _currentWarehouse!!.addAttendance(attendance)

            // A check-out clears the manager's current warehouse and a check-in sets it; an
            // attendance that is neither is only added to the warehouse.
            if (attendance.isCheckOut)
                manager!!.removeCurrentWarehouse()
            else if (attendance.isCheckIn)
                manager!!.setCurrentWarehouse(_currentWarehouse!!, true)
        }
    }

    override fun proceedIfCheckedIn(proceed: () -> Unit) {
        if (!_currentWarehouse!!.lastAttendanceWasCheckIn())
            viewModel?.alert(
                "Please check in to proceed",
                "Check In",
                { showCheckIn() },
                null,
                "Check In",
                "Cancel",
            )
        else
            proceed()
    }

    override fun proceedToCheckIn() {
        if (_currentWarehouse!!.lastAttendanceWasCheckIn())
            viewModel?.alert("You have already checked in", "Checked In")
        else
            showCheckIn()
    }

    override fun proceedToCheckOut() {
        // Check-out first needs a prior check-in, and then needs that no check-out is already the
        // last entry.
        proceedIfCheckedIn {
            if (_currentWarehouse!!.lastAttendanceWasCheckOut())
                viewModel?.alert(
                    context.getString(R.string.check_out_exists_error),
                    context.getString(R.string.check_in_error_title),
                )
            else
                showCheckOut()
        }
    }

    override fun getParams(): HashMap<String, String> {
        val params = super.getParams()
        // Any type other than "CheckIn" is sent as warehouseCheckOut; a null warehouse ID becomes
        // the string "null".
        params["action"] = if (_attendance.type == "CheckIn") "warehouseCheckIn" else "warehouseCheckOut"
        params["warehouseID"] = _currentWarehouse?.ID.toString()
        return params
    }
}
