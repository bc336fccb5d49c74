/*
 * Presents a single-line free-text question whose answer mirrors the edit box. render inflates the
 * row and builds a Holder that sets a number input type for numeric questions and copies each edit
 * into the answer; bind writes the title, with the digit limit appended when one is set, and
 * restores any stored answer. hasValidAnswer runs the base check, then the required, uniqueness
 * and length rules in that order, stopping at the first failure with its message set through
 * setErrorMessage.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;

import java.util.Arrays;
import java.util.List;

public class MarketInformationTextBoxQuestion extends MarketInformationBaseQuestion {

    public static final int TEXTBOX_ID = 10092;

    public MarketInformationTextBoxQuestion(){

    }

    protected MarketInformationTextBoxQuestion(MarketInformationQuestion q) {
        super(q);
    }

    @Override
    public MarketInformationTextBoxQuestion getInstance(MarketInformationQuestion q) {
        return new MarketInformationTextBoxQuestion(q);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_product_textbox, parent, false);
        return new Holder(view, parent.getContext());
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object id, int position) {
        int holderId = holder.getItemViewType();
        ((Holder)holder).loadDetails(question, position);
    }

    /**
     * Checks if the user has given a valid answer to the current question.
     * @return
     */
    @Override
    public boolean hasValidAnswer() {

        // The base class check runs first; a failure there skips every rule below.
        boolean answered = super.hasValidAnswer();
        if (!answered) {
            return false;
        }

        if(SabianUtilities.IsStringEmpty(getAnswer()) && question.isRequired()) {
            setErrorMessage("Please provide answer for " + question.title);

            return false;
        }

        // Unique questions need a value even when optional, and UniqueAnswers is searched for an
        // exact, case-sensitive match, so "Stall 4" is rejected when listed while "stall 4"
        // passes.
        if (question.isUnique()){
            if(SabianUtilities.IsStringEmpty(getAnswer())) {
                setErrorMessage("Please provide answer for " + question.title);

                return false;
            }
            if(question.UniqueAnswers != null) {
                List<String> answers = Arrays.asList(question.UniqueAnswers);

                if (answers.contains(getAnswer())) {
                    setErrorMessage("Answer for  " + question.title + " already exists");

                    return false;
                }
            }
        }

        // Only numeric questions with a limit are length-checked, and for them an empty answer is
        // rejected even when the question is optional.
        if(question.isNumeric() && question.hasLimit()){
            if(SabianUtilities.IsStringEmpty(getAnswer())) {
                setErrorMessage("Please provide at least one number for " + question.title);
                return false;
            }

            int digits = question.LimitDigits;
            char[] answerChars = getAnswer().toCharArray();
            // Length counts characters, not numeric value: with LimitDigits 4, "12345" fails while
            // "1234" and "0001" pass.
            if(answerChars.length > digits) {
                setErrorMessage("Too many characters provided for " + question.title);

                return false;
            }
        }

        return true;
    }

    @Override
    public int getID() {
        return TEXTBOX_ID;
    }

    protected class Holder extends  RecyclerView.ViewHolder {

        private View root;
        private EditText editText;
        private TextView txtTitle;
        private MarketInformationQuestion question;
        private Context context;

        public Holder(View itemView, Context ctx) {
            super(itemView);
            root = itemView;
            context = ctx;
            init_element();
        }

        private void init_element() {
            editText = (EditText) root.findViewById(R.id.edt_HolderQuestionTextbox);
            txtTitle = (TextView) root.findViewById(R.id.txt_HolderQuestionTitle);

            editText.setTypeface(NortatraSystem.getRobotoTypeface(context.getApplicationContext(), "Regular", true));

            if(getQuestion().isNumeric())
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit stores the whole box text as the answer.
                    setAnswer(editText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            if(MarketInformationTextBoxQuestion.this.question.isNumeric()){
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }

        public void loadDetails(MarketInformationQuestion question, int position) {
            String title = question.title;

            if(question.isRequired()){
                title = title + "*";
            }

            int currentPosition = getCurrentPosition();

            // The limit is shown in the title, so "Price*" with LimitDigits 4 becomes "Price* (Max
            // : 4 digits)".
            if(question.hasLimit())
                title = title + " (Max : " + question.LimitDigits + " digits)";

            txtTitle.setText(title);

            editText.setHint("Enter Answer");

            // A non-empty stored answer is put back into the box, re-firing the watcher with the
            // same text; an empty one leaves the box untouched.
            if(!SabianUtilities.IsStringEmpty(getAnswer()))
                editText.setText(MarketInformationTextBoxQuestion.this.getAnswer());

        }
    }

}
