/*
 * A text box question limited to numbers. It reuses the text box layout and holder, sets the
 * keyboard input type from the question's decimal and sign flags, and turns a blank or missing
 * answer into "0" after the base answer is built. The no-argument constructor makes the instance
 * registered in QuestionTypes, and create builds a new one for each SurveyQuestion.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;

public class NumericQuestion extends TextBoxQuestion {
    /**
     * Value returned by getID for this question kind.
     */
    public static final int NUMERIC_ID = 139;

    public NumericQuestion() {
    }

    protected NumericQuestion(SabianActivity activity, SurveyQuestion surveyQuestion) {
        super(activity, surveyQuestion);
    }

    @Override
    public NumericQuestion create(SabianActivity activity, SurveyQuestion surveyQuestion) {
        return new NumericQuestion(activity, surveyQuestion);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int position) {

        View root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.holder_question_textbox, parent, false);

        holder = new Holder(root, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {

        holder.getItemViewType();

        // The cast needs a holder made by this class's render; any other holder type throws
        // ClassCastException.
        this.holder = (Holder)holder;
        this.holder.bind(question, position);
    }

    @Override
    public void buildSurveyAnswer() {
        super.buildSurveyAnswer();

        // For example, an answer of "  " trims to empty and becomes "0". A null answer throws on
        // trim, and the catch also stores "0".
        if (question.response != null) {

            try {
                //check if is empty
                if (SabianUtilities.IsStringEmpty(question.response.answer.trim())) {
                    question.response.setAnswer("0");
                }
            } catch (Exception e) {
                //the answer is null so it defaults to 0
                question.response.setAnswer("0");
            }
        }
    }

    @Override
    public int getID() {
        return NUMERIC_ID;
    }

    protected class Holder extends TextBoxQuestion.Holder {
        public Holder(View v, Context context) {
            super(v, context);
        }

        @Override
        public void bind(SurveyQuestion data, int position) {
            // The base bind runs first, so the input type set below is the one applied last.
            super.bind(data, position);

            // Flags are OR-ed into the number class. With both flags allowed, the type is
            // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL | TYPE_NUMBER_FLAG_SIGNED; with
            // neither, only whole unsigned numbers can be typed.
            int type = InputType.TYPE_CLASS_NUMBER;

            if (data.allowsDecimal()) {
                type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            if (data.allowsSignedNumbers()) {
                type |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }

            editText.setInputType(type);
        }
    }
}
