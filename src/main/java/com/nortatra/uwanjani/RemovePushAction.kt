/*
 * Callable that drops one entry from home content when push items exist.
 */
package com.nortatra.uwanjani

import kotlin.jvm.internal.Ref

class RemovePushAction(private val pushItemsExist: Boolean, private val home: Home, private val pushIndex: Ref.IntRef):()-> Unit {
    override fun invoke() {
        if (pushItemsExist) {
            // The index is read from the shared reference when invoked, not when constructed.
            home.content.removeAt(pushIndex.element)
        }
    }
}
