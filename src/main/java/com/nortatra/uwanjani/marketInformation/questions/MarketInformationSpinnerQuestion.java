/*
 * Presents a single-choice question as a drop-down, keeping the chosen item as the answer and an
 * optional free-text "other" answer beside it. render inflates the row and builds a Holder, which
 * stores its spinner in the outer instance, so render must run before bind. bind records the row
 * position and calls loadDetails, which merges the question's choices into the item list, restores
 * a saved selection and installs the selection listener. That listener writes the answer and, when
 * the question has a skip rule, hides or shows the rows that follow through the shared views and
 * questions collections.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketInformationSpinnerQuestion extends MarketInformationBaseQuestion {
    public static final int SPINNER_ID = 186;
    private Spinner spinner;
    private SpinnerItemsAdapter adapter;
    private String selectedItem;
    private ArrayList<MarketInformationBaseQuestion> skippedQs = new ArrayList<>();
    /**
     * Row position of this question, -1 until bind runs; the skip-rule walk starts from the row
     * after it.
     */
    private int currentPos = -1;
    /**
     * Items shown in the spinner; they start as the question's selectionItems when it has them,
     * and loadDetails appends any plain choices not yet present.
     */
    private ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();



    public MarketInformationSpinnerQuestion() {

    }

    public MarketInformationSpinnerQuestion(MarketInformationQuestion q){
        super(q);
        // Without selection items the empty list made at the field stays, to be filled from
        // choices in loadDetails.
        if(q.selectionItems != null) {
            spinnerItems = q.selectionItems;
        }
    }
    /***
     * Returns a new instance for the given question
     * @return {MarketInformationSpinnerQuestion} a new instance
     */
    @Override
    public MarketInformationSpinnerQuestion getInstance(MarketInformationQuestion q) {
        return new MarketInformationSpinnerQuestion(q);

    }

    /***
     *  Calls the {Holder}  constructor and returns its instance
     * @param parent {ViewGroup} The parent view is as used by the calling {RecyclerView.Adapter}
     * @param viewType {int} The viewType is as used by the calling {RecyclerView.Adapter}
     * @return {RecyclerView.ViewHolder} Instance of {Holder} class
     */
    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_product_spinner, parent, false);
        return new Holder(view, parent.getContext());
    }

    /***
     * Calls the {#Holder} class' {#loadDetails} method to assign values to UI widgets.
     * @param holder
     * @param id
     * @param position
     */
    @Override
    public void bind(RecyclerView.ViewHolder holder, Object id, int position) {
        int holderId = holder.getItemViewType();
        // Saved before loading so the selection listener knows which row this question occupies
        // when it walks the skip range.
        currentPos = position;
        ((Holder)holder).loadDetails(position);
    }

    /***
     * Returns the "other" answer if one was given, else the selected answer
     * @return {String} The answer
     */
    @Override
    public String getAnswer() {

        // A non-empty other answer wins over the selected item, so with answer "Maize" and
        // otherAnswer "Sorghum" the result is "Sorghum".
        if (!SabianUtilities.IsStringEmpty(otherAnswer)) {
            return otherAnswer;
        }else {
            return answer;
        }

    }
    /***
     * Returns true if the question is optional or has a selected or "other" answer, else sets an error message and returns false.
     * @return {Boolean} The status of the answer
     */
    @Override
    public boolean hasValidAnswer() {

        // The base check runs first and a failure there ends validation at once.
        boolean answered = super.hasValidAnswer();
        if (!answered) {
            return false;
        }

        // An optional question passes even with nothing chosen.
        if (!this.getQuestion().isRequired()) {
            return true;
        }
        if (SabianUtilities.IsStringEmpty(answer)) {

            // A required question with no selected item still passes when it allows an other
            // answer and that text is filled in.
            if (this.question.hasSpecifyOther() && !SabianUtilities.IsStringEmpty(otherAnswer)) {
                return true;
            }

            setErrorMessage("Please select at least one answer for " + this.question.title);
            return false;
        }

        return true;
    }
    @Override
    public int getID() {
        return SPINNER_ID;
    }

    /**
     * Binds one row's title, spinner and other box; the spinner it finds is written to the outer
     * instance, so the newest holder's spinner is the one loadDetails fills.
     */
    private class Holder extends RecyclerView.ViewHolder{

        private View root;

        private TextView txtTitle;
        private EditText txtOther;
        private Context context;
        /**
         * Raised just before the selection listener is installed so the callback that follows a
         * restored selection can be told apart from a user choice.
         */
        private boolean isSpinnerFirstTime;

        public Holder(View itemView, Context context) {
            super(itemView);
            root = itemView;
            this.context = context;
            init_elements();
        }

        private void init_elements() {
            spinner = (Spinner) root.findViewById(R.id.spn_HolderQuestionChoices);
            txtTitle = (TextView) root.findViewById(R.id.txt_HolderQuestionTitle);
            txtOther = (EditText) root.findViewById(R.id.edt_HolderQuestionSpinnerOther);

            // This first listener only clears the answer when nothing is selected; onSpinnerCheck
            // later replaces it, as a spinner keeps a single selection listener.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    setAnswer(null);
                }
            });

            txtOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit copies the whole box text into the other answer.
                    setOtherAnswer(txtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // With other answers allowed the box is shown and prefilled; since the watcher is
            // already attached, the prefill passes through setOtherAnswer as well.
            if (getQuestion().hasSpecifyOther() ){
                txtOther.setVisibility(View.VISIBLE);

                txtOther.setText(getOtherAnswer());
                String hint = "If other specify";
                if (!SabianUtilities.IsStringEmpty(question.CkOtherText)) {
                    hint = question.CkOtherText;
                }
                // CKOtherHint overrides CkOtherText, which overrides the default text; with both
                // set, CKOtherHint is the hint.
                if (!SabianUtilities.IsStringEmpty(question.CKOtherHint)) {
                    hint = question.CKOtherHint;
                }

                txtOther.setHint(hint);
            }

        }

        private void loadDetails(int position) {
            // A null or empty list is swapped for a fresh one. Otherwise the choices below that
            // are not already there are appended to it.
            if (spinnerItems == null || spinnerItems.size() <= 0) {
                spinnerItems = new ArrayList<SpinnerItem>();
            }


            String title = question.title;
            // Required questions get a trailing asterisk, so "Crop" becomes "Crop*".
            if (question.isRequired()) {
                title += "*";
            }


            int currentPosition = getCurrentPosition();
            txtTitle.setText(title);

            if(question.choices != null) {
                for (String choice : question.choices) {
                    // Items are matched by text, so repeated binds add nothing twice: items [A, B]
                    // with choices [B, C] become [A, B, C].
                    if (indexOfItemText(choice) < 0) {
                        spinnerItems.add(new SpinnerItem(choice));
                    }
                }
            }

            if (question.hasSpecifyOther()) {
                if (!SabianUtilities.IsStringEmpty(question.CkOtherText)) {
                    String otherText = question.CkOtherText;
                }
            }

            // A fresh adapter is built on each bind over the same item list, so spinner positions
            // equal list indexes.
            adapter = new SpinnerItemsAdapter(context, -1, spinnerItems);

            spinner.setAdapter(adapter);

            if(answer != null && getQuestion().choices != null) {
                // The stored answer is matched against the adapter's items to restore the selection.
                    spinner.setSelection(indexOfItemText(answer));
            }

            // The listener lowers this flag again at the end of every callback it does not skip.
            isSpinnerFirstTime = true;
            onSpinnerCheck();

        }

        private void onSpinnerCheck() {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a restored answer's own callback is skipped; with no answer the first
                    // choice is taken, as in the loader question.
                    if (isSpinnerFirstTime && answer != null) {
                        isSpinnerFirstTime = false;
                        return;
                    }
                    // position indexes spinnerItems directly because the adapter was built on that
                    // list.
                    SpinnerItem item = spinnerItems.get(position);

                    // An item with ID -2 reveals the other box; picking any other item clears the
                    // other answer but leaves the box's visibility as it is.
                    if (item.getID() == -2) {
                        txtOther.setVisibility(View.VISIBLE);
                    }else {
                        setOtherAnswer(null);
                    }

                    // With plain choices the item text is the answer; otherwise the item ID is
                    // stored as text, so ID 7 gives "7".
                    if(getQuestion().choices != null){
                        setAnswer(item.getText());
                    }else {
                        setAnswer(item.getID() + "");
                    }
                    SabianUtilities.WriteLog(question.Name + " is " + getAnswer() + " bro");
                    // Skip rules run only once a non-empty answer exists, and getAnswer may return
                    // the other answer here.
                    if (!SabianUtilities.IsStringEmpty(getAnswer())) {
                        if (question.hasSkipRule()) {

                            Log.e("Dev2018_SkipRule", "Old size " + questions.size());
                            // A local copy is walked so the stored row position stays unchanged.
                            int currentPos = MarketInformationSpinnerQuestion.this.currentPos;

                            // Rows after this one up to and including the target are affected: at
                            // position 3 with target 6, rows 4, 5 and 6 change.
                            int skipToQuizNumber = question.getSkipToQuizNumber();
                            // canSkip sets the direction for the whole range: true hides every row
                            // in it, false shows them.
                            boolean isHide = question.canSkip(getAnswer());
                            SabianUtilities.WriteLog("Current pos for " + question.title + " " + currentPos + " Next pos " + skipToQuizNumber);
                            // Show or hide every question up to the skip target
                            while (++currentPos <= skipToQuizNumber) {
                                // Rows with no registered view are passed over.
                                if(views.get(currentPos) == null){
                                    continue;
                                }
                                views.get(currentPos).view.setVisibility(isHide ? View.GONE : View.VISIBLE);
                                MarketInformationBaseQuestion baseQuestion = views.get(currentPos).question;
                                // The hidden flag is set on the question as well as on its view,
                                // and the question is written back at its own index in the shared
                                // questions list.
                                baseQuestion.setHidden(isHide);
                                int qsIndex = questions.indexOf(baseQuestion);
                                questions.set(qsIndex, baseQuestion);

                                Log.e("Dev2018_Qs", "Question for " + questions.get(qsIndex).question.title + " hidden status is " + isHide);
                            }
                        }
                    }

                    isSpinnerFirstTime = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

        /**
         * Returns the first index whose item text equals text exactly, case included, or -1 when
         * none does; text must not be null.
         */
        private int indexOfItemText(String text) {
            for (int i = 0; i < spinnerItems.size(); i++) {
                if (text.equals(spinnerItems.get(i).getText())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Slides the view down by its own height while fading it to transparent over 300 ms, then
         * marks it GONE.
         */
        private void animateFadeOut(final View view) {
            view.animate().translationY(view.getHeight()).alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator arg0) {
                    super.onAnimationEnd(arg0);
                    view.setVisibility(View.GONE);
                }

            });
        }

        /**
         * Animates to full opacity over 300 ms with the same downward translation, and marks the
         * view VISIBLE only when the animation ends.
         */
        private void animateFadeIn(final View view) {
            view.animate().translationY(view.getHeight()).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator arg0) {
                    super.onAnimationEnd(arg0);
                    view.setVisibility(View.VISIBLE);
                }

            });
        }
    }
}
