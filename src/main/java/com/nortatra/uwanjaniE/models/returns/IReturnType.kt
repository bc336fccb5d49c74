/*
 * Return category contract with a mutable amount, a title and views; summaryView defaults to view.
 */
package com.nortatra.uwanjaniE.models.returns

import android.view.View

interface IReturnType {
    var amount: Int
    val title: String

    val view: View
    val summaryView: View
        get() = view

}
