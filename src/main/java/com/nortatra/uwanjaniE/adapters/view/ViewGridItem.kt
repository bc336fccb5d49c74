/*
 * Holds a grid row's title and subtitle with an ID; the secondary constructor takes the ID from
 * SabianUtilities.GetCurrentTimestamp().
 */
package com.nortatra.uwanjaniE.adapters.view

import com.dorbevan.utilities.SabianUtilities

class ViewGridItem constructor(
        var ID: Long,
        var title: String,
        var subTitle: String
) {

    constructor(title: String, subTitle: String) : this(SabianUtilities.GetCurrentTimestamp(), title, subTitle)
}
