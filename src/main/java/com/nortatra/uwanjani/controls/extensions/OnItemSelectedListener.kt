/*
 * Callback for spinner selections; only onSelect must be implemented.
 */
package com.nortatra.uwanjani.controls.extensions

import android.view.View

interface OnItemSelectedListener {
    fun onNothingSelected() {}

    fun onSelect(position: Int, view: View?)
}
