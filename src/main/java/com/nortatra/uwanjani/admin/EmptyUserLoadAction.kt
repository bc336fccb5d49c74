/*
 * A callback of type () -> Unit whose invoke does nothing.
 */
package com.nortatra.uwanjani.admin

object EmptyUserLoadAction : () -> Unit
{
    override fun invoke() {}
}
