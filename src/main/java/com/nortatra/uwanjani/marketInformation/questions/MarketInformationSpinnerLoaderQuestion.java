/*
 * A single survey question shown as a RecyclerView row, with a drop-down of choices fetched from
 * the question's choices URL and an optional free-text "other" box. render inflates the row, and
 * its Holder stores the spinner, text box and loader widgets in fields of the outer object; bind
 * then fills the row and calls loadOnline, which uses those fields. Picking an item records its ID
 * as the answer and, when the question has a skip rule, hides or shows the following questions up
 * to the skip target. getAnswer and hasValidAnswer read the same answer and otherAnswer state that
 * the listeners write.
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

import com.github.ybq.android.spinkit.SpinKitView;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MarketInformationSpinnerLoaderQuestion extends  MarketInformationBaseQuestion
{
    public static final int SPINNER_LOADER_QUESTION_ID = 1001;
    /**
     * Replaced by question.selectionItems in the constructor when that is non-null; otherwise
     * starts empty and grows through addItem or the question's static choices.
     */
    private ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
    private Spinner spinner;
    private EditText txtOther;
    private SpinKitView spnLoader;
    private SabianOnlineHandler loader;
    private SpinnerItemsAdapter adapter;

    /**
     * Adapter position from the most recent bind; the skip rule starts counting from here.
     */
    private int currentPos;
    /**
     * Stops the static choices from being appended again on a rebind; without it, a question with
     * 3 choices bound twice would list 6 items.
     */
    private boolean choicesAdded;

    public SpinnerItemsAdapter getAdapter()
    {
        return adapter;
    }


    public ArrayList<SpinnerItem> getSpinnerItems()
    {
        return spinnerItems;
    }

    public MarketInformationSpinnerLoaderQuestion()
    {

    }

    public MarketInformationSpinnerLoaderQuestion(MarketInformationQuestion question)
    {
        super(question);

        if(question.selectionItems != null)
            spinnerItems = question.selectionItems;
    }

    public MarketInformationSpinnerLoaderQuestion addItem(SpinnerItem spinnerItem)
    {
        spinnerItems.add(spinnerItem);
        return this;
    }

    /**
     * Factory so a prototype of this type can produce a fresh instance for each question model.
     */
    @Override
    public MarketInformationBaseQuestion getInstance(MarketInformationQuestion question)
    {
        return new MarketInformationSpinnerLoaderQuestion(question);
    }

    /**
     * The Holder constructor assigns the outer spinner, txtOther and spnLoader fields, so render
     * must run before bind or loadOnline touch them.
     */
    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int position)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_spinner_loader,parent,false);
        return new Holder(view,parent.getContext());
    }

    /**
     * The position is stored before loadDetails because the selection listener installed there
     * reads currentPos for the skip range; a network load is started on every bind.
     */
    @Override
    public void bind(RecyclerView.ViewHolder holder, Object o,int currentPos)
    {
        this.currentPos = currentPos;
        ((Holder)holder).loadDetails(currentPos);

        loadOnline();
    }

    /**
     * The handler is built once and reused, so later binds only call get() again. The callbacks
     * swap the spinner and the loader widget and pass the response string to the question's
     * listener without changing spinnerItems themselves.
     */
    public void loadOnline()
    {
        if(loader == null)
        {
            loader = new SabianOnlineHandler(question.getContext(), question.getChoicesUrl(), new SabianOnlineHandler.OnRequestListener()
            {
                @Override
                public void onBeforeLoad()
                {
                    spinner.setVisibility(View.GONE);
                    txtOther.setVisibility(View.GONE);

                    spnLoader.setVisibility(View.VISIBLE);

                    // A fresh map on each request, which the listener may fill before it is handed
                    // to the loader.
                    HashMap<String, String> params = new HashMap<>();
                    if (question.getOnChoicesItemsLoadListener() != null)
                        question.getOnChoicesItemsLoadListener().onBeforeLoaded(params, MarketInformationSpinnerLoaderQuestion.this);

                    loader.setParams(params);
                }

                @Override
                public void onSuccessLoad(String data)
                {

                    spnLoader.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    // The "other" box comes back only for questions that allow a specified other
                    // answer, after success and after error alike.
                    txtOther.setVisibility(question.hasSpecifyOther() ? View.VISIBLE : View.GONE);
                    if (question.getOnChoicesItemsLoadListener() != null)
                        question.getOnChoicesItemsLoadListener().onDataLoaded(data, MarketInformationSpinnerLoaderQuestion.this);
                }

                @Override
                public void onErrorLoad(String data,String error,int requestCode)
                {
                    spnLoader.setVisibility(View.GONE);
                    txtOther.setVisibility(question.hasSpecifyOther() ? View.VISIBLE : View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    if (question.getOnChoicesItemsLoadListener() != null)
                        question.getOnChoicesItemsLoadListener().onDataError(error, requestCode, MarketInformationSpinnerLoaderQuestion.this);
                }

            });
        }
        loader.get();
    }

    /**
     * Typed text wins over the selection; for example, answer "3" with otherAnswer "Maize" yields
     * "Maize".
     */
    @Override
    public String getAnswer()
    {
        return !SabianUtilities.IsStringEmpty(otherAnswer) ? otherAnswer : answer;
    }

    /**
     * Base checks come first, and optional questions pass without a selection. A required one
     * passes with a selected ID, or with no selection but non-empty other text when other is
     * allowed; otherwise it sets an error naming the question title.
     */
    @Override
    public boolean hasValidAnswer()
    {
        if (!super.hasValidAnswer())
            return false;

        if(!getQuestion().isRequired()) return true;

        if (SabianUtilities.IsStringEmpty(answer))
        {
            //Nothing was selected from spinner so check if it has a textbox
            if (question.hasSpecifyOther()&& !SabianUtilities.IsStringEmpty(otherAnswer))
                return true;

            setErrorMessage("Please select at least one answer for " + question.title);
            return false;
        } else
            return true;

    }

    /**
     * Type identifier returned for this question kind.
     */
    @Override
    public int getID() {
        return SPINNER_LOADER_QUESTION_ID;
    }

    /**
     * Inner, not static, so it writes the outer question's widget fields and answer state
     * directly.
     */
    private class Holder extends  RecyclerView.ViewHolder
    {
        private View root;
        private TextView txtTitle;
        private Context context;
        /**
         * Lets the first selection callback after an adapter is attached be ignored when a stored
         * answer is being restored.
         */
        private boolean isSpinnerFirstTime = true;

        public Holder(View root,Context context)
        {
            super(root);
            this.root= root;
            this.context = context;
            init_elements();

        }

        private void init_elements()
        {
            spinner = root.findViewById(R.id.spn_HolderQuestionChoices);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            spnLoader = root.findViewById(R.id.skv_HolderQuestionChoicesLoader);
            txtOther = root.findViewById(R.id.edt_HolderQuestionSpinnerOther);

            // Only active until loadDetails calls onSpinnerCheck, which installs the listener that
            // records selections.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    setAnswer(null);
                }
            });

            txtOther.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                // Every keystroke stores the whole current text as the other answer.
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    setOtherAnswer(txtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            if (getQuestion().hasSpecifyOther())
            {
                txtOther.setVisibility(View.VISIBLE);
                txtOther.setText(getOtherAnswer());
                // The hint falls back from CKOtherHint to CkOtherText to the literal default.
                String hintText = (!SabianUtilities.IsStringEmpty(question.CkOtherText)) ? question.CkOtherText : "If other specify";
                String prompt = (!SabianUtilities.IsStringEmpty(question.CKOtherHint)) ? question.CKOtherHint : hintText;
                txtOther.setHint(prompt);
            }
        }

        /**
         * Rebuilds the row on each bind: the title gets an asterisk when required, the static
         * choices are appended once, a new adapter is attached, and any stored selection is
         * restored before the selection listener is installed.
         */
        private void loadDetails(int currentPos)
        {
            if(spinnerItems == null) spinnerItems =  new ArrayList<>();
            String title = question.title;
            if (question.isRequired())
                title += "*";

            MarketInformationSpinnerLoaderQuestion.this.getCurrentPosition();
            txtTitle.setText(title);


            if(question.choices != null && !choicesAdded)
            {
                for (String choice : question.choices)
                {
                    spinnerItems.add(new SpinnerItem(choice));
                }
                choicesAdded = true;
            }

            if (question.hasSpecifyOther() && !SabianUtilities.IsStringEmpty(question.CkOtherText))
            {
                String title_text = question.CkOtherText;
            }

            adapter = new SpinnerItemsAdapter(context, -1, spinnerItems);
            // Reset before setAdapter because attaching an adapter or calling setSelection
            // triggers an onItemSelected call that is not a user choice.
            isSpinnerFirstTime = true;
            spinner.setAdapter(adapter);

            // Items are matched by their ID as a string against answer, not against getAnswer, and
            // the first match is selected.
            if(getAnswer() != null && getQuestion().choices != null)
            {
                for (int i = 0; i < spinnerItems.size(); i++)
                {
                    if ((spinnerItems.get(i).getID() + "").equals(answer))
                    {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }
            else
            {
                // With no stored answer and an "other" option, index 1 is preselected when at
                // least two items exist.
                if(question.hasSpecifyOther() && spinnerItems.size() > 1)
                    spinner.setSelection(1);
            }

            onSpinnerCheck();
        }

        private void onSpinnerCheck()
        {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l)
                {

                    // Swallows the callback caused by restoring a stored answer, so it neither
                    // overwrites the answer nor reapplies the skip rule.
                    if (isSpinnerFirstTime && getAnswer() != null)
                    {
                        isSpinnerFirstTime = false;
                        return;
                    }

                    SpinnerItem spinnerSelection = spinnerItems.get(pos);
                    // Any item whose ID is not -2 clears the typed other answer; the item with ID
                    // -2 keeps it.
                    if (spinnerSelection.getID() != -2)
                    {
                        //Clear out the other field unless the "other" item was selected
                        setOtherAnswer(null);
                    }

                    // The answer is stored as the item ID in string form, the same form
                    // loadDetails compares when restoring.
                    setAnswer(spinnerSelection.getID() + "");

                    SabianUtilities.WriteLog(question.Name + " is " + getAnswer() + " bro");


                    // Runs only when a non-empty answer exists and the question defines a skip
                    // rule.
                    if (!SabianUtilities.IsStringEmpty(getAnswer()) && question.hasSkipRule())
                    {
                        Log.e("Dev2018_SkipRule", "Old size " + questions.size());

                        int startCopyAt = currentPos;

                        int endCopyAt = question.getSkipToQuizNumber();
                        boolean shouldSkipStuff = question.canSkip(getAnswer());

                        String Logger = "Current pos for " + question.title + " " + startCopyAt + " Next pos " + endCopyAt;

                        SabianUtilities.WriteLog(Logger);
                        // Hide or show every question after this one up to the skip target
                        for (int i = ++startCopyAt; i <= endCopyAt; i++)
                        {
                            // Positions with no stored view entry are passed over.
                            if(views.get(i) == null)
                                continue;

                            views.get(i).view.setVisibility(shouldSkipStuff ? View.GONE : View.VISIBLE);

                            MarketInformationBaseQuestion marketInformationQuestion = views.get(i).question;
                            // The hidden flag is set on the question object as well as on its
                            // view, so the question list reflects the same state.
                            marketInformationQuestion.setHidden(shouldSkipStuff);
                            int position = questions.indexOf(marketInformationQuestion);
                            questions.set(position, marketInformationQuestion);
                            Log.e("Dev2018_Qs", "Question for " + questions.get(position).question.title + " hidden status is " + shouldSkipStuff);


                        }

                    }
                    // Cleared after any callback so later selections are treated as user choices.
                    isSpinnerFirstTime = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {}
            });
        }

        /**
         * Slides the view down by its own height while fading it to transparent over 300 ms, then
         * sets it to GONE once the animation ends.
         */
        private void animateFadeOut(final View view)
        {

            view.animate().translationY(view.getHeight())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
        /**
         * Fades the view to opaque over 300 ms while translating it by its height, and sets it to
         * VISIBLE only when the animation ends.
         */
        private void animateFadeIn(final View view)
        {
            view.animate().translationY(view.getHeight())
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);

                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }
}
