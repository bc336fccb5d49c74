/*
 * Reuses the warehouse sales stock view model for the signed-in salesperson: the sales person
 * comes from the current user, not the bundle, and the bottom menu gets a Returns item.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import android.app.Application
import android.os.Bundle

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.WarehouseSalesStockViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

class SalesCurrentStockViewModel (app:Application): WarehouseSalesStockViewModel(app) {

    /**
     * Both parameters are ignored; _currentUser is read when this runs.
     */
    override fun initSalesPerson(bundle: Bundle?, viewModel: SabianViewModel) {
        _salesPerson = SalesPerson.fromUser(_currentUser)
    }

    override fun initMenu() {
        // The item is registered under the key "returns", matching its ID.
        bottomMenu.addMenuItem(
                "returns" ,
                BottomMenuItem(
                    "Returns",
                    R.drawable.vc_edit_white)
                .setID("returns")
                .setMenuIconColor(R.color.menu_color)
                .setOnMenuItemSelectListener { menuItem, _ ->
                    bottomMenu.selectMenuItem(menuItem)
                })
    }
}
