/*
 * Attaches text-change callbacks to edit fields, forwarding the full text as a String to an
 * OnTextChange or a lambda on every onTextChanged call. The lambda overloads wrap the action in an
 * OnTextChange and delegate to the listener overloads, so both paths behave the same.
 */
package com.nortatra.uwanjani.controls.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.dorbevan.controls.SabianCondensedEditText

fun SabianCondensedEditText.setTextChangeListener(listener: OnTextChange?) {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // A null CharSequence reaches the listener as the string "null", since Kotlin's
            // toString on null returns that text.
            listener?.change(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {}
    }
    // Replaces any previously registered watchers
    clearTextChangedListeners()
    addTextChangedListener(watcher)
}

fun SabianCondensedEditText.setTextChangeListener(action: (String) -> Unit) {
    this.setTextChangeListener(object : OnTextChange {
        override fun change(text: String) {
            action(text)
        }
    })
}

/**
 * Unlike the condensed-field overload, earlier watchers stay attached, so calling this twice makes
 * both listeners fire on each edit.
 */
fun EditText.setTextChangeListener(listener: OnTextChange?) {
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener?.change(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {}
    })
}

fun EditText.setTextChangeListener(action: (String) -> Unit) {
    this.setTextChangeListener(object : OnTextChange {
        override fun change(text: String) {
            action(text)
        }
    })
}
