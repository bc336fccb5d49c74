/*
 * Adapts the Spinner's platform selection listener to the simpler OnItemSelectedListener, dropping
 * the parent and row id. The lambda overload handles only selections, so nothing-selected falls
 * back to the interface's empty default.
 */
package com.nortatra.uwanjani.controls.extensions

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/**
 * Replaces any selection listener already set on the spinner.
 */
fun Spinner.setOnItemSelectedListener(listener: OnItemSelectedListener) {
    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            listener.onNothingSelected()
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            listener.onSelect(position, view)
        }
    }
}

fun Spinner.setOnItemSelectedListener(action: (position: Int, view: View?) -> Unit) {
    this.setOnItemSelectedListener(object : OnItemSelectedListener {
        override fun onSelect(position: Int, view: View?) {
            action(position, view)
        }
    })
}
