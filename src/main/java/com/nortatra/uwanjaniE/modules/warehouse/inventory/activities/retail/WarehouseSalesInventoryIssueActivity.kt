/*
 * Adds a warehouse-picker button above the inherited inventory issue screen and keeps its label in
 * step with the view model. The button is inflated once in initElements, and its clicks are
 * forwarded to the view model. Two LiveData observers then rewrite its text, one from the
 * warehouse term and one from the chosen warehouse.
 */
package com.nortatra.uwanjaniE.modules.warehouse.inventory.activities.retail

import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProviders
import com.dorbevan.controls.SabianButtonText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.inventory.retail.WarehouseSalesInventoryIssueViewModel

class WarehouseSalesInventoryIssueActivity :
    InventoryIssueActivity<WarehouseSalesInventoryIssueViewModel>() {

    /**
     * Lateinit: initWarehouseButton must assign it before either observer fires, or reading it
     * throws.
     */
    private lateinit var warehouseButton: SabianButtonText

    override fun initElements() {
        super.initElements()
        initWarehouseButton()
    }

    private fun initWarehouseButton() {
        val layoutInflater = LayoutInflater.from(this)


        (layoutInflater.inflate(R.layout.ent_factory_inventory_select_factory_button, null, false)?.apply {
            warehouseButton = findViewById(R.id.sbt_EntFactoryInventorySelectFactory)
            warehouseButton.setImageVectorIcon(R.drawable.vc_business_24dp)
            warehouseButton.setOnClickListener { getViewModel().selectWarehouse() }
            // Index 0 makes the button the first child of mainContainer.
            mainContainer.addView(this, 0)
        })
    }

    override fun registerStockObservers(viewModel: WarehouseSalesInventoryIssueViewModel) {
        super.registerStockObservers(viewModel)

        viewModel.terms.warehouseTerm.observe(this, {
            warehouseButton.text = "Select $it"
            warehouseButton.hint = warehouseButton.text
        })
        viewModel.selectedWarehouse.observe(this, {
            // A null selection clears the text, while the hint still holds the prompt set from the
            // term.
            warehouseButton.text = it?.name ?: ""
        })
    }

    override fun getViewModel(): WarehouseSalesInventoryIssueViewModel {
        return ViewModelProviders.of(this).get(WarehouseSalesInventoryIssueViewModel::class.java)
    }

}
