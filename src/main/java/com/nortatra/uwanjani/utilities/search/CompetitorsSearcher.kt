/*
 * Plugs product competitors into the shared linear searcher, which asks getSearchCriteria for the
 * text to match for each competitor.
 */
package com.nortatra.uwanjani.utilities.search

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor

/**
 * Searches product competitors by name.
 */
class CompetitorsSearcher(listener: OnLinearDataSearchListener) :
    SabianLinearDataSearcher<SabianProductCompetitor>(SabianProductCompetitor::class.java, listener) {

    /**
     * Only the name is offered, so a competitor with no name gives a one-entry array holding null.
     */
    override fun getSearchCriteria(content: SabianProductCompetitor): Array<String?> = arrayOf(content.name)
}
