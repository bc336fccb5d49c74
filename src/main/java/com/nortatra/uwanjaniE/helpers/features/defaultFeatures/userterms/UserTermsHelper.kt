package com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjani.operations.NortatraApplication
import java.util.Vector

class UserTermsHelper {
    companion object {
        private const val TERMS_OPTIONS_KEY = "ENT_USER_TERMS"
        /**
         * Null means not loaded yet. An empty Vector means loaded but nothing usable was found.
         */
        private var terms: Vector<UserTerm>? = null

        /**
         * initialize the user terms helper
         * @refresh optional, forces the helper to do a fresh init, even if terms exist already
         */
        @JvmStatic
        fun init(c: Context, refresh: Boolean = false) {
            // init Options to get the available terms from persistence
            NortatraOptions.init(c)
            if (refresh) {
                terms = null
            }
            // Once terms are loaded, later calls do nothing unless refresh is set.
            if (terms != null)
                return
            retrieveTerms()
        }

        /**
         * function to retrieve all terms from persistence
         */
        private fun retrieveTerms() {
            // Set to empty before reading, so a missing key or a parse failure still counts as
            // loaded and init will not retry.
            terms = Vector()
            // retrieve locally
            val termsString = NortatraOptions.getOption(TERMS_OPTIONS_KEY)
            if (termsString == null) {
                SabianUtilities.WriteLog("No terms found locally")
                return
            }
            try {
                val aTerms = SabianUtilities.GetStandardGson().fromJson(termsString, Array<UserTerm>::class.java)
                val tempTerms = aTerms.toList()

                terms?.addAll(tempTerms)
                SabianUtilities.WriteLog("Retrieved ${terms?.size} user terms")
            } catch(e: Exception) {
                // Replaces the cache with an empty Vector, so a failed parse leaves no terms.
                terms = Vector()
                SabianUtilities.WriteLog("Could not retrieve terms ${e.message}")
            }
        }

        /**
         * Store the terms in persistence
         * @terms list of retrieved terms
         * @updateIfFound forces to update the locally stored terms if any are found
         */
        @JvmStatic
        fun storeTerms(terms: ArrayList<UserTerm>, updateIfFound: Boolean = true): Boolean {
            try {
                val termVector = Vector(terms)
                // init the options class
                NortatraOptions.init(NortatraApplication.getInstance())
                // store in persistence
                val jsonString = SabianUtilities.GetStandardGson().toJson(terms)
                // The cache below is replaced even when addOption returns false. Only an exception
                // keeps the previous terms.
                val success = NortatraOptions.addOption(TERMS_OPTIONS_KEY, jsonString, updateIfFound)
                SabianUtilities.WriteLog("Stored user terms as $jsonString")
                // attach to the variable
                this.terms = termVector
                return success
            } catch(e: Exception) {
                SabianUtilities.WriteLog("Could not store user terms ${e.message}")
            }
            return false
        }

        @JvmStatic
        fun getTerms(): List<UserTerm>? = terms

        /**
         * function to retrieve the user term programmatically
         */
        @JvmStatic
        fun getTermFor(term: String, plural: Boolean, default: String? = null): String {
            return try {
                val retrievedTerm = getTermObject(term)
                // Fallback order is the term's plural or preferred name, then default, then the
                // key itself. For example, an unknown "team" with no default gives "Team".
                val termToReturn = (if (plural)
                    retrievedTerm?.plural
                else
                    retrievedTerm?.preferredName) ?: default ?: term

                // capitalize the string
                termToReturn.capitalize()
            }
            catch(e: Exception) {
                SabianUtilities.WriteLog("Could not get term ${e.message}")
                e.printStackTrace()
                // Returned as given, without capitalizing.
                term
            }
        }

        /**
         * function to retrieve the entire term object
         */
        @JvmStatic
        fun getTermObject(term: String): UserTerm? {
            // The first term whose defaultName matches wins. Before init this is null, so the
            // method returns null.
            terms?.forEach {
                if (it.defaultName == term) {
                    return it
                }
            }

            return null
        }
    }
}

/**
 * initializes the helper with the given context and retrieves the user term
 */
fun getTermFor(context: Context, term: String, isPlural: Boolean = false, default: String? = null): String {
    // Loads from persistence only on the first call. Later calls reuse the cache.
    UserTermsHelper.init(context)
    return UserTermsHelper.getTermFor(term, isPlural, default)
}
