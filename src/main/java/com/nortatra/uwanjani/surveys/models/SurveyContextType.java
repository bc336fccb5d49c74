package com.nortatra.uwanjani.surveys.models;

/**
 * What a survey is about; getName is the value stored in a survey's and an audit's context.
 */
public enum SurveyContextType {
    MARKET_INFORMATION("MarketInformation", "Market Information"),
    OUTLET_MARKET_INFORMATION("OutletMarketInformation", "Outlet Market Information"),
    COMPETITOR_ACTIVITY("CompetitorActivity", "Competitor Activity"),
    VISIBILITY_AUDIT("VisibilityAudit", "Visibility Audit");

    private final String contextName;
    private final String title;

    SurveyContextType(String contextName, String title) {
        this.contextName = contextName;
        this.title = title;
    }

    public String getName() {
        return contextName;
    }

    /**
     * The wording shown for this context, e.g. as a tab title.
     */
    public String getTitle() {
        return title;
    }
}
