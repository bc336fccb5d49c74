package com.dorbevan.utilities.tasks.debounce

/**
 * Receives the result of a [SabianDebounceTask].
 */
interface OnDebounceTaskListener<T> {

    /** A task was scheduled and is waiting for the quiet period to pass. */
    fun onLoading() {}

    /** A waiting task was replaced by a newer one. */
    fun onCancel() {}

    fun onError(e: Throwable) {}

    fun onComplete(item: T)
}
