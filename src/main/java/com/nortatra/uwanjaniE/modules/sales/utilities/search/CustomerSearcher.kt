/*
 * Adds nothing of its own; it hands the listener to OutletSearcher, so customer searches behave
 * like outlet searches.
 */
package com.nortatra.uwanjaniE.modules.sales.utilities.search

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.utilities.search.OutletSearcher

class CustomerSearcher (onSearchListener: OnLinearDataSearchListener):
    OutletSearcher(onSearchListener) {

}
