/*
 * Shows a question's choices in a spinner, with an optional free-text "other" box, and records the
 * picked choice as the question's answer. render inflates the spinner layout into a Holder, and
 * bind stores the row position before the holder fills in the title, the choices and any earlier
 * selection. When a choice is picked on a question with a skip rule, the holder hides or shows
 * every row between this one and the skip target and marks each of those questions hidden to
 * match, working on the views and questions lists it reads from the enclosing class. getAnswer
 * prefers the other-text over the spinner choice, and hasValidAnswer accepts either one for a
 * required question.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketInformationDropDownQuestion extends MarketInformationBaseQuestion {
    /**
     * Fixed type identifier returned by getID; the numeric question type returns 139 instead.
     */
    public static final int SPINNER_ID = 126;
    private String selectedItem;

    private ArrayList<MarketInformationBaseQuestion> skippedQs = new ArrayList<>();
    /**
     * Adapter position from the last bind, -1 until then; the skip loop counts its range from
     * here, so it must match the row the holder is showing.
     */
    private int currentPos = -1;

    public MarketInformationDropDownQuestion() {

    }

    public MarketInformationDropDownQuestion(MarketInformationQuestion question) {
        super(question);
    }

    @Override
    public MarketInformationDropDownQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInformationDropDownQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_spinner, parent, false);
        return new Holder(view, parent.getContext());
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object data, int position) {
        holder.getItemViewType();
        // Stored before loadDetails so that the selection listener installed there starts its skip
        // range from this row.
        currentPos = position;
        ((Holder) holder).loadDetails(position);
    }

    @Override
    public String getAnswer() {
        // Non-empty other-text wins over the spinner choice: with answer "Maize" and other-text
        // "Sorghum", the result is "Sorghum".
        if (!SabianUtilities.IsStringEmpty(otherAnswer))
            return otherAnswer;
        else
            return answer;
    }

    @Override
    public boolean hasValidAnswer() {
        // Base checks run first, and an optional question then passes whatever its content.
        if (!super.hasValidAnswer())
            return false;

        if (!getQuestion().isRequired())
            return true;

        if (SabianUtilities.IsStringEmpty(answer)) {
            // A required question with no spinner selection passes only when it allows
            // specify-other and the box holds text.
            if (question.hasSpecifyOther() && !SabianUtilities.IsStringEmpty(otherAnswer)) {
                //The dropdown has "other answer" answer and a value provided in edit text box
                return true;
            } else {
                setErrorMessage("Please select at least one answer for " + question.title);
                return false;
            }
        } else
            return true;
    }

    @Override
    public int getID() {
        return SPINNER_ID;
    }

    private class Holder extends RecyclerView.ViewHolder {
        private View root;
        private TextView txtTitle;
        private EditText txtOther;
        private Context context;
        private SpinnerAdapter adapter;
        private SabianSpinner spinner;

        /**
         * Creates the holder for a dropdown question
         *
         * @param itemView RecyclerViewItem
         */
        public Holder(View itemView, Context context) {
            super(itemView);
            this.root = itemView;
            this.context = context;

            init_elements();
        }

        private void init_elements() {
            spinner = root.findViewById(R.id.spn_HolderQuestionChoices);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtOther = root.findViewById(R.id.edt_HolderQuestionSpinnerOther);

            // This listener only clears the answer when nothing is selected; loadDetails later
            // replaces it with one that records each selection.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //DO NOTHING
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
                    // Each keystroke copies the box's whole text into the other-answer, so
                    // getAnswer sees it at once.
                    setOtherAnswer(txtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The box is shown only for questions that allow specify-other, and it is refilled
            // from the stored other-answer so text survives rebinding.
            if (getQuestion().hasSpecifyOther()) {
                txtOther.setVisibility(View.VISIBLE);
                txtOther.setText(getOtherAnswer());
            }
        }

        /**
         * Shifts the position and the skip target of each question from startPos to the end of the
         * list up by num, so skip targets keep pointing at the same rows after num rows are
         * inserted; startPos must lie within 0..questions.size(). Example: startPos 3, num 2 turns
         * a question at position 5 that skips to 8 into one at 7 that skips to 10.
         */
        private void notifyPositionAddedBelow(int startPos, int num) {
            /**
             * Increment the positions of all questions from startPos onwards
             */
            for (MarketInformationBaseQuestion q : questions.subList(startPos, questions.size())) {
                q.setPosition(q.position + num);

                if (q.question.hasSkipRule()) {
                    /**
                     * Increment skip rule objective
                     */
                    q.question.setSkipToQuizNumber(q.question.getSkipToQuizNumber() + num);
                }
            }
        }

        /**
         * Inverse of notifyPositionAddedBelow: with num 2, a question at 7 that skips to 10 goes
         * back to 5 and 8.
         */
        private void notifyPositionRemovedBelow(int startPos, int num) {
            /**
             * Decrement the positions of all questions from startPos onwards
             */
            for (MarketInformationBaseQuestion q : questions.subList(startPos, questions.size())) {
                q.setPosition(q.position - num);

                if (q.question.hasSkipRule()) {
                    /**
                     * Decrement skip rule objective
                     */
                    q.question.setSkipToQuizNumber(q.question.getSkipToQuizNumber() - num);
                }
            }
        }

        private void loadDetails(int position) {
            String title = question.title;
            // Builds "<position>. <title>" with "*" for required questions; a required "Crop" at
            // position 4 reads "4. Crop*".
            title = question.isRequired() ? title + "*" : title;
            title = getCurrentPosition() + ". " + title;

            txtTitle.setText(title);

            // A question without choices gets an empty array, so the adapter still has a list to
            // show.
            String[] choices = new String[0];
            if (MarketInformationDropDownQuestion.this.question.choices != null)
                choices = MarketInformationDropDownQuestion.this.question.choices;

            // The resource id is not used for drawing, because the adapter inflates its own item
            // layout in both getView and getDropDownView.
            adapter = new SpinnerAdapter(context, -1, choices);
            spinner.setAdapter(adapter);

            if (MarketInformationDropDownQuestion.this.answer != null) {
                List<String> list = Arrays.asList(MarketInformationDropDownQuestion.this.getQuestion().choices);

                // The stored answer is found by equality among the choices, giving the index to
                // select.
                int i = list.indexOf(MarketInformationDropDownQuestion.this.answer);
                spinner.setSelection(i);
            }

            // Installed after the adapter and the selection are set, replacing the listener from
            // init_elements.
            onSpinnerCheck();
        }

        private void onSpinnerCheck() {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the picked index back to its choice string.
                    setAnswer(getQuestion().choices[position]);

                    // getAnswer may return the other-text here, so canSkip below sees whichever
                    // answer wins.
                    if (!SabianUtilities.IsStringEmpty(getAnswer()) && question.hasSkipRule()) {
                        Log.e("Dev2018_SkipRule", "Old size " + questions.size());
                        int startPos = currentPos;
                        int endPos = question.getSkipToQuizNumber();

                        // True hides the rows in the range and false shows them again, so picking
                        // a different choice can undo an earlier skip.
                        boolean skip = question.canSkip(getAnswer());

                        // Hide or show every question between this one and the skip target
                        while (++startPos < endPos) {
                            views.get(startPos).view.setVisibility(skip ? View.GONE : View.VISIBLE);

                            MarketInformationBaseQuestion q = views.get(startPos).question;
                            q.setHidden(skip);

                            // The hidden flag is written back into questions at the question's own
                            // index.
                            int index = questions.indexOf(q);
                            questions.set(index, q);

                            Log.e("Dev2018_Qs", "Question for " + questions.get(index).question.title + " hidden status is " + questions.get(index).isHidden);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Slides the view down by its own height while fading it to transparent over 300 ms, and
         * sets it to GONE only once the animation ends.
         */
        private void animateFadeOut(View view) {
            view.animate()
                    .translationY(view.getHeight())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * Same slide as the fade-out but toward full opacity, and the view is set to VISIBLE only
         * when the animation ends.
         */
        private void animateFadeIn(View view) {
            view.animate()
                    .translationY(view.getHeight())
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Spinner subclass whose constructors pass straight through; the holder's spinner field is
     * typed as this class.
     */
    public static class SabianSpinner extends Spinner {
        public SabianSpinner(Context context) {
            super(context);
        }

        public SabianSpinner(Context context, int mode) {
            super(context, mode);
        }

        public SabianSpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SabianSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public SabianSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public SabianSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
            super(context, attrs, defStyleAttr, defStyleRes, mode);
        }

        public SabianSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme) {
            super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
        }

        /**
         * Runs the spinner's own detach routine directly, which dismisses an open dropdown popup
         * without the view leaving the window.
         */
        public void hideSpinnerDropdown() {
            onDetachedFromWindow();
        }
    }

    /**
     * ArrayAdapter that draws both the closed spinner and its dropdown rows with one item layout,
     * taking labels from its own list.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {
        private Context context;
        private AdapterView.OnItemClickListener onItemClickListener;

        /**
         * Cached on each row view as its tag, so a recycled row skips the findViewById lookup.
         */
        private class Holder {
            TextView name;
        }

        /**
         * Filled once from the constructor's array; getView and getDropDownView read labels from
         * here by position.
         */
        ArrayList<String> results = new ArrayList<>();

        public SpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);

            results.addAll(Arrays.asList(objects));
            this.context = context;
        }

        /**
         * Returns this adapter so the call can be chained.
         */
        public SpinnerAdapter setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.onItemClickListener = listener;

            return this;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is used only when a row is inflated; a recycled row's tag replaces it.
            Holder holder = new Holder();

            if (convertView != null)
                holder = (Holder) convertView.getTag();
            else {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_spinner_item, null, false);

                holder.name = convertView.findViewById(R.id.txt_ViewHolderSpinnerText);

                convertView.setTag(holder);
            }

            String result = results.get(position);
            //Load data
            holder.name.setText(result);

            return convertView;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            // Same recycling and labelling as getView, applied to the rows of the open dropdown
            // list.
            Holder holder = new Holder();

            if (convertView != null)
                holder = (Holder) convertView.getTag();
            else {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_spinner_item, null, false);

                holder.name = convertView.findViewById(R.id.txt_ViewHolderSpinnerText);

                convertView.setTag(holder);
            }

            String result = results.get(position);
            //Load data
            holder.name.setText(result);

            return convertView;
        }
    }
}
