/*
 * A text box question drawn with the textarea layout. It differs from TextBoxQuestion only in that
 * layout and in reporting its own ID, and keeps the inherited answer and validation logic. create
 * builds a new instance for each SurveyQuestion.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;

public class TextAreaQuestion extends TextBoxQuestion {
    /**
     * Value returned by getID for this question kind.
     */
    public static final int TEXTAREA_ID = 155;

    public TextAreaQuestion() {
    }

    protected TextAreaQuestion(SabianActivity activity, SurveyQuestion surveyQuestion) {
        super(activity, surveyQuestion);
    }

    @Override
    public TextAreaQuestion create(SabianActivity activity, SurveyQuestion surveyQuestion) {
        return new TextAreaQuestion(activity, surveyQuestion);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int position) {

        View root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.holder_question_textarea, parent, false);

        holder = new TextAreaQuestion.Holder(root, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        // The cast needs a holder made by this class's render; any other holder type throws
        // ClassCastException.
        this.holder = (TextAreaQuestion.Holder)holder;
        this.holder.bind(question, position);
    }

    @Override
    public int getID() {
        return TEXTAREA_ID;
    }

    /**
     * Adds nothing to the text box holder; it is the type that render creates and bind expects.
     */
    protected class Holder extends TextBoxQuestion.Holder {
        public Holder(View v, Context context) {
            super(v, context);
        }
    }
}
