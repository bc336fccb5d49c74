package com.nortatra.uwanjani.surveys.models;

/**
 * What a survey is about; getName is the value stored in a survey's and an audit's context.
 */
public enum SurveyContextType {
    MARKET_INFORMATION("MarketInformation"),
    OUTLET_MARKET_INFORMATION("OutletMarketInformation"),
    COMPETITOR_ACTIVITY("CompetitorActivity"),
    VISIBILITY_AUDIT("VisibilityAudit");

    private final String contextName;

    SurveyContextType(String contextName) {
        this.contextName = contextName;
    }

    public String getName() {
        return contextName;
    }
}
