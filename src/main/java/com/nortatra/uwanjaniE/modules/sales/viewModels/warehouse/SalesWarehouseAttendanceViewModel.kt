/*
 * Drives the warehouse attendance screen in the sales module, covering check-in and check-out with
 * location, photo and time. It extends SalesViewModel and implements the customer, attendance and
 * warehouse interfaces. Almost every member forwards to one SalesWarehouseAttendanceViewModelImpl,
 * and that same object is also handed to the superclass constructor, so all state lives there.
 * Setup goes in two phases: initSalesParameters sets up the warehouse, then attendance, then
 * starts location updates, and onSalesParametersLoad later runs the matching after-hooks in the
 * same order. Location fixes reach the impl through onLocationChanged, which calls
 * onAttendanceLocationChange.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse

import android.app.Application
import android.location.Address
import android.net.Uri
import android.os.Bundle

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.models.utilities.LocationUpdateModel
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.CustomerActions
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.AttendanceDetails
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.PhotoData
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesWarehouseAttendanceViewModelImpl
import com.nortatra.uwanjaniE.structures.WareHouse

import java.io.File

import org.joda.time.LocalDateTime

/**
 * The default argument builds the impl from the same Application. That one instance is both passed
 * to SalesViewModel and kept privately, so the superclass and this class act on the same object.
 * Because the class is open, a subclass may supply its own impl instead.
 */
open class SalesWarehouseAttendanceViewModel(app: Application,
                               private val salesAttendanceViewModelImpl: SalesWarehouseAttendanceViewModelImpl =
                                       SalesWarehouseAttendanceViewModelImpl(app)
) : SalesViewModel(app, salesAttendanceViewModelImpl), ISalesCustomerViewModel, ISalesAttendanceViewModel,
        ISalesWarehouseViewModel {

    /**
     * The superclass setup runs first. Warehouse setup then precedes attendance setup, and both
     * receive the inherited bundle. If either call throws SabianException, the method exits before
     * locationUpdate.start(), so location updates begin only after both set-ups succeed.
     */
    @Throws(SabianException::class)
    override fun initSalesParameters() {
        super.initSalesParameters()

        initWarehouse(bundle, this)
        initAttendance(bundle, this)

        locationUpdate.start()
    }

    /**
     * The after-hooks run in the same warehouse-then-attendance order used in initSalesParameters,
     * and only after the superclass load step.
     */
    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()

        afterInitWarehouse(this)
        afterInitAttendance(this)
    }

    override fun onAttendanceLocationChange(latitude: Double, longitude: Double) {
        salesAttendanceViewModelImpl.onAttendanceLocationChange(latitude, longitude)
    }

    override fun finalize(attendance: SabianAttendance) {
        salesAttendanceViewModelImpl.finalize(attendance)
    }

    /**
     * Each read-only property below returns the impl's object on every access, so observers attach
     * to the impl's live data.
     */
    override val attendanceData: StateLiveData<SabianAttendance>
        get() = salesAttendanceViewModelImpl.attendanceData

    override val checkIn: ViewModelData<AttendanceDetails>
        get() = salesAttendanceViewModelImpl.checkIn

    override val checkOut: ViewModelData<AttendanceDetails>
        get() = salesAttendanceViewModelImpl.checkOut

    override val location: StateLiveData<LocationUpdateModel>
        get() = salesAttendanceViewModelImpl.location

    override val locationDescription: StateLiveData<LocationUpdateModel>
        get() = salesAttendanceViewModelImpl.locationDescription

    override val photo: ViewModelData<PhotoData>
        get() = salesAttendanceViewModelImpl.photo

    override val time: ViewModelData<Pair<String, LocalDateTime>>
        get() = salesAttendanceViewModelImpl.time

    override val type: ViewModelData<String>
        get() = salesAttendanceViewModelImpl.type

    /**
     * Each mutable property from here down reads and writes the impl's property of the same name.
     * A value assigned through this class is therefore the one the impl itself reads, and the
     * reverse also holds.
     */
    override var _attendance: SabianAttendance
        get() = salesAttendanceViewModelImpl._attendance
        set(value) {salesAttendanceViewModelImpl._attendance = value}

    override var _photo: PhotoData?
        get() = salesAttendanceViewModelImpl._photo
        set(value) {salesAttendanceViewModelImpl._photo = value}

    override var warehouses: ViewModelData<List<WareHouse>>
        get() = salesAttendanceViewModelImpl.warehouses
        set(value) {salesAttendanceViewModelImpl.warehouses = value}

    override var _warehouses: List<WareHouse>
        get() = salesAttendanceViewModelImpl._warehouses
        set(value) {salesAttendanceViewModelImpl._warehouses = value}

    override var currentWarehouse: ViewModelData<WareHouse>
        get() = salesAttendanceViewModelImpl.currentWarehouse
        set(value) {salesAttendanceViewModelImpl.currentWarehouse = value}

    override var _currentWarehouse: WareHouse?
        get() = salesAttendanceViewModelImpl._currentWarehouse
        set(value) {salesAttendanceViewModelImpl._currentWarehouse = value}

    override var hasWarehouseContext: ViewModelData<Boolean>
        get() = salesAttendanceViewModelImpl.hasWarehouseContext
        set(value) {salesAttendanceViewModelImpl.hasWarehouseContext = value}

    override var currentCustomer: ViewModelData<Customer>
        get() = salesAttendanceViewModelImpl.currentCustomer
        set(value) {salesAttendanceViewModelImpl.currentCustomer = value}

    override var _currentCustomer: Customer?
        get() = salesAttendanceViewModelImpl._currentCustomer
        set(value) {salesAttendanceViewModelImpl._currentCustomer = value}

    override var hasCustomerContext: ViewModelData<Boolean>
        get() = salesAttendanceViewModelImpl.hasCustomerContext
        set(value) {salesAttendanceViewModelImpl.hasCustomerContext = value}

    override var customerActions: CustomerActions
        get() = salesAttendanceViewModelImpl.customerActions
        set(value) {salesAttendanceViewModelImpl.customerActions = value}

    /**
     * This function shares its name with the hasCustomerContext property above, but it forwards to
     * the impl's function rather than reading that ViewModelData.
     */
    override fun hasCustomerContext(): Boolean {
        return salesAttendanceViewModelImpl.hasCustomerContext()
    }

    override fun hasWarehouseContext(): Boolean {
        return salesAttendanceViewModelImpl.hasWarehouseContext()
    }

    override fun afterInitAttendance(viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.afterInitAttendance(viewModel)
    }

    /**
     * Neither initSalesParameters nor onSalesParametersLoad in this class calls the customer init
     * or after-init hooks, so these run only when some other code invokes them.
     */
    override fun afterInitCustomer(viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.afterInitCustomer(viewModel)
    }

    override fun afterInitWarehouse(viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.afterInitWarehouse(viewModel)
    }

    override fun cancelPhoto() {
        salesAttendanceViewModelImpl.cancelPhoto()
    }

    override fun getParams(): HashMap<String, String>
        = salesAttendanceViewModelImpl.getParams()

    @Throws(SabianException::class)
    override fun initAttendance(bundle: Bundle?, viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.initAttendance(bundle, viewModel)
    }

    override fun initCustomer(bundle: Bundle?, viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.initCustomer(bundle, viewModel)
    }

    @Throws(SabianException::class)
    override fun initWarehouse(bundle: Bundle?, viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.initWarehouse(bundle, viewModel)
    }

    override fun onAttendanceDestroy() {
        salesAttendanceViewModelImpl.onAttendanceDestroy()
    }

    /**
     * The geocoding callbacks from here to onDecoding pass their arguments to the impl unchanged.
     * A null address list reaches onDecoded as null.
     */
    override fun onDecodeCancel() {
        salesAttendanceViewModelImpl.onDecodeCancel()
    }

    override fun onDecodeFailed(e: Exception) {
        salesAttendanceViewModelImpl.onDecodeFailed(e)
    }

    override fun onDecoded(addresses: List<Address>?) {
        salesAttendanceViewModelImpl.onDecoded(addresses)
    }

    override fun onDecoding() {
        salesAttendanceViewModelImpl.onDecoding()
    }

    override fun postAttendance() {
        salesAttendanceViewModelImpl.postAttendance()
    }

    /**
     * The impl receives the lambda and decides whether to call it; this class never invokes
     * proceed itself.
     */
    override fun proceedIfCheckedIn(proceed: () -> Unit) {
        salesAttendanceViewModelImpl.proceedIfCheckedIn(proceed)
    }

    override fun proceedToCheckIn() {
        salesAttendanceViewModelImpl.proceedToCheckIn()
    }

    override fun proceedToCheckOut() {
        salesAttendanceViewModelImpl.proceedToCheckOut()
    }

    override fun setAttendanceType(type: String) {
        salesAttendanceViewModelImpl.setAttendanceType(type)
    }

    /**
     * There are two setPhoto overloads: this one takes a Uri and File, both nullable, and the next
     * takes a ready PhotoData. Each passes its arguments to the impl's overload with the same
     * parameters.
     */
    override fun setPhoto(uri: Uri?, file: File?) {
        salesAttendanceViewModelImpl.setPhoto(uri, file)
    }

    override fun setPhoto(photo: PhotoData?) {
        salesAttendanceViewModelImpl.setPhoto(photo)
    }

    override fun showCheckIn() {
        salesAttendanceViewModelImpl.showCheckIn()
    }

    override fun showCheckOut() {
        salesAttendanceViewModelImpl.showCheckOut()
    }

    /**
     * The type string goes to the impl as given; this class does no checking of its value.
     */
    override fun submitAttendance(type: String) {
        salesAttendanceViewModelImpl.submitAttendance(type)
    }

    /**
     * The superclass handles the coordinates first, and only then are the same latitude and
     * longitude forwarded as an attendance location change. Any base-class processing therefore
     * happens before the attendance state updates.
     */
    override fun onLocationChanged(latitude: Double, longitude: Double) {
        super.onLocationChanged(latitude, longitude)

        onAttendanceLocationChange(latitude, longitude)
    }

}
