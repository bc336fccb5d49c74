package com.dorbevan.utilities.tasks.debounce

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs only the last task given to [execute] within [delay] milliseconds: each call replaces the
 * waiting one. The task runs off the main thread and the listener is called on the main thread.
 */
class SabianDebounceTask<T>(private val delay: Long, private val listener: OnDebounceTaskListener<T>) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    fun execute(task: () -> T) {
        scope.launch {
            job?.let {
                if (it.isActive) {
                    it.cancel()
                    listener.onCancel()
                }
            }
            listener.onLoading()
            job = scope.launch {
                delay(delay)
                val result = try {
                    withContext(Dispatchers.Default) { task() }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    listener.onError(e)
                    return@launch
                }
                listener.onComplete(result)
            }
        }
    }
}
