/*
 * Takes a numeric answer for a question in a single text box and checks it. render inflates the
 * textbox layout into a Holder, and bind points that holder at this question before it fills in
 * the title and the current answer. Each edit in the box is written back as the answer of the
 * question the holder is bound to. hasValidAnswer checks, in order, the base rules, required,
 * uniqueness against existing answers and a digit limit, and it stops at the first failure with an
 * error message.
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

public class MarketInformationNumericQuestion extends MarketInformationBaseQuestion {
    /**
     * Fixed type identifier returned by getID; the dropdown type returns 126.
     */
    public static final int NUMERIC_ID = 139;

    public MarketInformationNumericQuestion() {

    }

    protected MarketInformationNumericQuestion(MarketInformationQuestion question) {
        super(question);
    }

    @Override
    public MarketInformationNumericQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInformationNumericQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textbox, parent, false);
        return new Holder(view, parent.getContext());
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object data, int position) {
        holder.getItemViewType();

        ((Holder) holder).bound = this;
        ((Holder) holder).loadDetails(question, position);
    }

    @Override
    public boolean hasValidAnswer() {
        if (!super.hasValidAnswer())
            return false;

        // A required question with no answer fails first, before uniqueness is looked at.
        if (SabianUtilities.IsStringEmpty(getAnswer()) && question.isRequired()) {
            setErrorMessage("Please provide answer for " + question.title);
            return false;
        } else if (question.isUnique()) {
            if (SabianUtilities.IsStringEmpty(getAnswer())) {
                setErrorMessage("Please provide answer for " + question.title);
                return false;
            } else if (question.UniqueAnswers != null && Arrays.asList(question.UniqueAnswers).contains(getAnswer())) {
                setErrorMessage("Answer for  " + question.title + " already exists");
                return false;
            }
        }

        // The limit counts the answer's characters: with LimitDigits 4, "1234" passes and "12345"
        // fails; an empty answer fails under any limit.
        if (question.hasLimit()) {
            if (SabianUtilities.IsStringEmpty(getAnswer())) {
                setErrorMessage("Please provide at least one number for " + question.title);
                return false;
            } else {
                int limit = question.LimitDigits;
                if (getAnswer().toCharArray().length > limit) {
                    setErrorMessage("Too many characters provided for " + question.title);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int getID() {
        return NUMERIC_ID;
    }

    protected class Holder extends RecyclerView.ViewHolder {
        private View root;
        private Context context;
        private MarketInformationQuestion question;
        /**
         * Starts as the question that rendered the holder and is replaced on each bind, so edits
         * go to the question now shown.
         */
        private MarketInformationNumericQuestion bound = MarketInformationNumericQuestion.this;

        private TextView txtTitle;
        private EditText editText;

        public Holder(View itemView, Context context) {
            super(itemView);
            this.root = itemView;
            this.context = context;

            init_element();
        }

        private void init_element() {
            editText = root.findViewById(R.id.edt_HolderQuestionTextbox);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);

            editText.setTypeface(NortatraSystem.getRobotoTypeface(context.getApplicationContext(), "Regular", true));

            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change copies the box's whole text into the bound question, so its
                    // answer always matches the screen.
                    bound.setAnswer(editText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        public void loadDetails(MarketInformationQuestion question, int index) {
            String title = question.title;
            title = question.isRequired() ? title + "*" : title;
            // No space follows the dot here: position 2, required, limit 5 gives "2.Amount* (Max :
            // 5 digits)".
            title = getCurrentPosition() + "." + title;

            title = question.hasLimit() ? title + " (Max : " + question.LimitDigits + " digits)" : title;

            txtTitle.setText(title);
            editText.setHint("Enter Answer");

            // setText fires the watcher, which writes the shown value back through setAnswer.
            String answer = bound.getAnswer();
            editText.setText(SabianUtilities.IsStringEmpty(answer) ? "" : answer);
        }
    }
}
