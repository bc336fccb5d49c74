/*
 * Shows one survey question as a drop-down of its choices with an optional free-text "other"
 * field, and keeps the chosen value in the answer state held by SmartChoiceQuestion. render
 * inflates the layout and builds a Holder, and bind attaches that Holder to the question and fills
 * it. From then on the Holder's item-selected listener writes each pick through setAnswer and then
 * calls applyRules. The spinner always carries an empty item at position 0 ahead of the choices,
 * so spinner position p maps to choices[p - 1]. setChoices, showErrorMessage and hideErrorMessage
 * go through the holder field without a null check, so render or bind must have run first.
 */
package com.nortatra.uwanjani.surveys.models.questions.dropDown;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorbevan.utilities.SabianUtilities;
import com.google.common.collect.ObjectArrays;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.spinner.SpinnerAdapter;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.SmartChoiceQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropDownQuestion extends SmartChoiceQuestion {
    /**
     * Set by render and replaced by each bind; reset is the only method here that tolerates it
     * being null.
     */
    private DropDownQuestion.Holder holder;

    /**
     * Returned by getID to identify this question type; the search subclass returns its own value
     * instead.
     */
    public final static int SPINNER_ID = 126;

    public DropDownQuestion(){}

    public DropDownQuestion(SabianActivity activity, SurveyQuestion question) {
        super(activity, question);
    }

    @Override
    public DropDownQuestion create(SabianActivity activity, SurveyQuestion question) {
        return new DropDownQuestion(activity, question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        // With attachToRoot false the view is not added to parent here; parent only supplies the
        // layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_spinner, parent, false);
        holder = new DropDownQuestion.Holder(v, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        // Stored before Holder.bind runs, since that method numbers the title from
        // getCurrentPosition rather than from its position argument.
        this.currentPosition = position;

        // The cast assumes the holder came from this class's render; any other BaseQuestionHolder
        // throws ClassCastException.
        this.holder = (DropDownQuestion.Holder) holder;
        this.holder.bind(this.question, position);
    }

    @Override
    public String getAnswer() {
        // Non-empty other text wins over the selected choice, e.g. choice "Yes" with other text
        // "Sometimes" returns "Sometimes"; null or empty other text falls back to answer, which
        // may itself be null.
        return SabianUtilities.IsStringEmpty(this.otherAnswer) ? this.answer : this.otherAnswer;
    }

    @Override
    public boolean hasValidAnswer() {
        // A failed base check is final; only after it passes do the required-answer rules below
        // apply.
        if (!super.hasValidAnswer())
            return false;

        if (!getQuestion().isRequired())
            return true;

        // An empty choice still passes when the question allows specify-other and the other text
        // is filled in; otherwise the error text is stored here for showErrorMessage to display
        // later.
        if (SabianUtilities.IsStringEmpty(this.answer)) {
            if (this.question.hasSpecifyOther() && !SabianUtilities.IsStringEmpty(this.otherAnswer))
                return true;

            setErrorMessage("Please select at least one answer for " + this.question.title);
            return false;
        }

        return true;
    }

    @Override
    public void setChoices(ArrayList<String> choices, SurveyQuestion surveyQuestion) {
        // Delegates to the Holder, which also overwrites question.choices, so later binds and
        // resets use the new list.
        holder.setChoices(choices);
    }

    @Override
    public void reset() {
        if (holder != null) {
            holder.reset();
        }
    }

    @Override
    public void showErrorMessage() {
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }

    @Override
    public int getID() {
        return this.SPINNER_ID;
    }

    /**
     * Holds the views of one inflated row; as an inner class it reads and writes the outer
     * question's answer, other text, error message and isView flag directly.
     */
    private class Holder extends BaseQuestionHolder {
        private View root;
        private Spinner spinner;
        private EditText txtOther;
        private TextView txtTitle, txtErrorMessage, txtAnswerValue;
        private ViewGroup vgContainer;
        private Context context;

        private SpinnerAdapter adapter;

        public Holder (View rootView, Context context) {
            super(rootView);
            this.root = rootView;
            this.context = context;
            initElements();
        }

        private void initElements() {
            this.spinner = (Spinner) this.root.findViewById(R.id.spn_HolderQuestionChoices);
            this.txtTitle = (TextView) this.root.findViewById(R.id.txt_HolderQuestionTitle);
            this.txtOther = (EditText) this.root.findViewById(R.id.edt_HolderQuestionSpinnerOther);
            this.txtErrorMessage = (TextView) this.root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            this.txtAnswerValue = (TextView) this.root.findViewById(R.id.txt_HolderQuestionViewAnswer);
            this.vgContainer = (ViewGroup) this.root.findViewById(R.id.ll_HolderSpinnerQuestionContainer);

            // Interim listener that only clears the answer when nothing is selected;
            // onSpinnerCheck replaces it once bind, setChoices or reset has run.
            this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    setAnswer(null);
                }
            });

            // Every edit of the other field is copied into otherAnswer, which getAnswer prefers
            // over the chosen item.
            this.txtOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setOtherAnswer(txtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The watcher is attached before this setText, so restoring the saved text also passes
            // it back through setOtherAnswer; without specify-other the field's visibility is left
            // unchanged.
            if (getQuestion().hasSpecifyOther()) {
                this.txtOther.setVisibility(View.VISIBLE);
                this.txtOther.setText(getOtherAnswer());
            }

        }

        public void bind(SurveyQuestion question, int position) {
            String title = question.title;
            // Required questions get a trailing asterisk, e.g. "Age" becomes "Age*", shown as "4.
            // Age*" when getCurrentPosition returns 4.
            title = question.isRequired() ? title + "*" : title;
            int currentPosition = getCurrentPosition();
            this.txtTitle.setText(currentPosition + ". " + title);

            Typeface typeface = NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(), "Bold");
            this.txtTitle.setTypeface(typeface);

            // In view mode the stored AnswerValue is shown as plain text and the method returns
            // before any adapter or selection listener is set, so nothing here can change the
            // answer.
            if (DropDownQuestion.this.isView) {
                spinner.setVisibility(View.GONE);
                txtOther.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);

                txtAnswerValue.setText(question.AnswerValue);
                return;
            }

            spinner.setEnabled(question.isEnabled);
            // A null choices array is treated as empty, leaving only the blank item.
            String[] choices = new String[0];
            if (question.choices != null)
                choices = question.choices;

            // An empty first item stands for no answer, so the spinner's own first selection
            // records nothing.
            this.adapter = new SpinnerAdapter(this.context, ObjectArrays.concat("", choices)).setEnabled(question.isEnabled);
            this.spinner.setAdapter(adapter);

            // The +1 skips the blank item: with choices ["Yes","No"] and answer "No", indexOf
            // gives 1 and position 2 is selected. An answer not in the list, such as other text
            // returned by getAnswer, gives -1 and selects the blank item at 0.
            if (getAnswer() != null) {
                List<String> choiceList = Arrays.asList(choices);
                    spinner.setSelection(choiceList.indexOf(getAnswer()) + 1);
            }

            // Disabled questions grey the title and lock the other field; the spinner and adapter
            // were disabled above.
            if (!question.isEnabled) {
                int disabledColor = ContextCompat.getColor(this.context, R.color.question_text_box_disabled);
                this.txtTitle.setTextColor(disabledColor);
                txtOther.setEnabled(false);
                txtOther.setTextColor(disabledColor);
            }

            // Installs the listener that records picks and applies rules, replacing the interim
            // one from initElements.
            onSpinnerCheck();
        }

        public void setChoices(ArrayList<String> choices) {
            // Replaces the question's own choices array. onItemSelected indexes that array after
            // the empty first item, so the adapter must be built from the same array.
            DropDownQuestion.this.question.choices = choices.toArray(new String[choices.size()]);
            String[] choiceArr = DropDownQuestion.this.question.choices;

            this.adapter = new SpinnerAdapter(this.context, ObjectArrays.concat("", choiceArr));
            this.spinner.setAdapter(adapter);

            // Restores the answer within the new list; if it is missing, indexOf's -1 becomes
            // position 0, the blank item.
            if (getAnswer() != null) {
                List<String> choiceList = Arrays.asList(getQuestion().choices);
                spinner.setSelection(choiceList.indexOf(getAnswer()) + 1);
            }

            onSpinnerCheck();
        }

        private void onSpinnerCheck() {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Past the empty first item, position indexes question.choices. This only holds
                    // because every adapter here is built from that array.
                    setAnswer(position == 0 ? null : DropDownQuestion.this.question.choices[position - 1]);
                    //call to apply rules
                    DropDownQuestion.this.applyRules();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Rebuilds the adapter from the current choices. This method does not touch the stored
         * answer or other text; the spinner's selection of the empty first item then clears the
         * answer.
         */
        public void reset() {
            String[] choiceArr = DropDownQuestion.this.question.choices;

            this.adapter = new SpinnerAdapter(this.context, ObjectArrays.concat("", choiceArr));
            this.spinner.setAdapter(adapter);
            onSpinnerCheck();
        }

        @Override
        public void showErrorMessage() {
            // Shows the text last stored by setErrorMessage, e.g. the one set by hasValidAnswer.
            txtErrorMessage.setText(DropDownQuestion.this.errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE) {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }
}
