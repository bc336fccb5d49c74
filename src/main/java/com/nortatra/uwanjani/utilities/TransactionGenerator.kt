/*
 * Produces a random transaction ID once per instance and keeps it until reset. The current user is
 * read at construction, so the user ID is fixed for the instance's life. Call generateID or
 * refresh before getGeneratedID, or it returns null.
 */
package com.nortatra.uwanjani.utilities

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.structures.SabianUser
import org.apache.commons.lang3.RandomStringUtils

class TransactionGenerator(context: Context)
{
    companion object {
        const val ONLINE_PARAMETER_KEY = "TransactionID"
    }

    private var transactionID : String? = null
    private var currentUser : SabianUser? = null
    private var context : Context? = null

    init {
        this.context = context
        NortatraHelper.init(context)
        // If nobody is logged in, currentUser stays null and the ID's prefix segment is empty.
        if(NortatraHelper.isUserLoggedIn())
            currentUser = NortatraHelper.getCurrentUser()
    }

    fun generateID() {
        // Repeat calls keep the first ID; refresh is the way to get a new one.
        if(transactionID != null)
            return

        transactionID = RandomStringUtils.randomAlphanumeric(10)

        transactionID = "${currentUser?.UserID ?: ""}-${SabianUtilities.GetCurrentTimestamp()}-$transactionID"

        // The result has the same length as the composed string, with each character drawn at
        // random, repeats allowed, from that string's characters. For example, user "7", a
        // 4-character timestamp and 10 random characters give 17 characters, which may include
        // '-'.
        transactionID = RandomStringUtils.random(transactionID?.length!!, transactionID)
    }

    fun getGeneratedID() : String?
    {
        return transactionID
    }

    fun reset()
    {
        transactionID = null
    }

    fun refresh()
    {
        reset()
        generateID()
    }
}
