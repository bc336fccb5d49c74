/*
 * A placeholder question that only carries an ID: the constructor builds a bare SurveyQuestion
 * with that ID, getID reports 0, create and render return null, and bind and the error methods do
 * nothing.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.view.ViewGroup;

import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;

public class EmptyQuestion extends BaseQuestion {
    public EmptyQuestion(long questionID) {

        // The ID is stored on the new model and also passed to setQuestionID.
        question = new SurveyQuestion();
        question.QuestionID = questionID;
        setQuestionID(questionID);
    }

    @Override
    public int getID() {
        return 0;
    }

    @Override
    public BaseQuestion create(SabianActivity activity, SurveyQuestion question) {
        return null;
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int position) {
        return null;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object object, int position) {

    }

    @Override
    public void showErrorMessage() {

    }

    @Override
    public void hideErrorMessage() {

    }
}
