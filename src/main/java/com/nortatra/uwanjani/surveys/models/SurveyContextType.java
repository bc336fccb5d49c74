package com.nortatra.uwanjani.surveys.models;

/**
 * What a survey is about; getName (the same as name()) is the value stored in a survey's and an
 * audit's context.
 */
public enum SurveyContextType {
    MARKET_INFORMATION("Market Information"),
    OUTLET_MARKET_INFORMATION("Outlet Market Information"),
    COMPETITOR_ACTIVITY("Competitor Activity"),
    VISIBILITY_AUDIT("Visibility Audit");

    private final String title;

    SurveyContextType(String title) {
        this.title = title;
    }

    public String getName() {
        return name();
    }

    /**
     * The wording shown for this context, e.g. as a tab title.
     */
    public String getTitle() {
        return title;
    }
}
