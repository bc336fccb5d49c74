package com.nortatra.uwanjani.surveys.models.questions.utilities.smartChoice;

import android.view.View;

import com.google.common.collect.Collections2;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyQuestionView;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.SmartChoiceQuestion;
import com.nortatra.uwanjani.surveys.models.utilities.SurveySkipRuleCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * skippedPositions and previousSkipAnswer persist across calls. The same instance must be reused
 * for a question so that it can undo the skips it made earlier.
 */
public class SkipRuleSmartChoice implements ISmartChoice {

    private ArrayList<BaseQuestion> questions;
    private SmartChoiceQuestion smartQuestion;
    /**
     * Keyed by array position, the same positions that the skip loop computes.
     */
    private HashMap<Integer, SurveyQuestionView> views;
    private int currentPosition = -1;
    private ArrayList<Integer> skippedPositions = new ArrayList<>();
    private String previousSkipAnswer = null;


    @Override
    public void apply(SmartChoiceQuestion smartQuestion) {

        this.smartQuestion = smartQuestion;

        //get params
        currentPosition = smartQuestion.getSmartPosition(); // normal array positions
        views = smartQuestion.getViews(); //use key-value
        questions = smartQuestion.getQuestions(); //normal array positions

        //if answer empty
        if (SabianUtilities.IsStringEmpty(smartQuestion.getAnswer())) {
            // Clearing the answer restores every question this instance hid.
            unSkipItems();
            setCurrentSkipAnswerAsPrevious();
            return;
        }

        //get question
        SurveyQuestion question = smartQuestion.getQuestion();
        if (!question.hasSkipRule()) {
            // The answer is still recorded on each early return, so the next call compares against
            // the latest answer.
            setCurrentSkipAnswerAsPrevious();
            return;
        }

        //get skip conditions
        final SurveySkipRuleCondition[] conditions = question.getSkipConditions();
        if (conditions == null) {
            SabianUtilities.WriteLog("SKPRLE : No skip rule conditions found");
            setCurrentSkipAnswerAsPrevious();
            return;
        }

        //ensure conditions are not empty
        if (conditions.length <= 0) {
            SabianUtilities.WriteLog("SKPRLE : Skip rule conditions are empty");
            setCurrentSkipAnswerAsPrevious();
            return;
        }

        //get applicable condition
        Collection<SurveySkipRuleCondition> filtered = Collections2.filter(Arrays.asList(conditions),
                condition -> condition.answer.equals(smartQuestion.getAnswer()));

        //if conditions are from collection are empty
        if (filtered.size() <= 0) {
            // Conditions match the answer exactly, without trimming. An answer with no condition
            // undoes the earlier skips.
            SabianUtilities.WriteLog("SKPRLE : No skip rule condition found for answer " + smartQuestion.getAnswer());
            unSkipItems();
            setCurrentSkipAnswerAsPrevious();
            return;
        }

        //check if we have a previous answer and if so, is it the same as this answer
        if (!SabianUtilities.IsStringEmpty(previousSkipAnswer) && !previousSkipAnswer.equals(smartQuestion.getAnswer())) {
            // A changed answer undoes the old skips before new ones apply. Re-applying the same
            // answer only re-hides, because positions are recorded once.
            SabianUtilities.WriteLog(String.format("SKPRLE : The previous answer %s is different from current answer %s thus we'll need to reset the skip rule", previousSkipAnswer, smartQuestion.getAnswer()));
            unSkipItems();
        }

        //apply every matching condition
        for (SurveySkipRuleCondition currentCondition : filtered) {

            //get starting point for predicted loop items
            int from = currentPosition + 1;  //default item after current position

            //get ending item for predicted loop items
            int to = currentCondition.skipTo; //normal array positions

            //if skip rule is non-range, it will only skip the first item, thus convert to array position
            if (currentCondition.isRange) from = currentCondition.skipFrom;
            // skipTo and skipFrom are 1-based question numbers. A non-range rule hides from the
            // next question up to, but not including, skipTo. Example: current 2, skipTo 6 gives
            // indices 3..4, and index 5 (question 6) is next shown.
            if (!currentCondition.isRange) to -= 1;

            //convert range start to array position safe
            if (currentCondition.isRange) {
                // A range rule hides skipFrom through skipTo inclusive. Example: 4..6 gives
                // indices 3..5.
                from -= 1;
                from = Math.max(from, 0);
            }
            // Clamped so a skipTo of 0 or 1 cannot give a negative index. Non-range from then
            // exceeds to, so nothing is hidden.
            to = Math.max(to - 1, 0);

            //when the respondent is counted, shift the range by one
            if (currentCondition.considerIfHasRespondent && smartQuestion.isHasRespondent()) {
                if (currentCondition.isRange) {
                    // A non-range start is already relative to the current position, so only a
                    // range start shifts. Example: indices 3..4 become 4..5 for a range and 3..5
                    // for a non-range rule.
                    from += 1;
                }
                to += 1;
            }

            SabianUtilities.WriteLog(String.format("SKPRLE : Current position for %s is %d", question.title, currentPosition));
            SabianUtilities.WriteLog(String.format("SKPRLE : Question with index %d to %d will be skipped", from, to));
            // Logged as 1-based question numbers.
            SabianUtilities.WriteLog(String.format("SKPRLE : Skipping questions %d to %d", from + 1, to + 1));

            // Inclusive bounds. When from is greater than to, nothing is skipped.
            for (int index = from; index <= to; index++) {
                //retrieve skipped view
                SurveyQuestionView sqv = views.get(index);
                // Positions without a view are ignored and not recorded.
                if (sqv == null) {
                    SabianUtilities.WriteLog(String.format("SKPRLE : The view at %d is empty", index));
                    continue;
                }

                //get question
                BaseQuestion q = sqv.question;
                // Unskippable questions stay visible and are not recorded, so a reset never
                // touches them.
                if (!q.isSkippable()) {
                    SabianUtilities.WriteLog(String.format("SKPRLE : The question at %d title %s is un skippable", index, q.getQuestion().title));
                    continue;
                }

                //view skipped
                sqv.view.setVisibility(View.GONE);

                //set question skipped
                q.setSkipped(true);
                int indexStar = smartQuestion.getQuestions().indexOf(q);
                questions.set(indexStar, q);

                //record skipped position
                if (!skippedPositions.contains(index)) skippedPositions.add(index);


            }
        }

        //set previous
        setCurrentSkipAnswerAsPrevious();
    }

    private void setPreviousSkipAnswer(String answer) {
        this.previousSkipAnswer = answer;
    }

    private void setCurrentSkipAnswerAsPrevious() {
        setPreviousSkipAnswer(smartQuestion.getAnswer());
    }


    /**
     * Reset the views to their original state
     */
    private void unSkipItems() {
        //show any hidden items
        for (Iterator<Integer> iterator = skippedPositions.iterator(); iterator.hasNext();) {
            int position = iterator.next();

            //get skipped view
            if (views.get(position) == null) continue;
            // A position whose view is missing stays recorded and is retried on the next reset.
            BaseQuestion q = views.get(position).question;

            //show view
            views.get(position).view.setVisibility(View.VISIBLE);

            //set not skipped
            q.setSkipped(false);
            int index = questions.indexOf(q);
            questions.set(index, q);

            //remove position
            int recordPosition = skippedPositions.indexOf(position);
            // Removal goes through the iterator so that the list can shrink during the loop.
            if (recordPosition > -1) iterator.remove();
        }
    }

}
