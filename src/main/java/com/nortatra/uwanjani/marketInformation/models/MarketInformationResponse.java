/*
 * Holds one answer to a question as public string fields for the answer text, respondent,
 * questionnaire, user, device and company IDs, and attached media IDs. Fluent setters return this
 * so calls chain.
 */
package com.nortatra.uwanjani.marketInformation.models;

public class MarketInformationResponse {
    /**
     * setMediaIDS stores the caller's array itself, not a copy.
     */
    public Integer[] mediaIDS;
    public String answer;
    public String subAnswer; //additional answer
    public String controlType;
    /**
     * A String here, unlike the long QuestionID in MarketInformationQuestion.
     */
    public String QuestionID;
    public String respondent;
    public String date;
    public String offline;
    public String OnlineRespondentID;
    public String RespondentID;
    public String companyID;
    public String last;
    public String UserID;
    public String QuestionnaireID;
    public String deviceID;
    public String otherAnswer;
    /**
     * Has no setter and is assigned directly.
     */
    public String extraData;

    /**
     * Leaves every field null.
     */
    public MarketInformationResponse(){

    }
    /**
     * Sets only answer; every other field stays null.
     */
    public MarketInformationResponse(String answer){
        this.answer = answer;
    }
    public MarketInformationResponse setRespondentID(String respondentID) {
        this.RespondentID = respondentID;
        return this;
    }

    public MarketInformationResponse setAnswer(String answer) {
        this.answer = answer;
        return this;
    }

    public MarketInformationResponse setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
        return this;
    }

    public MarketInformationResponse setControlType(String controlType) {
        this.controlType = controlType;
        return this;
    }

    public MarketInformationResponse setQuestionID(String questionID) {
        QuestionID = questionID;
        return this;
    }

    public MarketInformationResponse setRespondent(String respondent) {
        this.respondent = respondent;
        return this;
    }

    public MarketInformationResponse setDate(String date) {
        this.date = date;
        return this;
    }

    public MarketInformationResponse setOffline(String offline) {
        this.offline = offline;
        return this;
    }

    public MarketInformationResponse setOnlineRespondentID(String onlineRespondentID) {
        OnlineRespondentID = onlineRespondentID;
        return this;
    }

    public MarketInformationResponse setCompanyID(String companyID) {
        this.companyID = companyID;
        return this;
    }

    public MarketInformationResponse setLast(String last) {
        this.last = last;
        return this;
    }

    public MarketInformationResponse setUserID(String userID) {
        UserID = userID;
        return this;
    }

    public MarketInformationResponse setQuestionnaireID(String questionnaireID) {
        QuestionnaireID = questionnaireID;
        return this;
    }

    public MarketInformationResponse setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public MarketInformationResponse setOtherAnswer(String otherAnswer) {
        this.otherAnswer = otherAnswer;
        return this;
    }
    public MarketInformationResponse setMediaIDS(Integer[] mediaIDS) {
        this.mediaIDS = mediaIDS;
        return this;
    }
}
