/*
 * Sets the contract that each SalesMode supplies. The view-model overloads of validate and
 * onSelect, together with create and getTitle, have no body and must be implemented. The
 * activity-based members are deprecated and default to doing nothing.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.modes

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.activities.SalesSellActivity
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesSellViewModel

interface SalesModeDelegate {
    @Deprecated(
        message = "Use SalesSellViewModel instead",
        replaceWith = ReplaceWith("validate(SalesSellViewModel)")
    )
    /**
     * Empty default, so implementers may ignore it; neither SalesMode delegate overrides it.
     */
    fun validate(activity: SalesSellActivity) { }

    // Use Me Instead
    @Throws(SabianException::class)
    fun validate(viewModel: SalesSellViewModel)

    @Deprecated("")
    fun onBeforeSelect(activity: SalesSellActivity) {}

    @Deprecated("")
    fun onSelect(activity: SalesSellActivity) {}

    fun create(viewModel: SalesSellViewModel): SalesModePayload
    fun getTitle(viewModel: SalesSellViewModel): String

    fun onSelect(viewModel: SalesSellViewModel)
}
