/*
 * Holds one dashboard status line: a title, a route title and name, a drawable id for the route
 * icon, and the date the object was created. ID starts as the current timestamp, and the second
 * constructor can replace it. Equality and hashing use only ID, so two statuses with different
 * text but the same ID count as equal.
 */
package com.nortatra.uwanjani.adapters.home.models

import com.dorbevan.utilities.SabianUtilities
import org.joda.time.LocalDate

/**
 * Used to represent the latest state within the current sessions
 */
class DashboardStatus {
    var ID = SabianUtilities.GetCurrentTimestamp()
    var title = ""
    var routeTitle = ""
    var routeName = ""
    var currentDate: LocalDate = LocalDate.now()
    var routeIcon = 0


    constructor(title: String, routeTitle: String, routeName: String, routeIcon: Int) {
        this.title = title
        this.routeTitle = routeTitle
        this.routeName = routeName
        this.routeIcon = routeIcon
    }

    constructor(
        id: Long,
        title: String,
        routeTitle: String,
        routeName: String,
        routeIcon: Int
    ) : this(title, routeTitle, routeName, routeIcon) {
        // This runs after the delegated constructor and replaces the timestamp that the
        // initializer set.
        this.ID = id
    }

    override fun toString(): String {
        return "DashboardStatus(title='$title', routeTitle='$routeTitle', 'routeName='$routeName', currentDate=$currentDate)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DashboardStatus

        if (ID != other.ID) return false

        return true
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

}
