/*
 * Gson-mapped filter naming a child question, by ID and text, whose choices depend on the listed
 * conditions.
 */
package com.nortatra.uwanjani.surveys.models.utilities;

import com.google.gson.annotations.SerializedName;

public class SurveyFilter {
    @SerializedName("ChildQuestionID")
    public long childQuestionID;
    @SerializedName("ChildQuestion")
    public String childQuestion;
    @SerializedName("ChildConditions")
    public SurveyFilterCondition[] conditions;
}
