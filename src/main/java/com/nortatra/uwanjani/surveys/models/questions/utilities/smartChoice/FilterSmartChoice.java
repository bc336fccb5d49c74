/*
 * Narrows each child question's choices to match the parent question's current answer. For every
 * filter on the parent, it looks up the child in the smart question's list by ID. If the child is
 * a ChoiceQuestion, its choices are replaced with the child answers of each condition whose parent
 * answer matches. An empty parent answer, or no matching condition, leaves the child with a single
 * empty choice rather than an empty list.
 */
package com.nortatra.uwanjani.surveys.models.questions.utilities.smartChoice;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;
import com.nortatra.uwanjani.surveys.models.questions.EmptyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.ChoiceQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.SmartChoiceQuestion;
import com.nortatra.uwanjani.surveys.models.utilities.SurveyAnswer;
import com.nortatra.uwanjani.surveys.models.utilities.SurveyFilter;
import com.nortatra.uwanjani.surveys.models.utilities.SurveyFilterCondition;

import java.util.ArrayList;

public class FilterSmartChoice implements ISmartChoice {

    @Override
    public void apply(SmartChoiceQuestion smartQuestion) {
        SurveyQuestion sq = smartQuestion.getQuestion();

        //if not applicable
        if (!sq.hasFilter()) return;

        ArrayList<BaseQuestion> questions = smartQuestion.getQuestions();
        String thisAnswer = smartQuestion.getAnswer();

        for (SurveyFilter filter: sq.filters) {


            // Searches with an EmptyQuestion built from the filter's child ID; -1 means no listed
            // question matched, and that filter is passed over.
            int index = questions.indexOf(new EmptyQuestion(filter.childQuestionID));

            if (index > -1) {

                //ensure bq is ChoiceQuestion Type
                BaseQuestion bq = questions.get(index);
                if (!(bq instanceof ChoiceQuestion)) continue;

                ArrayList<String> filteredChoices = new ArrayList<>();
                ChoiceQuestion cq = (ChoiceQuestion)bq;

                //if my answer is empty, ensure my child choices are empty too
                if (SabianUtilities.IsStringEmpty(thisAnswer)) {
                    filteredChoices.add("");
                    cq.setChoices(filteredChoices, sq);
                    continue;
                }

                //find the option for this answer and update the child
                if (filter.conditions != null) {
                    for (SurveyFilterCondition condition : filter.conditions) {
                        // Both sides are trimmed, so a stored parent answer of " Yes" still
                        // matches a given answer of "Yes ".
                        if (!condition.parentAnswer.trim().equals(thisAnswer.trim())) {
                            continue;
                        }

                        //add the children for this parent
                        SurveyAnswer[] childAnswers = condition.childAnswers;
                        if (childAnswers != null) {
                            for (SurveyAnswer childAnswer : childAnswers) {
                                //ensure unique answers
                                if (filteredChoices.contains(childAnswer.answer)) continue;
                                filteredChoices.add(childAnswer.answer);
                            }
                        }
                    }
                }

                // setChoices is never given an empty list; a lone "" takes its place when nothing
                // matched.
                if (filteredChoices.size() <= 0) filteredChoices.add("");
                cq.setChoices(filteredChoices, sq);
            }

        }
    }

}
