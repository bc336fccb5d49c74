/*
 * Gson-mapped answer option holding its own ID and text alongside a parent ID and parent answer.
 */
package com.nortatra.uwanjani.surveys.models.utilities;

import com.google.gson.annotations.SerializedName;

public class SurveyAnswer {
    @SerializedName("ParentID")
    public long parentID;
    @SerializedName("ParentAnswer")
    public String parentAnswer;
    @SerializedName("AnswerID")
    public long answerID;
    @SerializedName("Answer")
    public String answer;
}
