/*
 * Represents one answer to one survey question, together with the question, questionnaire and
 * respondent identifiers it belongs to and any media captured for it. Fields are filled through
 * fluent setters, or in one step by setQuestion, which copies the title, IDs, control type and
 * number from a question. The controlType string drives classification: isMedia and
 * isSubOrLoopQuestion test it against lists in SurveyConfig, while isLoopQuestion and
 * isSubQuestion compare it with fixed names. Both title setters keep title and questionTitle
 * equal. The linked survey is transient, so it never reaches the serialized form.
 */
package com.nortatra.uwanjani.surveys.models;

import com.google.gson.annotations.SerializedName;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.surveys.helpers.SurveyConfig;

public class SurveyResponse{
    public long QuestionID;
    public String controlType;
    public String answer;
    public String subAnswer;

    public String extraData;
    public String otherAnswer;
    public String respondent;
    public String date;
    public String offline;
    public String OnlineRespondentID;
    public String companyID;
    public String last;
    public String UserID;
    public long QuestionnaireID;
    public long RespondentID;
    /**
     * Media referenced by ID, held apart from the media objects in the media array. hasMediaIDs
     * and hasMedia check the two separately.
     */
    public Integer[] mediaIDS;
    public boolean isRespondent = false;
    public boolean isUnique = false;
    public boolean isFromSubQuestion = false;
    /**
     * Left null until media is set. hasMedia and getMediaCount treat null and an empty array the
     * same way.
     */
    public SurveyResponseMedia[] media = null;
    public String title;

    @Deprecated
    public String deviceID;
    public int number;
    /**
     * Kept only in memory. setSurvey also copies the survey's ID into QuestionnaireID.
     */
    private transient Survey survey = null;
    public boolean isSkipped = false;
    public boolean isFromLoopQuestion = false;

    /**
     * Serialized under the key QuestionTitle, and title holds the same value.
     */
    @SerializedName("QuestionTitle")
    public String questionTitle;
    public long parentQuestionID;

    public SurveyResponse(){

    }

    public boolean hasMedia(){
        return media != null && media.length > 0;
    }

    public boolean hasMediaIDs(){
        return mediaIDS != null && mediaIDS.length > 0;
    }

    /**
     * Returns 0 for a null or empty array instead of throwing, so it can be called before any
     * media is attached.
     */
    public int getMediaCount(){
        if(!hasMedia()) return 0;
        return media.length;
    }

    public SurveyResponse setRespondentID(long respondentID) {
        RespondentID = respondentID;
        return this;
    }

    public SurveyResponse setAnswer(String answer) {
        this.answer = answer;
        return this;
    }

    public SurveyResponse setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
        return this;
    }

    public SurveyResponse setControlType(String controlType) {
        this.controlType = controlType;
        return this;
    }

    public SurveyResponse setQuestionID(long questionID) {
        QuestionID = questionID;
        return this;
    }

    public SurveyResponse setRespondent(String respondent) {
        this.respondent = respondent;
        return this;
    }

    public SurveyResponse setDate(String date) {
        this.date = date;
        return this;
    }

    public SurveyResponse setOffline(String offline) {
        this.offline = offline;
        return this;
    }

    public SurveyResponse setOnlineRespondentID(String onlineRespondentID) {
        OnlineRespondentID = onlineRespondentID;
        return this;
    }

    public SurveyResponse setCompanyID(String companyID) {
        this.companyID = companyID;
        return this;
    }

    public SurveyResponse setLast(String last) {
        this.last = last;
        return this;
    }

    public SurveyResponse setUserID(String userID) {
        UserID = userID;
        return this;
    }

    public SurveyResponse setQuestionnaireID(long questionnaireID) {
        QuestionnaireID = questionnaireID;
        return this;
    }

    @Deprecated
    public SurveyResponse setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public SurveyResponse setOtherAnswer(String otherAnswer) {
        this.otherAnswer = otherAnswer;
        return this;
    }

    public SurveyResponse setMediaIDS(Integer[] mediaIDS) {
        this.mediaIDS = mediaIDS;
        return this;
    }

    /**
     * Writes both title fields so either one can be read; setTitle does the same.
     */
    public SurveyResponse setQuestionTitle(String questionTitle){
        this.questionTitle = questionTitle;
        this.title = questionTitle;
        return this;
    }

    public SurveyResponse setIsRespondent(boolean isRespondent) {
        this.isRespondent = isRespondent;
        return this;
    }

    public SurveyResponse setIsUnique(boolean isUnique) {
        this.isUnique = isUnique;
        return this;
    }

    public SurveyResponse setSkipped(boolean skipped) {
        isSkipped = skipped;
        return this;
    }

    public SurveyResponse setTitle(String title) {
        this.title = title;
        this.questionTitle = title;
        return this;
    }

    public Survey getSurvey() {
        return survey;
    }

    /**
     * A null survey clears the link but leaves QuestionnaireID as it was.
     */
    public SurveyResponse setSurvey(Survey survey) {
        this.survey = survey;
        if(survey != null){
            setQuestionnaireID(survey.ID);
        }
        return this;
    }

    public SurveyResponse setMedia(SurveyResponseMedia[] media) {
        this.media = media;
        return this;
    }

    /**
     * The match is exact and case-sensitive, so a control type that differs only in case returns
     * false. An empty control type returns false without scanning the list.
     */
    public boolean isMedia(){
        if(SabianUtilities.IsStringEmpty(controlType)) return false;
        for(String controlName : SurveyConfig.MEDIA_CONTROL_TYPES){
            if(controlName.equals(controlType)) return true;
        }
        return false;
    }

    public boolean isSubOrLoopQuestion(){
        if(SabianUtilities.IsStringEmpty(controlType)) return false;
        for(String controlName : SurveyConfig.SUB_QUESTION_CONTROL_TYPES){
            if(controlName.equals(controlType)) return true;
        }
        return false;
    }

    /**
     * Compares with the fixed name LoopQuestion rather than reading the SurveyConfig list that
     * isSubOrLoopQuestion uses.
     */
    public boolean isLoopQuestion(){
        return !SabianUtilities.IsStringEmpty(controlType) && controlType.equals("LoopQuestion");
    }

    public boolean isSubQuestion(){
        return !SabianUtilities.IsStringEmpty(controlType) && controlType.equals("SubQuestion");
    }

    /**
     * Empty means whatever SabianUtilities.IsStringEmpty treats as empty for the answer text;
     * subAnswer and extraData have their own checks below.
     */
    public boolean isEmpty(){
        return SabianUtilities.IsStringEmpty(answer);
    }

    public boolean isSubAnswerEmpty(){
        return SabianUtilities.IsStringEmpty(subAnswer);
    }

    public boolean isExtraAnswerEmpty(){
        return SabianUtilities.IsStringEmpty(extraData);
    }

    /**
     * Does nothing when the question is null and leaves every field unchanged. Otherwise the
     * response takes over the question's title, IDs, control type and number.
     */
    public SurveyResponse setQuestion(SurveyQuestion question){
        if(question != null) {
            setTitle(question.title);
            setQuestionTitle(question.title);
            setQuestionnaireID(question.QuestionnaireID);
            setQuestionID(question.QuestionID);
            setControlType(question.ControlType);
            setNumber(question.number);
        }
        return this;
    }

    public int getNumber() {
        return number;
    }

    public SurveyResponse setNumber(int number) {
        this.number = number;
        return this;
    }

    @Override
    public String toString() {
        // Returns the answer text, or the fixed text Null Answer when no answer is set, so the
        // result is never null.
        return answer == null ? "Null Answer" : answer;
    }
}
