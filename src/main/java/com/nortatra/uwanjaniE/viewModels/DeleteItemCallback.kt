/*
 * Runs a no-argument proceed action as a view-model callback and ignores the view model passed in.
 */
package com.nortatra.uwanjaniE.viewModels

import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

internal class DeleteItemCallback(private val proceed: () -> Unit) : (SabianViewModel) -> Unit {
    override fun invoke(it: SabianViewModel) = proceed()
}
