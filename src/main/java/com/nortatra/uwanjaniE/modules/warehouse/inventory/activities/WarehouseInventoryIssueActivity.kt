/*
 * Extends the shared inventory issue screen with a warehouse picker button, placed first in the
 * main container. The button first shows "Select" followed by the view model's warehouse term, and
 * then the name of the chosen warehouse. Tapping it asks the view model to select a warehouse.
 */
package com.nortatra.uwanjaniE.modules.warehouse.inventory.activities

import android.view.LayoutInflater

import androidx.lifecycle.ViewModelProviders

import com.dorbevan.controls.SabianButtonText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.WarehouseInventoryIssueViewModel

class WarehouseInventoryIssueActivity : InventoryIssueActivity<WarehouseInventoryIssueViewModel>() {
    /**
     * This is assigned only in initWarehouseButton, so that method must run before either observer
     * updates the button.
     */
    private lateinit var warehouseButton: SabianButtonText

    override fun initElements() {
        super.initElements()
        initWarehouseButton()
    }

    private fun initWarehouseButton() {
        val inflater = LayoutInflater.from(this)
        // The view is inflated without a parent so that it can be inserted into mainContainer at
        // index 0.
        val view = inflater.inflate(R.layout.ent_factory_inventory_select_factory_button, null, false)

        warehouseButton = view.findViewById(R.id.sbt_EntFactoryInventorySelectFactory)

        warehouseButton.setImageVectorIcon(R.drawable.vc_business_24dp)
        warehouseButton.setOnClickListener {
            getViewModel().selectWarehouse()
        }

        mainContainer.addView(view, 0)
    }

    override fun registerStockObservers(viewModel: WarehouseInventoryIssueViewModel) {
        super.registerStockObservers(viewModel)

        viewModel.terms.warehouseTerm.observe(this, androidx.lifecycle.Observer<String> {
            // The hint copies this prompt, so it stays visible when a null selection later clears
            // the text to an empty string.
            warehouseButton.text = "Select $it"
            warehouseButton.hint = warehouseButton.text
        })

        viewModel.selectedWarehouse.observe(this) {
            warehouseButton.text = it?.name ?: ""
        }
    }

    override fun getViewModel(): WarehouseInventoryIssueViewModel {
        // ViewModelProviders scopes the view model to this activity, so the click handler and the
        // observers work on one instance.
        return ViewModelProviders.of(this).get(WarehouseInventoryIssueViewModel::class.java)
    }
}
