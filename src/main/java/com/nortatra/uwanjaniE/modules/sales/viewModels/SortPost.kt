/*
 * Waits for the sync job, then posts the content list as a successful response on the sort's state
 * data.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjani.liveData.StateData
import kotlinx.coroutines.Job

internal class SortPost(
    private val syncJob: Job,
    private val sort: SalesMainViewModel.Sort,
    private val viewModel: SalesMainViewModel
) {

    suspend fun invokeSuspend() {
        syncJob.join()
        sort.sort.postSuccess(StateData.Response(viewModel._content))
    }
}
