/*
 * Shows a free-text survey question as a row with a title, an input box, a read-only answer line
 * and an error line, and checks the typed answer. A factory instance's create builds the
 * per-question object; render inflates the row and makes the inner Holder, and bind wires that
 * Holder to the question. The Holder's text listener writes every edit straight into the shared
 * answer, which hasValidAnswer later reads. reset, showErrorMessage and hideErrorMessage do
 * nothing until render or bind has stored a Holder.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.helpers.SurveyConfig;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextBoxQuestion extends BaseQuestion {
    /**
     * The constant that getID reports for this question type.
     */
    public static final int TEXTBOX_ID=123;
    /**
     * The most recently rendered or bound Holder. The reset and error-message methods act on it
     * and skip their work while it is null.
     */
    protected Holder holder;

    public TextBoxQuestion(){}

    protected TextBoxQuestion(SabianActivity activity, SurveyQuestion question) {
        super(activity, question);

    }

    @Override
    public TextBoxQuestion create(SabianActivity activity, SurveyQuestion question) {
        // Used through an instance made with the public no-argument constructor, which serves as a
        // factory for question-backed instances.
        return new TextBoxQuestion(activity,question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textbox,parent,false);
        holder=new Holder(view,parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        holder.getItemViewType();
        // The cast assumes the holder came from this class's render, so it is always this class's
        // Holder.
        this.holder = (Holder)holder;
        this.holder.bind(question,position);
    }

    @Override
    public void reset(){
        if (this.holder!=null){
            this.holder.reset();
        }
    }


    @Override
    public void showErrorMessage() {
        if (this.holder!=null){
            this.holder.showErrorMessage();
        }
    }

    @Override
    public void hideErrorMessage() {
        if (this.holder!=null){
            this.holder.hideErrorMessage();
        }
    }

    @Override
    public boolean hasValidAnswer() {

        //If not valid super
        if (!super.hasValidAnswer()){
            return false;
        }

        // Read after the parent check so both checks run against the same stored answer.
        String answer=this.getAnswer();

        //Validate the length of string provided
        if (question.hasLimit()){
            // An empty answer skips the length rule, so a blank optional answer passes here.
            if (!SabianUtilities.IsStringEmpty(answer)){
                int limit=question.LimitDigits;
                // Counts UTF-16 chars: with LimitDigits 5, "abcdef" gives 6 and fails, while
                // "abcde" gives 5 and passes.
                int length=answer.toCharArray().length;

                if (length>limit){
                    this.setErrorMessage("Too many characters provided for "+question.title);
                    return false;
                }
            }
        }

        //Validate no numbers for text only
        if (question.isTextOnly()){
            if (!SabianUtilities.IsStringEmpty(answer)){


                try{
                    boolean foundMatch=false;
                    //list of regular expression
                    String[] regularExpressions = SurveyConfig.getTextOnlyRegexPatterns(getActivity());
                    // A null or empty pattern list leaves text-only answers unchecked.
                    if (regularExpressions!=null && regularExpressions.length>0) {
                        // Any single pattern that finds a match anywhere in the answer fails it,
                        // and the loop stops at that first hit.
                        for (String patternToBeTested : regularExpressions) {
                            Pattern pattern = Pattern.compile(patternToBeTested);
                            Matcher matcher = pattern.matcher(answer);
                            boolean isPatternMatchFound = matcher.find();

                            if (isPatternMatchFound) {
                                foundMatch=true;
                                break;
                            }
                        }

                        if (foundMatch) {
                            setErrorMessage("Answer must not contain numbers or special characters");
                            return false;
                        }
                    }

                }catch (Exception ex){
                    SabianUtilities.WriteLog("Failed to validate text only "+ex.getMessage());
                    ex.printStackTrace();
                }

            }
        }


        return true;

    }

    @Override
    public int getID() {
        return TEXTBOX_ID;
    }

    /**
     * Row view holder; its listener and reset call back into the outer question to read or change
     * the answer.
     */
    protected class Holder extends BaseQuestionHolder{

        protected View root;
        protected Context context;

        protected TextView txtTitle,txtAnswerValue,txtErrorMessage;
        protected EditText editText;

        public Holder(View item, Context context) {
            super((item));
            this.root=item;
            this.context=context;

            this.initElement();
        }

        protected void initElement(){
            this.editText= root.findViewById(R.id.edt_HolderQuestionTextbox);
            this.txtTitle= root.findViewById(R.id.txt_HolderQuestionTitle);
            this.txtErrorMessage= root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            this.txtAnswerValue= root.findViewById(R.id.txt_HolderQuestionViewAnswer);

            // Title in bold and input in regular Roboto, both loaded through the activity's
            // application context.
            this.txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(),"Bold"));
            this.editText.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(),"Regular",true));

            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Reads the full box content rather than the changed slice, so the answer
                    // always mirrors the whole text.
                    String newText=editText.getText().toString();

                    TextBoxQuestion.this.setAnswer(newText);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


        }



        @Override
        public void bind(SurveyQuestion question, int position) {


            String text=question.title;

            if (question.isRequired()){
                text +="*";
            }

            // The number comes from the current position, so the prefix follows list order;
            // position 3 with title "Name", required, limit 10 gives "3.Name* (Max : 10 digits)".
            TextBoxQuestion.this.number=TextBoxQuestion.this.getCurrentPosition();

            String title=TextBoxQuestion.this.number+"."+text;

            if (question.hasLimit()){
                int limit=question.LimitDigits;
                title +=" (Max : "+limit+" digits)";
            }

            //register max number
            this.registerFilters(question);

            editText.setEnabled(question.isEnabled);
            this.txtTitle.setText(title);
            this.editText.setHint("Enter Answer");

            // A non-empty answer is pushed into the box. When the answer is empty, the
            // EditText is cleared.
            if (!SabianUtilities.IsStringEmpty(TextBoxQuestion.this.getAnswer())){
                // setText fires the text listener, which writes the same text back as the answer.
                this.editText.setText(TextBoxQuestion.this.getAnswer());
            }else{
                this.editText.setText("");
            }

            // View mode shows question.AnswerValue instead of the box and returns early, so the
            // disabled colouring below is skipped.
            if (TextBoxQuestion.this.isView){
                editText.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);
                return;
            }

            if (!question.isEnabled){

                // A disabled question greys the input text, the hint and the title with one
                // colour.
                int colorId= ContextCompat.getColor(context,R.color.question_text_box_disabled);

                editText.setTextColor(colorId);
                editText.setHintTextColor(colorId);
                txtTitle.setTextColor(colorId);

            }



        }

        protected void registerFilters(SurveyQuestion question){

            ArrayList<InputFilter> inputFilterArrayList=new ArrayList<InputFilter>();

            if (question.hasLimit()){
                InputFilter inputFilter =new InputFilter.LengthFilter(question.LimitDigits);
                inputFilterArrayList.add(inputFilter);
            }


            // setFilters is only called when at least one filter exists, so a question without a
            // limit leaves the box's filters as they are.
            if (inputFilterArrayList.size()>0){
                InputFilter[] filters= new InputFilter[inputFilterArrayList.size()];
                filters=inputFilterArrayList.toArray(filters);
                editText.setFilters(filters);
            }

        }

        public void reset(){
            // Clearing the box already fires the listener with an empty answer; the next line sets
            // it explicitly as well.
            this.editText.setText("");
            TextBoxQuestion.this.setAnswer("");
        }


        @Override
        public void showErrorMessage() {
            // Shows whatever message the last failed validation stored.
            this.txtErrorMessage.setText(TextBoxQuestion.this.errorMessage);
            this.txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            this.txtErrorMessage.setText("");

            // Hides the line only when it is showing; the text is cleared either way.
            if (this.txtErrorMessage.getVisibility()==View.VISIBLE){
                this.txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }
}
