/*
 * Defines the two sale modes, each pairing a fixed label with a SalesModeDelegate that reads the
 * SalesSellViewModel's current selection and configurable terms. Callers use onSelect to start a
 * choice, validate to reject a missing choice with a SabianException, and create to build the
 * title, hint and value of the selector row.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.modes

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesSellViewModel

/**
 * title is a fixed label, while each delegate's getTitle returns the view model's configurable
 * term instead.
 */
enum class SalesMode(val title: String, val delegate: SalesModeDelegate) {
    WAREHOUSE("Warehouse", object: SalesModeDelegate {

        override fun getTitle(viewModel: SalesSellViewModel): String {
            return viewModel.terms._warehouseTerm
        }

        override fun validate(viewModel: SalesSellViewModel) {
            if (viewModel._selectedWarehouse == null)
                throw SabianException("No ${ viewModel.terms._warehouseTerm } selected")
        }

        override fun onSelect(viewModel: SalesSellViewModel) {
            viewModel.selectWarehouse()
        }

        override fun create(viewModel: SalesSellViewModel): SalesModePayload {
            val payload = SalesModePayload()
            val terms = viewModel.terms

            payload.title = terms._warehouseTerm
            payload.hint = "Select ${payload.title}"

            val warehouse = viewModel._selectedWarehouse
            // Falls back to the hint when no warehouse is chosen, so value is never null; with
            // term "Store" and nothing selected, value becomes "Select Store".
            payload.value = warehouse?.name ?: payload.hint

            return payload
        }
    }),

    DISTRIBUTOR("Distributor", object: SalesModeDelegate {

        override fun validate(viewModel: SalesSellViewModel) {
            if (viewModel._selectedDistributor == null)
                throw SabianException("No ${ viewModel.terms._distroTerm } selected")
        }

        override fun onSelect(viewModel: SalesSellViewModel) {
            viewModel.selectDistributor()
        }

        override fun create(viewModel: SalesSellViewModel): SalesModePayload {
            val payload = SalesModePayload()
            val terms = viewModel.terms

            payload.title = terms._distroTerm
            payload.hint = "Select ${payload.title}"

            val distributor = viewModel._selectedDistributor
            // The distributor exposes Name, capitalised, but the same hint fallback applies when
            // none is selected.
            payload.value = distributor?.Name ?: payload.hint

            return payload
        }

        override fun getTitle(viewModel: SalesSellViewModel): String {
            return viewModel.terms._distroTerm
        }
    });
}
