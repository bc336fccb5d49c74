/*
 * Holds one respondent's answers to a questionnaire, with fluent setters that each return this so
 * calls can be chained. The response and media lists can be assigned whole, or grown one item at a
 * time by the add methods, which create the list on first use. mapResponsesFromQuestions rebuilds
 * those lists from the questions list, so setQuestions has to be called before it. The transient
 * fields, questions and extraData, are skipped by Gson, so they stay in memory while extras and
 * the other fields go into the JSON.
 */
package com.nortatra.uwanjani.surveys.models;

import com.google.gson.annotations.SerializedName;
import com.nortatra.uwanjani.structures.SabianBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Structure of a survey respondent, holding the responses and media collected for a questionnaire.
 */
public class SurveyRespondent extends SabianBase {

    public long ID;

    public HashMap<String, String> extras;

    public String name;
    public String QuestionnaireID;
    public ArrayList<SurveyResponse> surveys;
    public ArrayList<SurveyResponseMedia> media;
    /**
     * This is the only source mapResponsesFromQuestions reads. Because it is transient and has no
     * initializer, a deserialized respondent has no questions until setQuestions is called.
     */
    public transient ArrayList<SurveyQuestion> questions;
    public String QuestionnaireName;

    public String date;

    public String deviceID;

    public String UserID;
    public String companyID;
    public String RespondentID;
    public String OnlineRespondentID;
    public String latitude;
    public String longitude;
    /**
     * A local-only key/value store. Unlike extras it holds any Object, and Gson does not serialize
     * it.
     */
    public transient HashMap<String, Object> extraData;

    @SerializedName("OutletID")
    public long outletID;

    /**
     * Defaults to -1, while outletID defaults to 0. Through the SerializedName annotations the
     * JSON keys are RegionID and OutletID.
     */
    @SerializedName("RegionID")
    public long regionID = -1;

    /**
     * Both maps are created here. The add and get methods still check for null because the public
     * fields can be reassigned.
     */
    public SurveyRespondent(){
        extras = new HashMap<>();
        extraData = new HashMap<>();
    }

    public SurveyRespondent setQuestionnaireName(String questionnaireName) {
        QuestionnaireName = questionnaireName;
        return this;
    }

    public SurveyRespondent setQuestions(ArrayList<SurveyQuestion> questions) {
        this.questions = questions;
        return this;
    }

    public SurveyRespondent setName(String name) {
        this.name = name;return this;
    }

    public SurveyRespondent setQuestionnaireID(String questionnaireID) {
        QuestionnaireID = questionnaireID;return this;
    }

    public SurveyRespondent setDate(String date) {
        this.date = date;return this;
    }

    public SurveyRespondent setDeviceID(String deviceID) {
        this.deviceID = deviceID;return this;
    }

    public SurveyRespondent setUserID(String userID) {
        UserID = userID;return this;
    }

    public SurveyRespondent setCompanyID(String companyID) {
        this.companyID = companyID;return this;
    }

    public SurveyRespondent setRespondentID(String respondentID) {
        RespondentID = respondentID;return this;
    }

    public SurveyRespondent setSurveys(ArrayList<SurveyResponse> surveys) {
        this.surveys = surveys;
        return this;
    }

    public SurveyRespondent setMedia(ArrayList<SurveyResponseMedia> media) {
        this.media = media;
        return this;
    }

    /**
     * Creates the list on the first call, so responses can be added without calling setSurveys
     * first.
     */
    public SurveyRespondent addSurveyResponse(SurveyResponse surveyResponse){
        if(surveys == null) surveys = new ArrayList<>();
        surveys.add(surveyResponse);
        return this;
    }

    public SurveyRespondent addMedia(SurveyResponseMedia media){
        if(this.media == null) this.media = new ArrayList<>();
        this.media.add(media);
        return this;
    }

    public SurveyRespondent setOnlineRespondentID(String onlineRespondentID) {
        OnlineRespondentID = onlineRespondentID;return this;
    }

    public SurveyRespondent setLongitude(String longitude) {
        this.longitude = longitude;return this;
    }

    public SurveyRespondent setLatitude(String latitude) {
        this.latitude = latitude;return this;
    }

    public SurveyRespondent addExtra(String key, String val) {
        if(extras == null) extras = new HashMap<>();
        extras.put(key, val);
        return this;
    }

    public SurveyRespondent addExtraData(String key, Object val) {
        if(extraData == null) extraData = new HashMap<>();
        extraData.put(key, val);
        return this;
    }

    public SurveyRespondent setRegionID(long regionID) {
        this.regionID = regionID;return this;
    }

    public SurveyRespondent setOutletID(long outletID) {
        this.outletID = outletID;
        return this;
    }

    /**
     * Returns null both when the map is absent and when the key is missing, so callers cannot tell
     * the two cases apart.
     */
    @Nullable
    public Object getExtraData(String key){
        if(extraData == null) return null;
        return extraData.get(key);
    }

    @Nullable
    public String getExtra(String key){
        if(extras == null) return null;
        return extras.get(key);
    }

    /**
     * Replaces surveys with a fresh list on every call; media is replaced only when mapMedia is
     * true and is otherwise kept as it was. Questions with a null response are skipped. Example:
     * three questions, two with a response, and one of those carrying two media items, give two
     * entries in surveys and two in media.
     */
    public void mapResponsesFromQuestions(boolean mapMedia) {
        surveys = new ArrayList<>();
        if(mapMedia) media = new ArrayList<>();
        if(questions != null){
            for (SurveyQuestion question : questions){
                if(question.response != null){
                    surveys.add(question.response);
                    if(mapMedia && question.response.media != null) {
                        // The response holds media as an array, so it is wrapped in a list before
                        // being appended.
                        ArrayList<SurveyResponseMedia> mediaArray = new ArrayList<>(Arrays.asList(question.response.media));
                        media.addAll(mediaArray);
                    }
                }
            }
        }
    }
}
