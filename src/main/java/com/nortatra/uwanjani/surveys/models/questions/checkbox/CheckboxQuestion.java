/*
 * Presents a survey question whose choices can be ticked in any number, keeping the ticked choice
 * texts in checkedAnswers, the list that the constructor, the row listener, reset and answer
 * building all read and change. The constructor restores that list from a stored response; bind or
 * setChoices then rebuilds the rows, ticking each choice whose text is in the list, and taps
 * toggle both the row and the list. getAnswer joins the list and any other-answer text with
 * commas, while buildSurveyAnswer stores the list as a JSON array in the response's extraData.
 * setChoices needs a holder from render or bind first.
 */
package com.nortatra.uwanjani.surveys.models.questions.checkbox;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator;
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.ChoiceQuestion;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckboxQuestion extends BaseQuestion implements ChoiceQuestion {
    private Holder holder;

    /**
     * Fixed value returned by getID for every instance.
     */
    public static final int CHECKBOX_ID = 127;

    /**
     * Texts of the ticked choices, matched against choice texts by exact string equality when rows
     * are built.
     */
    private ArrayList<String> checkedAnswers = new ArrayList<>();


    public CheckboxQuestion() {
        super();
    }

    public CheckboxQuestion(SabianActivity activity, SurveyQuestion question) {
        super(activity, question);
        SurveyResponse response = question.response;
        // A non-empty extraData is read as a JSON string array and wins over answer; otherwise
        // answer is split on commas with surrounding whitespace dropped, e.g. "Red , Blue" gives
        // Red and Blue. Any parse failure is swallowed and leaves checkedAnswers empty.
        if (response != null) {
            try {
                String[] answers = new String[0];
                if (!SabianUtilities.IsStringEmpty(response.extraData))
                    answers = new Gson().fromJson(response.extraData, String[].class);
                else if (!SabianUtilities.IsStringEmpty(response.answer))
                    answers = response.answer.split("\\s*,\\s*");
                checkedAnswers = new ArrayList<>();
                checkedAnswers.addAll(Arrays.asList(answers));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void buildSurveyAnswer() {
        super.buildSurveyAnswer();

        // A skipped question drops its ticks, so nothing is written below; with no ticks,
        // extraData is left as it was.
        if (isSkipped) {
            checkedAnswers.clear();
        }

        if (checkedAnswers.size() > 0) {
            // Written as a JSON array, the form the constructor tries first when reading back.
            String[] answers = new String[checkedAnswers.size()];
            answers = checkedAnswers.toArray(answers);
            question.response.extraData = new Gson().toJson(answers);
        }
    }

    @Override
    public CheckboxQuestion create(SabianActivity activity, SurveyQuestion question) {
        return new CheckboxQuestion(activity, question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_checkbox_v2, parent, false);
        // Each render replaces the held holder, so later setChoices, reset and error calls act on
        // the most recently created view.
        holder = new Holder(v, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object dto, int position) {
        // Adopts the holder given here as the target of later calls, whichever render produced it.
        this.holder = (Holder) holder;
        this.holder.bind(question, position);
    }

    @Override
    public String getAnswer() {
        // Ticked texts come first, in the order they were restored or ticked, then the non-empty
        // other answer; e.g. ticks Red, Blue and other Green give "Red,Blue,Green". No ticks and
        // no other text give an empty string.
        ArrayList<CharSequence> answers = new ArrayList<>();

        answers.addAll(checkedAnswers);

        if (!(SabianUtilities.IsStringEmpty(otherAnswer)))
            answers.add(otherAnswer);

        return Joiner.on(",").join(answers);
    }

    @Override
    public void setChoices(ArrayList<String> choices, SurveyQuestion question) {
        holder.setChoices(choices);
    }

    @Override
    public void reset() {
        // These null checks let the calls come before any view exists, in which case they do
        // nothing.
        if (holder != null) holder.reset();
    }

    @Override
    public void showErrorMessage() {
        if (holder != null) holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        if (holder != null) holder.hideErrorMessage();
    }

    @Override
    public int getID() {
        return CHECKBOX_ID;
    }

    /**
     * Being an inner class, it reads and writes the outer question's checkedAnswers, question and
     * other answer directly.
     */
    private class Holder extends BaseQuestionHolder {
        private View root;

        private TextView txtTitle;
        private TextView txtAnswerValue;
        private TextView txtErrorMessage;

        private RecyclerView list;
        private EditText edtOther;

        private Context context;
        private CheckBoxItemAdapter adapter;

        private OnCheckBoxSelectListener onCheckBoxSelectListener;

        /**
         * Rebuilt by setChoices and bind; reset and the select listener work on whichever list was
         * built last.
         */
        private ArrayList<CheckboxItem> items;

        public Holder(View root, Context context) {
            super(root);
            this.root = root;
            this.context = context;
            initElements();
        }

        private void initElements() {
            // Toggles the tapped item and keeps checkedAnswers in step: unticking removes its
            // text, ticking appends it. The item is found through CheckboxItem.equals by ID, and
            // rows use the choice text as ID, so the first row with that text is the one changed.
            // The adapter is then refreshed so every row rebinds.
            onCheckBoxSelectListener = checkboxItem -> {
                int position = items.indexOf(checkboxItem);

                if (items.get(position).isChecked) {
                    items.get(position).isChecked = false;
                    checkedAnswers.remove(items.get(position).text);
                } else {
                    items.get(position).isChecked = true;
                    checkedAnswers.add(items.get(position).text);
                }

                adapter.notifyDataSetChanged();
            };

            list = root.findViewById(R.id.lst_HolderCheckBoxQuestion);
            list.setLayoutManager(new SabianFlexibleScrollLayoutManager(context, LinearLayoutManager.VERTICAL, false).setCanScrollVertically(false).setCanScrollHorizontally(false));
            list.addItemDecoration(new SabianRecyclerMarginTopDecorator(context.getResources().getDimensionPixelSize(R.dimen.dev_checkbox_bottom_margin)));

            edtOther = root.findViewById(R.id.edt_HolderQuestionCheckboxOther);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            txtAnswerValue = root.findViewById(R.id.txt_HolderQuestionViewAnswer);

            edtOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change copies the whole field into the outer other answer, so
                    // getAnswer sees the latest typing.
                    setOtherAnswer(edtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         * Replaces the question's choices and rebuilds rows from them, ticking rows whose text is
         * already in checkedAnswers; empty choice strings get no row. Unlike bind, these rows keep
         * the default enabled state.
         */
        public void setChoices(ArrayList<String> choices) {
            question.choices = choices.toArray(new String[choices.size()]);

            items = new ArrayList<>();

            question.choices = choices.toArray(new String[choices.size()]);

            // E.g. old ticks Red and Blue with new choices Blue and Green give one match, so the
            // old list is kept whole, Red included; new choices Green and Yellow give none and the
            // list is emptied.
            int checked = 0;

            if (question.choices != null) {
                String[] choiceValue = question.choices;

                for (String aValue : choiceValue) {
                    if (!SabianUtilities.IsStringEmpty(aValue)) {
                        boolean isChecked = CheckboxQuestion.this.checkedAnswers.contains(aValue);

                        if (isChecked) {
                            checked++;
                        }

                        items.add(new CheckboxItem(aValue, isChecked, aValue));
                    }
                }
            }

            // None of the new choices was checked: drop the old answers
            if (checked <= 0) checkedAnswers = new ArrayList<>();

            adapter = new CheckBoxItemAdapter(items);
            adapter.setOnCheckBoxSelectListener(onCheckBoxSelectListener);
            list.setAdapter(adapter);
        }

        @Override
        public void bind(SurveyQuestion question, int position) {
            // Required questions get a trailing asterisk and the title is prefixed by the current
            // position, e.g. position 3 and title Age give "3. Age*".
            String title = question.title;

            if (question.isRequired()) title += "*";

            int currentPosition = CheckboxQuestion.this.getCurrentPosition();
            txtTitle.setText(currentPosition + ". " + title);
            txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(), "Bold"));

            // View mode shows only the stored AnswerValue text, hides the choice list and other
            // field, and does not rebuild rows.
            if (isView) {
                list.setVisibility(View.GONE);
                edtOther.setVisibility(View.GONE);

                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);
            } else {
                SurveyQuestion cQuestion = CheckboxQuestion.this.getQuestion();

                // Rows are rebuilt from the outer question's choices on every bind, ticked where
                // the text is in checkedAnswers and enabled only when the bound question is
                // enabled.
                items = new ArrayList<>();

                if (cQuestion.choices != null) {
                    for (String aValue : cQuestion.choices) {
                        if (!SabianUtilities.IsStringEmpty(aValue)) {
                            String label = aValue;
                            boolean isChecked = CheckboxQuestion.this.checkedAnswers.contains(label);
                            items.add(new CheckboxItem(label, isChecked, aValue).setEnabled(question.isEnabled));
                        }
                    }
                }

                adapter = new CheckBoxItemAdapter(items);
                adapter.setOnCheckBoxSelectListener(onCheckBoxSelectListener);
                list.setAdapter(adapter);

                if (CheckboxQuestion.this.question.hasSpecifyOther()) {
                    edtOther.setVisibility(View.VISIBLE);
                    // Filling the field runs the text watcher, which writes the same text back to
                    // the other answer.
                    edtOther.setText(CheckboxQuestion.this.getOtherAnswer());
                }

                // Only the title and the other field are greyed here; disabled choice rows are
                // greyed by their own holders.
                if (!question.isEnabled) {
                    int disColor = ContextCompat.getColor(context, R.color.question_text_box_disabled);

                    txtTitle.setTextColor(disColor);

                    edtOther.setEnabled(false);
                    edtOther.setTextColor(disColor);
                }
            }
        }

        /**
         * Unticks every row, empties checkedAnswers and installs a fresh adapter over the same
         * items. When the other field is offered it is cleared, and through the watcher this also
         * clears the other answer.
         */
        public void reset() {
            for (CheckboxItem checkboxItem : items) {
                checkboxItem.isChecked = false;
            }

            CheckboxQuestion.this.checkedAnswers.clear();

            adapter = new CheckBoxItemAdapter(items);
            adapter.setOnCheckBoxSelectListener(onCheckBoxSelectListener);
            list.setAdapter(adapter);

            if (CheckboxQuestion.this.question.hasSpecifyOther()) {
                edtOther.setVisibility(View.VISIBLE);
                edtOther.setText("");
            }
        }

        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(CheckboxQuestion.this.errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE)
                txtErrorMessage.setVisibility(View.GONE);
        }
    }
}
