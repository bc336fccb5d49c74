/*
 * Gson-mapped skip rule: the triggering answer, a one-based range or single target, section
 * bounds, and a flag for shifting when a respondent is counted.
 */
package com.nortatra.uwanjani.surveys.models.utilities;

import com.google.gson.annotations.SerializedName;

public class SurveySkipRuleCondition {

    @SerializedName("Answer")
    public String answer;
    @SerializedName("IsRange")
    public boolean isRange;
    @SerializedName("SkipFrom")
    public int skipFrom;
    @SerializedName("SkipTo")
    public int skipTo;

    @SerializedName("SkipSections")
    public boolean shouldSkipSections;
    @SerializedName("SectionFrom")
    public String sectionFrom;

    @SerializedName("SectionTo")
    public String sectionTo;

    /**
     * Stays true when the JSON lacks this key, since Gson fills the object through its no-arg
     * constructor.
     */
    @SerializedName("ConsiderIfHasRespondent")
    public boolean considerIfHasRespondent = true;

}
