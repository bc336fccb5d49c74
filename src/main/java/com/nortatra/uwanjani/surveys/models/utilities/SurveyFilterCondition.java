/*
 * Gson-mapped pairing of one parent answer with the child answers offered when that answer is
 * given.
 */
package com.nortatra.uwanjani.surveys.models.utilities;

import com.google.gson.annotations.SerializedName;

public class SurveyFilterCondition {
    @SerializedName("ParentAnswerID")
    public long parentAnswerID;
    @SerializedName("ParentAnswer")
    public String parentAnswer;
    @SerializedName("Children")
    public SurveyAnswer[] childAnswers;
}
