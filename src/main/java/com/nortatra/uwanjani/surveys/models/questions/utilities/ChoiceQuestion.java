/*
 * Contract for questions that accept a list of choice strings along with their question.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities;

import com.nortatra.uwanjani.surveys.models.SurveyQuestion;

import java.util.ArrayList;

public interface ChoiceQuestion {


    void setChoices(ArrayList<String> choices,SurveyQuestion question);

}
