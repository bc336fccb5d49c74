/*
 * Pairs an inflated Android View with the question object behind it, so code can keep the two
 * together.
 */
package com.nortatra.uwanjani.marketInformation.models;

import android.view.View;

import com.nortatra.uwanjani.marketInformation.questions.MarketInformationBaseQuestion;

public class MarketInformationQuestionView {
    public View view;
    public MarketInformationBaseQuestion question;

    public MarketInformationQuestionView(View view, MarketInformationBaseQuestion question){
        this.view = view;
        this.question = question;
    }
}
