package com.nortatra.uwanjani.operations.notifications

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds a notification center subscription until it is disposed.
 */
class SabianDisposable(var disposable: Disposable?) {

    fun dispose() {
        disposable?.dispose()
        disposable = null
    }
}
