/*
 * Extends the shared inventory return screen with the same warehouse picker button that the issue
 * screen uses, inserted as the first child of the main container. Its text starts as "Select" plus
 * the view model's warehouse term and changes to the selected warehouse's name. A tap asks the
 * view model to select a warehouse.
 */
package com.nortatra.uwanjaniE.modules.warehouse.inventory.activities

import android.view.LayoutInflater

import androidx.lifecycle.ViewModelProviders

import com.dorbevan.controls.SabianButtonText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.activities.returns.InventoryReturnActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.WarehouseInventoryReturnViewModel

class WarehouseInventoryReturnActivity : InventoryReturnActivity<WarehouseInventoryReturnViewModel>() {
    /**
     * This is set only in initWarehouseButton, which must run before the observers below write to
     * it.
     */
    private lateinit var warehouseButton: SabianButtonText

    override fun initElements() {
        super.initElements()

        initWarehouseButton()
    }

    private fun initWarehouseButton() {
        val inflater = LayoutInflater.from(this)
        // The view has no parent when inflated, so it can be added at index 0 of mainContainer.
        val view = inflater.inflate(R.layout.ent_factory_inventory_select_factory_button, null, false)

        warehouseButton = view.findViewById(R.id.sbt_EntFactoryInventorySelectFactory)

        warehouseButton.setImageVectorIcon(R.drawable.vc_business_24dp)
        warehouseButton.setOnClickListener {
            getViewModel().selectWarehouse()
        }

        mainContainer.addView(view, 0)
    }

    override fun registerStockObservers(viewModel: WarehouseInventoryReturnViewModel) {
        super.registerStockObservers(viewModel)

        viewModel.terms.warehouseTerm.observe(this, androidx.lifecycle.Observer<String> {
            // The hint keeps this prompt, so an empty name from a null selection still leaves a
            // visible label.
            warehouseButton.text = "Select $it"
            warehouseButton.hint = warehouseButton.text
        })

        viewModel.selectedWarehouse.observe(this) {
            warehouseButton.text = it?.name ?: ""
        }
    }

    override fun getViewModel(): WarehouseInventoryReturnViewModel {
        // The view model is scoped to this activity, so every call returns the instance the
        // observers are bound to.
        return ViewModelProviders.of(this).get(WarehouseInventoryReturnViewModel::class.java)
    }
}
