/*
 * Extends a survey response to describe one captured media item, adding its own ID, location,
 * encoded image or audio data and flags for how the item is stored. The overriding setters only
 * call the parent setter and return this typed as SurveyResponseMedia. That way a chain can mix
 * inherited and media-specific setters without a cast.
 */
package com.nortatra.uwanjani.surveys.models;

public class SurveyResponseMedia extends SurveyResponse {

    public long ID;
    public String latitude;
    public String longitude;
    public String newImageData;
    public String audioData = null;
    /**
     * Stored as 0 or 1 rather than as a boolean; setIsAudio and isAudio convert between the two.
     * Any value other than 1 reads as not audio.
     */
    public int isAudio = 0;
    public boolean isCoordinator = false;
    public boolean mustBeUrl = false;
    /**
     * Starts as an empty string rather than null.
     */
    public String urlStorageFolder = "";
    public boolean isEncoded;
    /**
     * Defaults to true, so a media item belongs to the main question unless setMainQuestion(false)
     * is called.
     */
    public boolean isMainQuestion = true;
    public String category;

    public boolean isEncoded() {
        return isEncoded;
    }

    public SurveyResponseMedia setEncoded(boolean encoded) {
        isEncoded = encoded;
        return this;
    }

    public SurveyResponseMedia() {

    }

    public SurveyResponseMedia setID(long ID) {
        this.ID = ID;
        return this;
    }

    /**
     * Has the same effect as the parent setter, with a narrower return type so chaining keeps the
     * media type.
     */
    @Override
    public SurveyResponseMedia setQuestionnaireID(long surveyID) {
        super.setQuestionnaireID(surveyID);
        return this;
    }

    @Override
    public SurveyResponseMedia setControlType(String controlType) {
        super.setControlType(controlType);
        return this;
    }

    @Override
    public SurveyResponseMedia setNumber(int number) {
        super.setNumber(number);
        return this;
    }

    public SurveyResponseMedia setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public SurveyResponseMedia setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public SurveyResponseMedia setImageData(String imageData) {
        this.newImageData = imageData;
        return this;
    }

    public SurveyResponseMedia setAudioData(String audioData) {
        this.audioData = audioData;
        return this;
    }

    @Override
    public SurveyResponseMedia setOnlineRespondentID(String onlineRespondentID) {
        super.setOnlineRespondentID(onlineRespondentID);
        return this;
    }

    @Override
    @Deprecated
    public SurveyResponseMedia setDeviceID(String deviceID) {
        super.setDeviceID(deviceID);
        return this;
    }

    @Override
    public SurveyResponseMedia setCompanyID(String companyID) {
        super.setCompanyID(companyID);
        return this;
    }

    @Override
    public SurveyResponseMedia setUserID(String userID) {
        super.setUserID(userID);
        return this;
    }

    public boolean isAudio() {
        return isAudio == 1;
    }

    public SurveyResponseMedia setIsAudio(boolean isAudio) {
        this.isAudio = isAudio ? 1 : 0;
        return this;
    }

    public SurveyResponseMedia setCoordinator(boolean coordinator) {
        isCoordinator = coordinator;
        return this;
    }

    public SurveyResponseMedia setMustBeUrl(boolean mustBeUrl) {
        this.mustBeUrl = mustBeUrl;
        return this;
    }

    public SurveyResponseMedia setUrlStorageFolder(String urlStorageFolder) {
        this.urlStorageFolder = urlStorageFolder;
        return this;
    }

    @Override
    public SurveyResponseMedia setQuestionID(long questionID) {
        super.setQuestionID(questionID);
        return this;
    }

    public String getCategory() {
        return category;
    }

    public SurveyResponseMedia setCategory(String category) {
        this.category = category;
        return this;
    }

    public boolean isMainQuestion() {
        return isMainQuestion;
    }

    public SurveyResponseMedia setMainQuestion(boolean mainQuestion) {
        isMainQuestion = mainQuestion;
        return this;
    }

    /**
     * The parent copies the title, IDs, control type and number, or does nothing for a null
     * question; this override then returns the media type.
     */
    @Override
    public SurveyResponseMedia setQuestion(SurveyQuestion question){
        super.setQuestion(question);
        return this;
    }
}
