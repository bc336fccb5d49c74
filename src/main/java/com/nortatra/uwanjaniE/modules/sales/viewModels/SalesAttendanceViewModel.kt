/*
 * Sales view model whose attendance and customer operations are delegated to a
 * SalesAttendanceViewModelImpl.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import android.app.Application

import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesAttendanceViewModelImpl

/**
 * The default argument builds one implementation, which backs the SalesViewModel base and both
 * delegated interfaces, so all three share its state.
 */
open class SalesAttendanceViewModel (app: Application,
                               salesAttendanceViewModelImpl: SalesAttendanceViewModelImpl =
                                   SalesAttendanceViewModelImpl(app)):
    SalesViewModel(app, salesAttendanceViewModelImpl), ISalesAttendanceViewModel by salesAttendanceViewModelImpl, ISalesCustomerViewModel by salesAttendanceViewModelImpl{

}
