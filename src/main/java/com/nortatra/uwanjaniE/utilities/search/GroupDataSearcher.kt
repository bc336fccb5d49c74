/*
 * Builds the text fields that the base linear searcher gets for each record in a mixed list of
 * factories, warehouses, sales people and vendors. The runtime type of each record decides which
 * of its fields go into the array, and values that are absent stay as null entries rather than
 * being dropped.
 */
package com.nortatra.uwanjaniE.utilities.search

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

class GroupDataSearcher(listener: OnLinearDataSearchListener) : SabianLinearDataSearcher<SabianBase>(
    SabianBase::class.java, listener
) {

    /**
     * Null-safe calls put a null in place of a missing user, region or route, so the array length
     * depends only on the type: four for a factory or warehouse, six for a sales person, five for
     * a vendor.
     */
    override fun getSearchCriteria(content: SabianBase): Array<String?> {
        val properties = ArrayList<String?>()

        // There is no else branch, so any other SabianBase subtype gives an empty array.
        when (content) {
            is Factory -> {
                properties.add(content.getName())
                properties.add(content.user?.getNames())
                properties.add(content.region?.name)
                properties.add(content.user?.getPhone())
            }
            is WareHouse -> {
                properties.add(content.getName())
                properties.add(content.user?.getNames())
                properties.add(content.region?.name)
                properties.add(content.user?.getPhone())
            }
            is SalesPerson -> {
                properties.add(content.getNames())
                properties.add(content.getPhone())
                properties.add(content.email)
                properties.add(content.idnumber)
                properties.add(content.getCurrentRoute()?.name)
                properties.add(content.getCurrentRoute()?.parent?.name)
            }
            is Vendor -> {
                properties.add(content.getName())
                properties.add(content.contacts)
                properties.add(content.contactPerson)
                properties.add(content.region?.name)
                properties.add(content.region?.parent?.name)
            }
        }

        return properties.toTypedArray()
    }
}
