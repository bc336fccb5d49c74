package com.dorbevan.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * <p>CoroutineScope</p>
 * Launches a coroutine with a little delay.
 *
 * @param context CoroutineContext
 * @param start CoroutineStart
 * @param block Suspend CoroutineScope
 *
 * @return Job
 */
fun CoroutineScope.launchWithSlightDelay(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // Uses 300 ms instead of the 500 ms default of launchWithDelay.
    return launchWithDelay(context = context, start = start, delay = 300, block = block)
}

/**
 * <p>CoroutineScope</p>
 * Launches a coroutine with a delay.
 *
 * @param context CoroutineContext
 * @param start CoroutineStart
 * @param delay Long
 * @param block Suspend CoroutineScope
 *
 * @return Job
 */
fun CoroutineScope.launchWithDelay(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    delay: Long = 500,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // Returns the Job at once. The wait runs inside the new coroutine, not in the caller.
    return launch(
        context = context,
        start = start) {
        // This wait can be cancelled: if the Job is cancelled during it, block never runs.
        delay(delay)
        block.invoke(this)
    }
}
