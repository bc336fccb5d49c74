/*
 * A text box question for phone numbers. It reuses the text box layout, switches the keyboard to
 * phone input, and adds a pattern check on top of the base validation. The no-argument instance is
 * the registered prototype, create builds one for each SurveyQuestion, and getID is inherited from
 * TextBoxQuestion.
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
import com.nortatra.uwanjani.surveys.helpers.SurveyConfig;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;

public class TelephoneQuestion extends TextBoxQuestion {
    public TelephoneQuestion() {
    }

    public TelephoneQuestion(SabianActivity activity, SurveyQuestion surveyQuestion) {
        super(activity, surveyQuestion);
    }

    @Override
    public TelephoneQuestion create(SabianActivity activity, SurveyQuestion surveyQuestion) {
        return new TelephoneQuestion(activity, surveyQuestion);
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
        // The cast needs a holder made by this class's render; any other holder type throws
        // ClassCastException.
        this.holder = (Holder) holder;
        this.holder.bind(question, position);
    }

    @Override
    public boolean hasValidAnswer() {

        // Base rules are applied first and can fail on their own.
        if (!super.hasValidAnswer()) {
            return false;
        }

        String value = getAnswer();

        // An empty answer skips the pattern check, so a blank field passes whenever the base rules
        // allow it; a non-empty one goes to validatePhoneNumber with the patterns SurveyConfig
        // gives for the activity.
        if (!SabianUtilities.IsStringEmpty(value)) {
            if (!SabianUtilities.validatePhoneNumber(value, SurveyConfig.getValidPhoneNumberRegexPatterns(getActivity()))) {
                setErrorMessage("Please provide a valid phone number");
                return false;
            }
        }

        return true;
    }

    protected class Holder extends TextBoxQuestion.Holder {
        public Holder(View v, Context context) {
            super(v, context);
        }

        @Override
        protected void initElement() {
            super.initElement();
        }

        @Override
        public void bind(SurveyQuestion data, int position) {
            // The phone input class is set after the base bind, so it is the last input type
            // applied.
            super.bind(data, position);

            int type = InputType.TYPE_CLASS_PHONE;
            editText.setInputType(type);
        }
    }
}
