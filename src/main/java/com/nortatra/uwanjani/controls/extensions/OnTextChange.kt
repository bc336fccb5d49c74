/*
 * Callback that receives a text field's whole current text on each edit.
 */
package com.nortatra.uwanjani.controls.extensions

interface OnTextChange {
    fun change(text: String)
    val ID: String get() = "TXTC_101"
}
