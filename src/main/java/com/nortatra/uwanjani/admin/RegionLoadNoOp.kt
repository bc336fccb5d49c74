/*
 * A region load action that does nothing when invoked.
 */
package com.nortatra.uwanjani.admin

object RegionLoadNoOp : () -> Unit { override fun invoke() { } }
