/*
 * An outlet load action that does nothing when invoked.
 */
package com.nortatra.uwanjani.admin

object OutletLoadNoOp : () -> Unit { override fun invoke() { } }
