package com.nortatra.uwanjani.surveys.views

import android.widget.LinearLayout
import android.widget.ScrollView
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.surveys.models.Survey

/**
 * A view that shows a survey's questions: what QuestionViewHandler draws them into and for whom.
 */
interface ISurveyView {
    val scrollView: ScrollView

    fun getParentActivity(): SabianActivity

    fun getQuestionContainer(): LinearLayout

    fun getSurvey(): Survey

    fun getOutletID(): Long

    fun getUser(): SabianUser?
}
