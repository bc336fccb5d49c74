/*
 * Implements draft handling on top of a ProductSurveyRepository built from the given context. The
 * prompting view model is held only through a weak reference. initDrafts must be called before
 * clearDrafts. Until then, or once that view model has been collected, clearDrafts shows no prompt
 * and deletes nothing.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels

import android.content.Context
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.repositories.ProductSurveyRepository
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import java.lang.ref.WeakReference

class MerchandiserDraftsViewModelImpl(private val context: Context) : IMerchandiserDraftsViewModel {

    private var viewModelRef: WeakReference<SabianViewModel>? = null
    private val sabianViewModel: SabianViewModel?
        get() = viewModelRef?.get()

    private val customerViewModel: ISalesCustomerViewModel?
        get() = sabianViewModel as? ISalesCustomerViewModel

    override val draftsRepository: ProductSurveyRepository =
        ProductSurveyRepository(context)

    override fun initDrafts(viewModel: SabianViewModel) {
        super.initDrafts(viewModel)
        // Drops any earlier binding so that only the latest view model receives prompts.
        if (viewModelRef != null) {
            viewModelRef!!.clear()
            viewModelRef = null
        }
        viewModelRef = WeakReference(viewModel)

    }

    override fun clearDrafts(onlyForCurrentOutlet: Boolean) {
        // On confirmation, deletes drafts with outletID -1, or with the current customer's
        // OutletID when onlyForCurrentOutlet is true. That case requires the bound view model to
        // implement ISalesCustomerViewModel and to have a current customer.
        sabianViewModel?.alert(
            context.getString(R.string.drafts_clear_confirm_message),
            title = context.getString(R.string.drafts_clear_confirm_title),
            onConfirm = {
                draftsRepository.delete(null, outletID = if (onlyForCurrentOutlet) customerViewModel!!._currentCustomer!!.OutletID else -1, isDraft = true)
            },
            null,
            okayText = context.getString(R.string.confirm_yes),
            cancelText = context.getString(R.string.confirm_no)
        )
    }


}
