/*
 * Saves the user terms carried by a data-download broadcast, but only when the payload's source is
 * the service. It takes the home data from the broadcaster's own payload and passes its terms to
 * the helper, which stores them as JSON and replaces the cached list.
 */
package com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.observers

import com.nortatra.uwanjani.broadcasters.ActionDataLoader
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.UserTerm
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.UserTermsHelper
import com.nortatra.uwanjaniE.structures.json.HomeData
import java.util.Observable

class UserTermsDownloadObserver: SabianObserver() {

    override fun getID(): String {
        return "ENT_USER_TERMS_DOWNLOAD"
    }

    private var payload: ActionDataLoader.Payload<HomeData>?  = null

    override fun update(o: Observable?, arg: Any?) {
        val sourcePayload = arg as ActionDataLoader.Payload<*>
        // don't proceed when the call has not been made by the service
        if (sourcePayload.sourceContext != "service")
            return

        payload = (o as ActionDataLoader).payload as ActionDataLoader.Payload<HomeData>

        val context = this.payload!!.context
        UserTermsHelper.init(context)
        val homeData = this.payload?.data
        // If there is no data or no terms, an empty list is still stored and replaces the saved
        // terms.
        val terms = ArrayList<UserTerm>()
        homeData?.terms?.let {
            terms.addAll(it)
        }
        UserTermsHelper.storeTerms(terms)
    }
}
