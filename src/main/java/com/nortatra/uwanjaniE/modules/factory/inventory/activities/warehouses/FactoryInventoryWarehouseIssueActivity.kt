/*
 * Extends the generic inventory issue screen with a factory picker button placed above the
 * existing content. Tapping the button asks the view model to select a factory. Observers on
 * selectedFactory and on the factory term keep the button's text and hint current. factoryButton
 * is lateinit and is assigned in initElements, which therefore has to run before either observer
 * receives a value.
 */
package com.nortatra.uwanjaniE.modules.factory.inventory.activities.warehouses

import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProviders

import com.dorbevan.controls.SabianButtonText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.modules.factory.viewModels.inventory.warehouse.FactoryInventoryWarehouseIssueViewModel
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueActivity

open class FactoryInventoryWarehouseIssueActivity : InventoryIssueActivity<FactoryInventoryWarehouseIssueViewModel>() {


    private lateinit var factoryButton: SabianButtonText

    override fun initElements() {
        super.initElements()

        initFactoryButton()
    }

    private fun initFactoryButton() {
        val inflater = LayoutInflater.from(this)
        // Inflating with a null root drops the layout's own root layout params, so addView below
        // gives it the container's default params.
        val factoryLayout = inflater.inflate(R.layout.ent_factory_inventory_select_factory_button, null, false)

        val factoryControl = factoryLayout.findViewById<SabianButtonText>(R.id.sbt_EntFactoryInventorySelectFactory)

        factoryButton = factoryControl
        factoryControl.setImageVectorIcon(R.drawable.vc_business_24dp)

        factoryControl.setOnClickListener {

            // The view model is looked up on every click, and the activity-scoped provider returns
            // the same instance each time.
            getViewModel().selectFactory()

        }

        // Index 0 puts the button before every view the base class has already added to the
        // container.
        mainContainer.addView(factoryLayout, 0)

    }

    override fun registerStockObservers(viewModel: FactoryInventoryWarehouseIssueViewModel) {
        super.registerStockObservers(viewModel)

        viewModel.selectedFactory.observe(this) {
            // A cleared selection sets empty text rather than the "Select" prompt.
            val name = it?.name ?: ""
            factoryButton.setText(name)
        }

        // This sets the text to the selected factory's name, or to "Select <term>" (for example
        // "Select Factory") while none is selected. The selection is not delivered again when the
        // screen is recreated, so its name is read here.
        viewModel.terms.factoryTerm.observe(this) {
            factoryButton.setText(viewModel.selectedFactory.value?.name ?: "Select $it")
            factoryButton.setHint("Select $it")
        }
    }

    override fun getViewModel(): FactoryInventoryWarehouseIssueViewModel {
        return ViewModelProviders.of(this).get(FactoryInventoryWarehouseIssueViewModel::class.java)
    }
}
