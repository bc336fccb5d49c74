/*
 * A screen model for one vendor's stock issues that combines a product stock list with vendor
 * context and sales attendance (check-in and check-out). List handling comes from
 * ProductStockViewModel, while the vendor and attendance interfaces are delegated to two helper
 * objects, and the overrides below call those same helpers explicitly. Setup runs in two phases:
 * initViewModelElements sets up vendor, attendance and the bottom menu, then initUIElements runs
 * the matching after-init hooks, starts location updates and posts ready. Issue records come in
 * through init(VendorIssueRecord), are loaded on ioDispatcher, and observers are then notified on
 * uiDispatcher.
 */
package com.nortatra.uwanjaniE.modules.vendors.viewModels

import android.app.Application
import android.location.Address
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.adapters.stock.models.StockViewItem
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.PhotoData
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesAttendanceViewModelImpl
import com.nortatra.uwanjaniE.modules.vendors.repositories.VendorStockRepository
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorIssueRecord
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.IVendorViewModel
import com.nortatra.uwanjaniE.modules.vendors.viewModels.sources.impl.VendorViewModelImpl
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel

import java.io.File

import kotlinx.coroutines.launch

/**
 * The default for salesAttendanceViewModelImpl uses the vendorViewModelImpl parameter declared
 * before it as its customerViewModelImpl, so both helpers work on the same vendor object; moving
 * that parameter after it would break the default.
 */
class VendorSingleViewModel(
    app: Application,
    private var repository: VendorStockRepository = VendorStockRepository(app),
    private val vendorViewModelImpl: VendorViewModelImpl = VendorViewModelImpl(),
    private val salesAttendanceViewModelImpl: SalesAttendanceViewModelImpl = SalesAttendanceViewModelImpl(app, customerViewModelImpl = vendorViewModelImpl),
) : ProductStockViewModel<ProductStockIssue, StockViewItem>(app,
    ProductStockIssue::class.java,
    StockViewItem::class.java
), IVendorViewModel by vendorViewModelImpl, ISalesAttendanceViewModel by salesAttendanceViewModelImpl, ISalesViewModel by salesAttendanceViewModelImpl {

    /**
     * Returns whatever the repository currently holds; get() below is what asks the repository to
     * fetch for the vendor.
     */
    fun getData() = repository.getData()

    /**
     * Starts from the ISalesAttendanceViewModel default getParams, then lets the attendance
     * helper's entries overwrite any clashing keys before the action is set last.
     */
    override fun getParams(): HashMap<String, String> {
        val params = super<ISalesAttendanceViewModel>.getParams()
        params.putAll(salesAttendanceViewModelImpl.getParams())

        // The attendance type decides which customer action is posted
        params["action"] = if (_attendance.type == "CheckOut") {
            "customerCheckOut"
        } else {
            "customerCheckIn"
        }
        return params
    }

    private fun initMenus() {
        // Only marks the tapped item as selected; the Issue Item and Returns entries call it only
        // when proceedIfCheckedIn runs their callback.
        val onMenuSelect = { item: BottomMenuItem, position: Int ->
            bottomMenu.selectMenuItem(item)
        }

        // The menu gets four entries, added with the numbers 10, 20, 30 and 40. Check In and Check
        // Out start the attendance flow directly and never call onMenuSelect.
        bottomMenu.addMenuItem(
            "check_in",
            10,
            BottomMenuItem(
                "Check In",
                R.drawable.vc_check_in_24dp
            )
                .setMenuIconColor(R.color.menu_color)
                .setOnMenuItemSelectListener{ item, position ->
                    proceedToCheckIn()
                }
        )

        bottomMenu.addMenuItem(
            "issue_item",
            20,
            BottomMenuItem(
                "Issue Item",
                R.drawable.vc_add_shopping_cart_24dp
            )
                .setMenuIconColor(R.color.menu_color)
                .setOnMenuItemSelectListener{ item, position ->
                    proceedIfCheckedIn {
                        // Reached only if the attendance helper runs the callback, so the item
                        // stays unselected when that helper does not run it.
                        onMenuSelect(item, position)
                    }
                }
        )


        bottomMenu.addMenuItem(
            "returns",
            30,
            BottomMenuItem(
                "Returns",
                R.drawable.vc_check_circle_white_24dp
            )
                .setMenuIconColor(R.color.menu_color)
                .setOnMenuItemSelectListener{ item, position ->
                    proceedIfCheckedIn {
                        onMenuSelect(item, position)
                    }
                }
        )


        // Check Out uses the same drawable as Check In; only the label tells them apart.
        bottomMenu.addMenuItem(
            "check_out",
            40,
            BottomMenuItem(
                "Check Out",
                R.drawable.vc_check_in_24dp
            )
                .setMenuIconColor(R.color.menu_color)
                .setOnMenuItemSelectListener{ item, position ->
                    proceedToCheckOut()
                }
        )
    }

    /**
     * The base setup runs first, and vendor setup runs before attendance setup. The attendance
     * helper holds the vendor helper as its customer view model. The menu is built last, and its
     * listeners call into both helpers.
     */
    override fun initViewModelElements() {
        super<ProductStockViewModel>.initViewModelElements()
        initVendor(bundle, this)
        initAttendance(bundle, this)
        initMenus()
    }


    /**
     * The after-init hooks run in the same vendor-then-attendance order as in
     * initViewModelElements. postReady comes last, so listeners hear ready only after location
     * updates have started and the menu is shown.
     */
    override fun initUIElements() {
        super<ProductStockViewModel>.initUIElements()
        afterInitVendor(this)
        afterInitAttendance(this)
        locationUpdate.start()
        bottomMenu.show()
        postReady()
    }

    /**
     * Two coroutines are used. The first loads on ioDispatcher and fires
     * VIEWMODEL_BEFORE_LOAD_DATA from there, after loading has finished. The second waits on that
     * job through join, so VIEWMODEL_LOAD_DATA always fires on uiDispatcher after both steps.
     */
    fun init(data: VendorIssueRecord) {
        // Load the issues in the background, then notify observers on the UI thread once done
        val job = viewModelScope.launch(
            context = ioDispatcher,
        ) {
            loadData(data)
            callLoadObservers(ActionViewModelLoad.VIEWMODEL_BEFORE_LOAD_DATA)
        }

        viewModelScope.launch(
            context = uiDispatcher
        ) {

            job.join()
            callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)
        }
    }

    /**
     * Copies the record's issues into a List, so the call resolves to the init overload that takes
     * a list, not to init(VendorIssueRecord) above.
     */
    private fun loadData(data: VendorIssueRecord) {
        this.init(data.issues.toList())
    }

    /**
     * The base settings are applied first and then overridden: pre-orders, reorder levels and unit
     * display are switched off, and the stock is shown as items.
     */
    override fun setDefaultListItemSettings(
        stock: ProductStockIssue,
        item: StockViewItem,
        isSelected: Boolean
    ) {
        super<ProductStockViewModel>.setDefaultListItemSettings(stock, item, isSelected)
        item.displayPreOrders = false
        item.displayReorderLevels = false
        item.displayAsUnits = false
        item.displayAsItems = true


        item.setProductStock(stock)
        item.setPreOrders(stock.preOrders)
        item.setMaxReorder(stock.maxReorderLevel)
        item.setMinReorder(stock.minReorderLevel)
        // A low-stocked entry is flagged for attention and gets a left-side tooltip on "pIcon";
        // other entries get neither.
        item.requiresAttention = stock.isLowStocked
        if (stock.isLowStocked)
            item.addToolTipMessage(
                "pIcon",
                "You are low in stock",
                StockViewItem.ToolTipPosition.LEFT
            )

    }

    /**
     * _vendor must already be set by vendor init; if it is null, the !! throws
     * NullPointerException. Params default to an empty map.
     */
    fun get(params: HashMap<String, String> = HashMap()) {
        repository.get(_vendor!!, params)
    }

    /**
     * The base handler runs first, then the same coordinates are passed to attendance so check-in
     * data follows the device.
     */
    override fun onLocationChanged(latitude: Double, longitude: Double) {
        super.onLocationChanged(latitude, longitude)
        onAttendanceLocationChange(latitude, longitude)
    }

    /**
     * This and the overrides below forward each call unchanged to the helper that owns it: vendor
     * and customer calls go to vendorViewModelImpl, and attendance and sales calls go to
     * salesAttendanceViewModelImpl.
     */
    override fun afterInitAttendance(viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.afterInitAttendance(viewModel)
    }

    override fun afterInitCustomer(viewModel: SabianViewModel) {
        vendorViewModelImpl.afterInitCustomer(viewModel)
    }

    override fun afterInitSales(viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.afterInitSales(viewModel)
    }

    override fun afterInitVendor(viewModel: SabianViewModel) {
        vendorViewModelImpl.afterInitVendor(viewModel)
    }

    override fun cancelPhoto() {
        salesAttendanceViewModelImpl.cancelPhoto()
    }

    override fun finalize(attendance: SabianAttendance) {
        salesAttendanceViewModelImpl.finalize(attendance)
    }

    override fun hasCustomerContext(): Boolean {
        return vendorViewModelImpl.hasCustomerContext()
    }

    override fun initAttendance(bundle: Bundle?, viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.initAttendance(bundle, viewModel)
    }

    override fun initCustomer(bundle: Bundle?, viewModel: SabianViewModel) {
        vendorViewModelImpl.initCustomer(bundle, viewModel)
    }

    override fun initSales(bundle: Bundle?, viewModel: SabianViewModel) {
        salesAttendanceViewModelImpl.initSales(bundle, viewModel)
    }

    override fun initVendor(bundle: Bundle?, viewModel: SabianViewModel) {
        vendorViewModelImpl.initVendor(bundle, viewModel)
    }

    override fun onAttendanceDestroy() {
        salesAttendanceViewModelImpl.onAttendanceDestroy()
    }

    override fun onAttendanceLocationChange(latitude: Double, longitude: Double) {
        salesAttendanceViewModelImpl.onAttendanceLocationChange(latitude, longitude)
    }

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
     * Used by the Issue Item and Returns menu entries; whether proceed runs is decided entirely by
     * the attendance helper.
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

    /**
     * The type set here feeds the attendance type, which getParams compares with "CheckOut" to
     * choose the posted action.
     */
    override fun setAttendanceType(type: String) {
        salesAttendanceViewModelImpl.setAttendanceType(type)
    }


    override fun setCurrentRoute(route: SabianRegion?, notify: Boolean) {
        salesAttendanceViewModelImpl.setCurrentRoute(route, notify)
    }


    override fun setCurrentUser(user: SalesPerson?, notify: Boolean) {
        salesAttendanceViewModelImpl.setCurrentUser(user, notify)
    }


    /**
     * There are two overloads, one taking a Uri and File pair and one taking PhotoData; both
     * forward as-is, nulls included.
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
     * The type string passed here is forwarded unchanged; getParams only treats "CheckOut"
     * specially.
     */
    override fun submitAttendance(type: String) {
        salesAttendanceViewModelImpl.submitAttendance(type)
    }


}
