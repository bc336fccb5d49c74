/*
 * Holds a survey, its questions and an offline flag, overriding equality and hashing so the
 * questions array is compared by content.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.structures

import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion

data class SurveySelectPayload(
    var survey: Survey? = null,
    var questions: Array<SurveyQuestion> = emptyArray(),
    var isOffline: Boolean = false
) {

    // Questions are compared by content, not by array identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check rejects subclasses, which keeps
        // equals symmetric.
        if (javaClass != other?.javaClass) return false

        other as SurveySelectPayload

        if (survey != other.survey) return false
        if (!questions.contentEquals(other.questions)) return false
        return isOffline == other.isOffline
    }

    override fun hashCode(): Int {
        var result = survey?.hashCode() ?: 0
        // contentHashCode matches contentEquals in equals; the default array hash would give equal
        // payloads different hashes.
        result = 31 * result + questions.contentHashCode()
        result = 31 * result + isOffline.hashCode()
        return result
    }
}
