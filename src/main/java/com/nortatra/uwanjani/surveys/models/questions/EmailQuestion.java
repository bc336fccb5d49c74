/*
 * Text-box question for an email address. It reuses the text-box layout and holder and adds an
 * email-format check on top of the inherited validation. Each time it binds, the holder switches
 * the edit field's input type to email without suggestions.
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

public class EmailQuestion extends TextBoxQuestion {


    public EmailQuestion(){

    }
    public EmailQuestion(SabianActivity activity, SurveyQuestion question) {
        super(activity,question);

    }


    @Override
    public EmailQuestion create(SabianActivity activity,SurveyQuestion question) {
        return new EmailQuestion(activity,question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textbox,parent,false);
        // Stores the new holder in the inherited holder field before returning it.
        holder = new Holder(view,parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object data, int position) {
        this.holder = (Holder)holder;
        this.holder.bind(question,position);
    }



    @Override
    public boolean hasValidAnswer() {
        if ( !super.hasValidAnswer()){
            return false;
        }
        String answer = getAnswer();
        // An empty answer skips the format check, so an optional field can stay blank; an empty
        // required answer has already failed in the base rules.
        if (!SabianUtilities.IsStringEmpty(answer)) {
            if ( !SabianUtilities.getEmailValidator().validate(answer)){
                setErrorMessage("Please provide a valid email address");
                return false;
            }
        }
        return true;
    }

    protected class Holder extends TextBoxQuestion.Holder {

        @Override
        protected void initElement() {
            super.initElement();
        }

        public Holder(View itemView, Context context) {
            super(itemView, context);
        }

        @Override
        public void bind(SurveyQuestion question, int position) {
            super.bind(question, position);
            // Set after super.bind so this input type is the last one applied to editText.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }
}
