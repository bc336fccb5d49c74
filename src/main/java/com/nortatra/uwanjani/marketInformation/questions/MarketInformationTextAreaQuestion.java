/*
 * Presents a multi-line free-text question whose answer is whatever the edit box holds. render
 * inflates the row and builds a Holder, which switches to a number input type for numeric
 * questions and copies every edit into the answer; bind then sets the title and restores any
 * stored answer. hasValidAnswer rejects an empty required answer and, for unique questions, an
 * empty answer or one already listed in UniqueAnswers; it does not consult the base class's check.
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

public class MarketInformationTextAreaQuestion extends MarketInformationBaseQuestion {

    public static final int TEXTAREA_ID = 1995;

    public MarketInformationTextAreaQuestion(){

    }

    protected MarketInformationTextAreaQuestion(MarketInformationQuestion q) {
        super(q);
    }

    @Override
    public MarketInformationTextAreaQuestion getInstance(MarketInformationQuestion q) {
        return new MarketInformationTextAreaQuestion(q);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_product_textarea, parent, false);
        return new Holder(view, parent.getContext());
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object id, int position) {
        int holderId = holder.getItemViewType();
        ((Holder)holder).loadDetails(question, position);
    }

    @Override
    public boolean hasValidAnswer() {

        // A required question with an empty answer fails before any other rule is tried.
        if(SabianUtilities.IsStringEmpty(getAnswer()) && question.isRequired()) {
            setErrorMessage("Please provide answer for " + question.title);

            return false;
        }

        // Unique questions need a value even when optional, and the match against UniqueAnswers is
        // exact and case-sensitive: with ["Stall 4"], "Stall 4" fails but "stall 4" passes.
        if (question.isUnique()){
            if(SabianUtilities.IsStringEmpty(getAnswer())) {
                setErrorMessage("Please provide answer for " + question.title);

                return false;
            }
            if(question.UniqueAnswers != null) {
                // UniqueAnswers is an array; wrapping it as a list allows the contains test.
                List<String> answers = Arrays.asList(question.UniqueAnswers);

                if (answers.contains(getAnswer())) {
                    setErrorMessage("Answer for  " + question.title + " already exists");

                    return false;
                }
            }
        }


        if(SabianUtilities.IsStringEmpty(getAnswer())){
            if(getQuestion().isRequired()){
                setErrorMessage("Please enter value for "+ getQuestion().title);
                return false;
            }
        }

        return true;
    }

    @Override
    public int getID() {
        return TEXTAREA_ID;
    }

    protected class Holder extends  RecyclerView.ViewHolder {

        private View root;
        private EditText editText;
        private TextView txtTitle;
        private MarketInformationQuestion q;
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

            // Numeric questions get a number-only input type.
            if(getQuestion().isNumeric())
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);


            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The answer follows the box on every change, so no save step is needed before
                    // validation.
                    setAnswer(editText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        public void loadDetails(MarketInformationQuestion question, int position) {
            String title = question.title;

            // A trailing asterisk marks required questions.
            if(question.isRequired()){
                title = title + "*";
            }

            int currentPosition = getCurrentPosition();
            txtTitle.setText(title);

            editText.setHint("Enter Answer");

            // A stored answer is written back into the box, which also fires the watcher and
            // stores the same text again; with no stored answer the box is left as it was.
            if(!SabianUtilities.IsStringEmpty(getAnswer()))
                editText.setText(MarketInformationTextAreaQuestion.this.getAnswer());

        }

    }
}
