/*
 * Wraps a delete action as a view-model callback; both the view model argument and the returned
 * Job are ignored.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

import kotlinx.coroutines.Job

internal class DeleteAllCallback(private val deleteAction: () -> Job) : (SabianViewModel) -> Unit {
    override fun invoke(it: SabianViewModel) {
        deleteAction()
    }
}
