/*
 * Plugs a warehouse attendance view model into the shared sales attendance screen. It passes each
 * success or failure, with the current warehouse, to an optional listener. Both listener methods
 * have empty default bodies, so implementers override only the outcome they care about.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse

import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesAttendanceActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.SalesWarehouseAttendanceViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

open class SalesWareHouseAttendanceActivity : SalesAttendanceActivity() {
    companion object{
        const val CHECKIN_REQUEST_CODE = 3001
        const val INTENT_WAREHOUSE_ID_CHECKED_OUT = "IntentWarehouseCheckedOutID"
    }

    /**
     * While null, attendance results are dropped without notice; it is protected so subclasses can
     * set it.
     */
    protected var onWarehouseAttendanceListener: OnAttendanceListener? = null

    interface OnAttendanceListener{
        fun onAttendanceSuccess(warehouse: WareHouse?, attendance: SabianAttendance){}
        /**
         * The title, message and status code arrive exactly as afterFailAttendance received them.
         */
        fun onAttendanceError(warehouse: WareHouse?, errorTitle: String, error: String, statusCode: Int){}
    }

    private val attendanceViewModelLazy: Lazy<SalesWarehouseAttendanceViewModel> = sabianViewModels {
        SalesWarehouseAttendanceViewModel(this.application)
    }

    /**
     * Base code that reads attendanceViewModel gets the warehouse view model through this getter.
     */
    override val attendanceViewModel: ISalesAttendanceViewModel get() = attendanceViewModelLazy.value

    override fun afterSuccessAttendance(attendance: SabianAttendance) {
        onWarehouseAttendanceListener?.onAttendanceSuccess(currentWarehouse, attendance)
    }

    override fun afterFailAttendance(title: String, message: String, statusCode: Int) {
        onWarehouseAttendanceListener?.onAttendanceError(currentWarehouse, title, message, statusCode)
    }

}
