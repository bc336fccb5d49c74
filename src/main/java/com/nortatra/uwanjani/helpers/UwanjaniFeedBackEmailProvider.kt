/*
 * Builds the list of feedback addresses: the current user's company address comes first when the
 * company reports it valid, followed by addresses from app settings or the built-in defaults. A
 * null constructor user or settings is looked up again through NortatraHelper or UwanjaniSettings
 * on every call.
 */
package com.nortatra.uwanjani.helpers

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.structures.SabianUser

class UwanjaniFeedBackEmailProvider(private val context: Context, private var user: SabianUser?, private var settings: SabianAppSettings? = null) {

    private fun currentUser() : SabianUser? {
        return user ?: NortatraHelper.getCurrentUser(context)
    }

    private fun currentSettings() : SabianAppSettings {
        return settings ?: UwanjaniSettings.getSettings(context, false)
    }

    fun getFeedBackEmails(onlyShowValid: Boolean = true): List<String> {

        val emails = mutableListOf<String>()
        val currentUser = currentUser()
        if (currentUser != null) {
            val company = currentUser.company
            if (company != null && company.hasValidEmailAddress()) {
                emails.add(company.email)
            }
        }
        // Settings e-mails are added when they must always accompany the company's, or as a fallback when there are none
        val general = currentSettings().general
        // With a valid company address and the flag set but no settings list, nothing is added
        // here.
        if ((general?.feedBackEmails != null && general.alwaysAttachFeedBackEmailsToCompanyEmails) || emails.isEmpty()) {
            val emailsInSettings = general?.feedBackEmails
            // If settings give no list, the built-in NortatraConfig.FEEDBACK_EMAILS are used instead.
            emails.addAll((emailsInSettings ?: NortatraConfig.FEEDBACK_EMAILS).toList())
        }
        // distinct keeps first occurrences, so the company address stays first; the validator runs
        // afterwards and can leave the list empty.
        var result = emails.distinct()
        if (onlyShowValid) {
            result = result.filter {  SabianUtilities.getEmailValidator().validate(it) }
        }
        return result
    }
}
