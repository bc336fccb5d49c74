/*
 * Waits for the update job and resubmits content only when the shared flag was set.
 */
package com.nortatra.uwanjani

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal suspend fun awaitCustomerUpdate(updateJob: Job, wasUpdated: Ref.BooleanRef, home: Home){
    updateJob.join()
    if (wasUpdated.element) home.adapter.submitList(home.content.toMutableList())
}
