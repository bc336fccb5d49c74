/*
 * Presents a competitor entry as a lone edit box with no title view, whose text becomes the answer
 * on every change. render inflates the row and builds a Holder; bind passes the question to
 * loadDetails, which labels the box through its hint and restores any stored answer. Validation
 * comes from the base class, as nothing here overrides hasValidAnswer.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;

public class MarketInfromationCompetitorQuestion extends MarketInformationBaseQuestion {

    public static final int PRODUCT_COMPETITOR_QUESTION_ID = 404;

    public MarketInfromationCompetitorQuestion() {

    }

    protected MarketInfromationCompetitorQuestion(MarketInformationQuestion question) {
        super(question);
    }

    @Override
    public MarketInformationBaseQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInfromationCompetitorQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_product_competitor, parent, false);
        return new Holder(view, parent.getContext());
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object id, int position) {
        ((Holder)holder).loadDetails(getQuestion(), position);
    }

    @Override
    public int getID() {
        return PRODUCT_COMPETITOR_QUESTION_ID;
    }

    protected class Holder extends  RecyclerView.ViewHolder {

        private View root;
        private EditText editText;
        private Context context;

        public Holder(View itemView, Context ctx) {
            super(itemView);
            root = itemView;
            context = ctx;
            init_element();
        }

        private void init_element() {
            editText = (EditText) root.findViewById(R.id.edt_HolderQuestionTextbox);

            editText.setTypeface(NortatraSystem.getRobotoTypeface(context.getApplicationContext(), "Regular", false));

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The full text is stored as the answer after each change.
                    setAnswer(editText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        public void loadDetails(MarketInformationQuestion question, int position) {
            String title = question.title;

            if(question.isRequired()){
                title = title + "*";
            }

            int currentPosition = getCurrentPosition();

            if(question.hasLimit())
                title = title + " (Max : " + question.LimitDigits + " digits)";

            // The hint is the resource string, a space and the number getCurrentPosition returns,
            // so "Competitor" with 2 reads "Competitor 2". The resource text becomes part of the
            // format pattern, so any % in it is parsed by String.format.
            editText.setHint(String.format(context.getResources().getString(R.string.competitor_edit_text_hint) + " %d", currentPosition));

            // A non-empty stored answer is put back into the box, re-firing the watcher with the
            // same text; an empty one leaves the box untouched.
            if(!SabianUtilities.IsStringEmpty(getAnswer()))
                editText.setText(MarketInfromationCompetitorQuestion.this.getAnswer());
        }
    }
}
