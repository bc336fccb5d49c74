/*
 * Plugs outlets into the shared linear searcher, which asks getSearchCriteria for six text fields
 * per outlet to match against.
 */
package com.nortatra.uwanjani.utilities.search

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.structures.SabianOutlet

/**
 * Searches outlets by name, location, contact person, phone numbers and email.
 */
open class OutletSearcher(listener: OnLinearDataSearchListener) :
    SabianLinearDataSearcher<SabianOutlet>(SabianOutlet::class.java, listener) {

    /**
     * The array always has these six entries in this order; a field the outlet lacks is passed as
     * null.
     */
    override fun getSearchCriteria(content: SabianOutlet): Array<String?> = arrayOf(
        content.name,
        content.locationName,
        content.contactPerson,
        content.contacts,
        content.alternateContacts,
        content.email
    )
}
