/*
 * Waits for the sync job, then either reports a captured error as fatal or publishes the view
 * model's loaded fields and signals that data has loaded.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.structures.SabianException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class InitFinish(
    private val syncJob: Job,
    private val error: Ref.ObjectRef<Throwable>,
    private val viewModel: SalesMainViewModel,
) {

    suspend fun invokeSuspend() {
        syncJob.join()
        error.element?.let {
            // Any other error is wrapped with its message, so fatalError always receives a
            // SabianException.
            if (it is SabianException) viewModel.fatalError(it)
            else viewModel.fatalError(SabianException("Error ${it.message}"))
            // Returning here skips publishing, so observers get no load signal after an error.
            return
        }
        viewModel.content.postValue(viewModel._content)
        viewModel.currentSalesUser.postValue(viewModel._currentSalesUser)
        viewModel.currentWarehouse.postValue(viewModel._currentWarehouse)
        viewModel.currentRoute.postValue(viewModel._currentRoute)
        viewModel.postCurrentUser()
        viewModel.callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)

    }

}
