/*
 * Extends the drop-down question so the choice is made through a button that opens a searchable
 * list modal, while a spinner with a blank first item still holds the selection. A pick in the
 * modal is turned into a spinner selection, and the spinner's item-selected listener stores the
 * answer, writes it on the button and calls applyRules. The Holder declared here has its own
 * holder field, and each parent method that uses a holder is overridden so it reaches this Holder
 * instead. Validation and getAnswer come unchanged from DropDownQuestion.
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

import com.dorbevan.controls.SabianButtonText;
import com.dorbevan.modals.SabianListModal;
import com.dorbevan.utilities.SabianUtilities;
import com.google.common.collect.ObjectArrays;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.spinner.SpinnerAdapter;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropDownSearchQuestion extends DropDownQuestion {
    /**
     * Shadows the parent's private holder, which these overrides leave unset; set by render and
     * replaced by each bind.
     */
    private DropDownSearchQuestion.Holder holder;
    /**
     * Returned by getID in place of the parent's SPINNER_ID.
     */
    public final static int ID = 226;

    public DropDownSearchQuestion() {}

    public DropDownSearchQuestion(SabianActivity activity, SurveyQuestion question) {
        super(activity, question);
    }

    @Override
    public DropDownSearchQuestion create(SabianActivity activity, SurveyQuestion question) {
        return new DropDownSearchQuestion(activity, question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        // Inflates a layout that also holds the search button looked up in initElements.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_dropdown_search, parent, false);
        holder = new DropDownSearchQuestion.Holder(v, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        this.currentPosition = position;

        // The cast assumes the holder came from this class's render; any other BaseQuestionHolder
        // throws ClassCastException.
        this.holder = (DropDownSearchQuestion.Holder) holder;
        this.holder.bind(this.question, position);
    }

    @Override
    public void setChoices(ArrayList<String> choices, SurveyQuestion surveyQuestion) {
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
        return this.ID;
    }

    private class Holder extends BaseQuestionHolder {
        private View root;
        private Spinner spinner;
        private EditText txtOther;
        private TextView txtTitle, txtErrorMessage, txtAnswerValue;
        private ViewGroup vgContainer;
        /**
         * Shows the current answer as its text and opens the search modal when tapped.
         */
        private SabianButtonText searchButton;
        private Context context;
        private SpinnerAdapter adapter;
        private ArrayList<String> choices = new ArrayList<>();

        public Holder(View rootView, Context context) {
            super(rootView);
            this.root = rootView;
            this.context = context;
            initElements();
        }

        private void initElements() {
            this.spinner = (Spinner) this.root.findViewById(R.id.spn_HolderQuestionChoices);
            this.searchButton = (SabianButtonText) this.root.findViewById(R.id.btn_HolderQuestionSearchButton);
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
            // it back through setOtherAnswer.
            if (getQuestion().hasSpecifyOther()) {
                this.txtOther.setVisibility(View.VISIBLE);
                this.txtOther.setText(getOtherAnswer());
            }

        }

        public void bind(SurveyQuestion question, int position) {
            String title = question.title;
            title = question.isRequired() ? title + "*" : title;
            // The hint takes the bare title, without the number or asterisk added to the title
            // view below.
            searchButton.setHint(question.title);
            int currentPosition = getCurrentPosition();
            this.txtTitle.setText(currentPosition + ". " + title);

            Typeface typeface = NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(), "Bold");
            this.txtTitle.setTypeface(typeface);

            // In view mode the button and other field are hidden, the stored AnswerValue is shown
            // as text, and the method returns before any adapter or click handler is set.
            if (DropDownSearchQuestion.this.isView) {
                searchButton.setVisibility(View.GONE);
                txtOther.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);

                txtAnswerValue.setText(question.AnswerValue);
                return;
            }

            String[] choices = new String[0];
            if (question.choices != null)
                choices = question.choices;

            // An empty first item stands for no answer, so the spinner's own first selection
            // records nothing.
            this.adapter = new SpinnerAdapter(this.context, ObjectArrays.concat("", choices));
            this.spinner.setAdapter(adapter);

            // With choices ["Red","Blue"] and answer "Blue", indexOf gives 1 and position 2 is
            // selected. With no answer and a non-empty list the button text is cleared; with no
            // answer and no choices it keeps its text.
            if (getAnswer() != null) {
                List<String> choiceList = Arrays.asList(choices);
                spinner.setSelection(choiceList.indexOf(getAnswer()) + 1, true);
            }
            else if (choices.length > 0)
                this.searchButton.setText("");


            onSpinnerCheck();
        }

        public void setChoices(ArrayList<String> choices) {
            DropDownSearchQuestion.this.question.choices = choices.toArray(new String[choices.size()]);
            String[] choiceArr = DropDownSearchQuestion.this.question.choices;

            this.adapter = new SpinnerAdapter(this.context, ObjectArrays.concat("", choiceArr));
            this.spinner.setAdapter(adapter);
            // Read once before the branches; getAnswer returns the other text when that is filled
            // in, which will not match any choice.
            String answer = getAnswer();

            if (choiceArr.length > 0) {
                // Checks the new list for the answer before selecting it. Otherwise the button
                // shows no choice, e.g. ["Yes","No"] without "Maybe" shows nothing.
                if (answer != null && choices.contains(answer)) {
                    spinner.setSelection(choices.indexOf(answer) + 1, true);
                }
                else {
                    searchButton.setText("");
                }
            }
            else if (answer != null) {
                List<String> choiceList = Arrays.asList(getQuestion().choices);
                spinner.setSelection(choiceList.indexOf(answer) + 1, true);
            }

            onSpinnerCheck();
        }

        private void onSpinnerCheck() {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This one path stores the answer, mirrors it on the button and applies rules,
                    // whether the selection came from the spinner or the search list. Past the
                    // empty first item, position indexes the choices; position 0 is no answer.
                    setAnswer(position == 0 ? null : getQuestion().choices[position - 1]);
                    // getAnswer prefers other text, so a filled-in other field, e.g. "Sometimes",
                    // is shown on the button even after a choice is picked.
                    searchButton.setText(getAnswer());
                    //call to apply rules
                    DropDownSearchQuestion.this.applyRules();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Each tap builds a fresh modal from the current choices, so a list changed by
            // setChoices shows up on the next tap.
            searchButton.setOnClickListener(view -> {
                SabianListModal listModal = new SabianListModal(getActivity());
                listModal.setTitle(getQuestion().title);
                listModal.setEnableSearch(true);

                for (String choice :
                        getQuestion().choices) {
                    // Each item takes the choice's hashCode as its id and the choice string as its
                    // value; the value, not the id, is used to find the pick again.
                    listModal.addListItem(new SabianListModal.ListItem(choice.hashCode(), choice).setValue(choice));
                }

                listModal.setOnListItemSelectedListener((item, modal) -> {
                    String selected = item.getValue().toString();
                    List<String> choiceList = Arrays.asList(getQuestion().choices);
                    // The chosen string is looked up in the choices at the moment of the pick;
                    // index 0 maps to spinner position 1, past the blank item, so the listener
                    // from onSpinnerCheck stores it.
                    int index = choiceList.indexOf(selected);
                    if (index > -1) {
                        spinner.setSelection(index + 1, true);
                    }
                    else {
                        // A value no longer in the list gives -1 and only a message, leaving the
                        // stored answer as it was.
                        SabianUtilities.DisplayMessage(getActivity(), "Could not select answer. Please try again");
                    }
                });

                listModal.show();
            });
        }

        /**
         * The button text is left as it was; it changes on the next selection, such as the
         * spinner's selection of the empty first item, which clears the answer.
         */
        public void reset() {
            String[] choiceArr = DropDownSearchQuestion.this.question.choices;

            this.adapter = new SpinnerAdapter(this.context, ObjectArrays.concat("", choiceArr));
            this.spinner.setAdapter(adapter);
            // Reinstalls both the spinner listener and the button's click handler against the
            // rebuilt adapter.
            onSpinnerCheck();
        }

        @Override
        public void showErrorMessage() {
            // Shows the text last stored by setErrorMessage, e.g. the one set by hasValidAnswer.
            txtErrorMessage.setText(DropDownSearchQuestion.this.errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE) {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }

        public void setSelectedAnswer(String value) {
            // Changes only the button text before applying rules; the stored answer and spinner
            // position stay as they were, so getAnswer does not return this value.
            this.searchButton.setText(value);

            //call to apply rules
            DropDownSearchQuestion.this.applyRules();
        }
    }
}
