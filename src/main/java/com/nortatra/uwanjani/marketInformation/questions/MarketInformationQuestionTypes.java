/*
 * Keeps one prototype instance of each question class, keyed by the type name used in question
 * data, for later lookup.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import java.util.HashMap;

public class MarketInformationQuestionTypes {
    private static HashMap<String, MarketInformationBaseQuestion> questions = null;
    /**
     * Builds the map only once; it must run before getControlType is called, or the map is still
     * null.
     */
    public static void init(){
        if(questions != null) return;
        questions = new HashMap<>();
        questions.put("Date", new MarketInformationDateQuestion());
        questions.put("DropDown", new MarketInformationDropDownQuestion());
        questions.put("CheckBox", new MarketInformationCheckboxQuestion());
        questions.put("Photo", new MarketInformationPhotoQuestion());
        questions.put("Numeric", new MarketInformationNumericQuestion());
        questions.put("ProductCompetitor", new MarketInfromationCompetitorQuestion());
        questions.put("ProductSpinner", new MarketInformationSpinnerQuestion());
        questions.put("ProductTextArea", new MarketInformationTextAreaQuestion());
        questions.put("ProductTextBox", new MarketInformationTextBoxQuestion());
        questions.put("ProductSpinnerLoader", new MarketInformationSpinnerLoaderQuestion());
        questions.put("ReportContextQuestion", new MarketInformationReportContextQuestion());
    }

    /**
     * An unknown name throws IllegalArgumentException instead of returning null. The same instance
     * comes back on every call, so callers share it.
     */
    public static MarketInformationBaseQuestion getControlType(String type){
        if(questions.get(type) == null)
            throw new IllegalArgumentException("No control type matches " + type);
        return questions.get(type);
    }
}
