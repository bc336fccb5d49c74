/*
 * Exposes static entry points bound to the NortatraApplication instance: init passes that instance
 * to UserTermsHelper.init, and getGlobalTermFor forwards a value and plural flag to getTermFor.
 */
package com.nortatra.uwanjaniE.helpers

import com.nortatra.uwanjani.operations.NortatraApplication
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.UserTermsHelper
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.getTermFor

class EnterpriseHelper {

    companion object{

        private var isInitialized = false

        @JvmStatic
        fun init(refresh:Boolean = false){
            if (refresh){
                isInitialized = false;
            }
            // This runs on every call, whatever refresh is, and the second argument is always
            // true.
            UserTermsHelper.init(NortatraApplication.getInstance(), true)
            isInitialized = true
        }


        @JvmStatic
        fun getGlobalTermFor(value:String, isPlural:Boolean = false):String{
            return getTermFor(NortatraApplication.getInstance(), value, isPlural)
        }

    }

}
