/*
 * Base for choice questions whose choices pass through a fixed chain of rule objects. The
 * activity-and-question constructor builds that chain, and applyRules hands this question to each
 * rule in list order so the rule can adjust it. currentPosition starts at -1 and getSmartPosition
 * exposes it to callers.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities;

import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.smartChoice.FilterSmartChoice;
import com.nortatra.uwanjani.surveys.models.questions.utilities.smartChoice.ISmartChoice;
import com.nortatra.uwanjani.surveys.models.questions.utilities.smartChoice.SkipRuleSmartChoice;

import java.util.ArrayList;

/**
 * Choice question that applies skip and filter rules to its choices.
 */
public abstract class SmartChoiceQuestion extends BaseQuestion implements ChoiceQuestion {

    protected int currentPosition;
    private ArrayList<ISmartChoice> smartChoices;

    public SmartChoiceQuestion() {
        currentPosition=-1;
    }

    public SmartChoiceQuestion(SabianActivity activity, SurveyQuestion question) {
        super(activity, question);
        currentPosition=-1;
        smartChoices = new ArrayList<>();
        // List order is apply order, so the skip rule always runs before the filter rule.
        smartChoices.add(new SkipRuleSmartChoice());
        smartChoices.add(new FilterSmartChoice());
    }

    /**
     * Each rule receives this question itself, so later rules see any changes earlier ones made.
     */
    protected void applyRules() {
        for (ISmartChoice iSmartChoice : this.smartChoices) {
            iSmartChoice.apply(this);
        }
    }

    public int getSmartPosition() {
        return currentPosition;
    }
}
