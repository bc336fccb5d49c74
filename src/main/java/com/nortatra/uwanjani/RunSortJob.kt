/*
 * Runs the sort action inside a suspending call, discarding its Boolean result.
 */
package com.nortatra.uwanjani

internal suspend fun runSortJob(sortAction: ()-> Boolean){
    sortAction()
}
