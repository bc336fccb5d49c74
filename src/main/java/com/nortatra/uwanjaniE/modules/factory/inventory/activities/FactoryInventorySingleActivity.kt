/*
 * Shows one factory's inventory on top of InventorySingleActivity and adds a toolbar cart menu.
 * The cart icon opens FactoryInventoryNewStockActivity for the current subject. A successful
 * return from that screen triggers refresh(). View model streams feed three things: the cart
 * counter, an add-stock modal for each ordered item, and success or failure toasts for added
 * stock. topCartMenu is lateinit, so initInventoryMenu must create it before any cart emission
 * reaches its observer and before changeMenuTitle runs.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory.activities

import android.content.Intent
import androidx.lifecycle.ViewModelProviders

import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.FactoryInventorySingleViewModel
import com.nortatra.uwanjaniE.modules.inventory.activities.InventoryStockActivity
import com.nortatra.uwanjaniE.modules.inventory.activities.single.InventorySingleActivity
import com.nortatra.uwanjaniE.modules.inventory.modals.InventoryAddStockModal
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.operations.TopCartMenuHandler

import java.util.LinkedHashMap

class FactoryInventorySingleActivity : InventorySingleActivity<FactoryInventorySingleViewModel>() {

    private var bottomMenuKeys: LinkedHashMap<String, (item: BottomMenuItem) -> Unit>? = null

    private lateinit var topCartMenu: TopCartMenuHandler

    override fun getViewModel(): FactoryInventorySingleViewModel {
        return ViewModelProviders.of(this).get(FactoryInventorySingleViewModel::class.java)
    }

    override fun getBottomMenuKeys(): LinkedHashMap<String, (item: BottomMenuItem) -> Unit>? {
        return bottomMenuKeys
    }

    override fun registerStockObservers(viewModel: FactoryInventorySingleViewModel) {
        super.registerStockObservers(viewModel)

        // The counter shows the cart list's size; for example, three entries show 3 and an empty
        // cart shows 0.
        viewModel.cart.observe(this) {
            topCartMenu.setCounter(it.size)
        }

        // Every emission opens a fresh modal. The pair's second value must be a
        // ProductInventoryStock, or this throws.
        viewModel.orderStock.observe(this) {

            InventoryAddStockModal(
                this,
                { viewModel.addStock(it, false, true) },
                it.second
            ).setAlwaysCheckCurrentStock(
                true
            ).show()


        }

        // A true value shows a success toast, and false shows a plain retry message.
        viewModel.newStockAdded.observe(this) {
            if (it) {
                SabianUtilities.DisplayMessage(this, "Stock added successfully", SabianToast.MessageType.SUCCESS)

            } else {
                SabianUtilities.DisplayMessage(this, "Could not add stock. Please try again")
            }

        }
    }

    override fun initInventoryMenu() {
        super.initInventoryMenu()

        // The handler's two lambda arguments are ignored. inventorySubject must already be set
        // when the icon is tapped, or the !! throws.
        topCartMenu = TopCartMenuHandler(this) { _, _ ->

            val intent = Intent(this, FactoryInventoryNewStockActivity::class.java)

            intent.putExtra("intentFactory", inventorySubject!!.ID)
            intent.putExtra("intentFactoryName", inventorySubject!!.names)

            // This request code lets onActivityResult recognise the return from the new-stock
            // screen.
            startActivityForResult(intent, InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE)
        }

        topCartMenu.title = "Current Stock Level"
    }

    /**
     * The title is reset first so names don't pile up over repeated calls. For example, a subject
     * named "Main" gives "Current Stock Level (Main)", while a null subject or null names leaves
     * only the base title.
     */
    override fun changeMenuTitle(subject: InventorySubject?) {
        topCartMenu.title = "Current Stock Level"
        subject?.names?.let {
            topCartMenu.title = topCartMenu.title + " ($it)"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK return from the new-stock screen reloads the data; a cancelled screen
        // or any other request leaves the data as it is.
        if (requestCode == InventoryStockActivity.ISSUE_STOCK_REQUEST_CODE && resultCode == RESULT_OK) {
            refresh()
        }
    }

    override fun getToolBarLayoutID(): Int {
        return R.layout.ent_layout_toolbar_cart
    }

}
