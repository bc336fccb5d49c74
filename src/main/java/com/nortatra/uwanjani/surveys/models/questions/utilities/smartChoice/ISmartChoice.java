/*
 * Contract for behaviours that update related questions from a smart choice question's state.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities.smartChoice;

import com.nortatra.uwanjani.surveys.models.questions.utilities.SmartChoiceQuestion;

public interface ISmartChoice {
    void apply(SmartChoiceQuestion smartQuestion);
}
