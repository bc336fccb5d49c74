/*
 * Holds one media item attached to a response: image or audio data as strings, latitude and
 * longitude, and the IDs of the questionnaire, device, company, user and online respondent. Fluent
 * setters return this so calls chain.
 */
package com.nortatra.uwanjani.marketInformation.models;

public class MarketInformationResponseMedia {
    public String questionnaireID;
    /**
     * No method here reads or writes this field; getImageData and setImageData use newImageData.
     */
    public String imageData;
    /**
     * Stays null unless setAudioData is called.
     */
    public String audioData = null;
    public String latitude;
    public String longitude;
    public String DeviceID;
    public String companyID;
    public String UserID;
    public String OnlineRespondentID;
    public String newImageData;
    /**
     * 1 means audio and 0 otherwise; setIsAudio turns a boolean into this int.
     */
    public int isAudio = 0;
    public boolean isCordinator = false;


    public MarketInformationResponseMedia setQuestionnaireID(String quizID) {
        this.questionnaireID = quizID;
        return this;
    }

    public MarketInformationResponseMedia setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public MarketInformationResponseMedia setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * Returns newImageData, not the imageData field.
     */
    public String getImageData() {
        return newImageData;
    }

    /**
     * Writes newImageData and leaves imageData unchanged.
     */
    public MarketInformationResponseMedia setImageData(String imageData) {
        this.newImageData = imageData;
        return this;
    }
    public MarketInformationResponseMedia setAudioData(String audioData) {
        this.audioData = audioData;
        return this;
    }

    public MarketInformationResponseMedia setOnlineRespondentID(String onlineRespondentID) {
        OnlineRespondentID = onlineRespondentID;
        return this;
    }

    public MarketInformationResponseMedia setDeviceID(String deviceID) {
        DeviceID = deviceID;
        return this;
    }

    public MarketInformationResponseMedia setCompanyID(String companyID) {
        this.companyID = companyID;
        return this;
    }

    public MarketInformationResponseMedia setUserID(String userID) {
        UserID = userID;
        return this;
    }

    public MarketInformationResponseMedia setIsAudio(boolean isAudio) {
        this.isAudio = isAudio ? 1 : 0;
        return this;
    }

    public MarketInformationResponseMedia setCordinator(boolean cordinator) {
        isCordinator = cordinator;
        return this;
    }

}
