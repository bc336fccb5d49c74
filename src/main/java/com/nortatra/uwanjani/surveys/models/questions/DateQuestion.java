/*
 * Date question whose answer is a yyyy-MM-dd string picked from a Material date picker dialog. The
 * constructor reads fixed and day-based lower and upper bounds from the SurveyQuestion and seeds
 * selectedCalendar from any saved answer. The picker opens on that calendar and is limited to the
 * tighter of each pair of bounds. The inner Holder renders the title, button and error text, and
 * writes each picked date back through setAnswer. hasValidAnswer adds bound checks on top of the
 * base rules and reports the limits as readable dates.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;

public class DateQuestion extends BaseQuestion{
    /**
     * The pattern written by the picker is also the ISO form that LocalDate.parse reads back, so
     * saved answers round-trip.
     */
    protected static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Type ID reported by getID.
     */
    public static final int DATE_ID = 125;
    /**
     * Latest holder from render or bind. reset and the error methods do nothing while it is null.
     */
    protected Holder holder;
    protected int position;

    /**
     * Fixed bounds, null when absent. The next* pair hold the day-based bounds taken from the
     * question.
     */
    protected LocalDate maximumDate;
    protected LocalDate minimumDate;
    protected LocalDate nextMaximumDate;
    protected LocalDate nextMinimumDate;

    protected int maxDays;
    protected int minDays;
    
    /**
     * Shared by initSelectedDate, the picker's initial selection and onDateSet, which edits it in
     * place. reset does not clear it, so the picker reopens on the last chosen date.
     */
    protected Calendar selectedCalendar;
    /**
     * Used only to print limit dates in error messages.
     */
    private static final String READABLE_DATE_FORMAT = "dd MMMM YYYY";

    /**
     * Leaves the bounds null and selectedCalendar unset, and Holder's constructor then supplies
     * the current date.
     */
    public DateQuestion(){

    }

    public DateQuestion(SabianActivity activity, SurveyQuestion question) {
        super(activity,question);
        maximumDate = question.getMaximumDate();
        minimumDate = question.getMinimumDate();
        nextMaximumDate = question.getMaximumDateBasedOnDays();
        nextMinimumDate = question.getMinimumDateBasedOnDays();

        maxDays = question.MaximumDays;
        minDays = question.MinimumDays;

        initSelectedDate();
    }

    /**
     * Starts at now and moves to the saved answer's date when that answer parses. A saved answer
     * that fails to parse is logged and the current date kept. LocalDate.toDate gives local
     * midnight of that day.
     */
    protected void initSelectedDate(){
        selectedCalendar = Calendar.getInstance();
        if ( null != question.response ){
            if ( !SabianUtilities.IsStringEmpty(question.response.answer) ){
                try{
                    LocalDate date = LocalDate.parse(question.response.answer);
                    selectedCalendar.setTime(date.toDate());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public DateQuestion create(SabianActivity activity,SurveyQuestion question) {
        return new DateQuestion(activity,question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_date,parent,false);
        Holder holder = new Holder(view,parent.getContext());
        this.holder = holder;
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object data, int position) {
        // The adapter position is stored here, but Holder.bind then replaces it with
        // getCurrentPosition.
        this.position = position;
        this.holder = (Holder) holder;
        this.holder.bind(question,position);
    }

    @Override
    public int getID() {
        return DATE_ID;
    }

    /**
     * Runs the base rules first. Only when the question asks for date validation does it check the
     * day-based bounds and then the fixed bounds, and the first bound broken sets the error and
     * stops. Any text LocalDate.parse rejects, empty text included, ends in the invalid-date
     * error, as does any other exception from the checks.
     */
    @Override
    public boolean hasValidAnswer() {
        if ( !super.hasValidAnswer()){
            return false;
        }
        if ( !question.needsDateValidation()){
            return true;
        }
        String answer = getAnswer();
        try {
            final LocalDate date = LocalDate.parse(answer);
            // Limits are inclusive: a date equal to nextMaximumDate passes, and one day after it
            // fails.
            if ( question.hasMaximumDays()){
                if ( date.isAfter(nextMaximumDate)){
                    setErrorMessage(String.format(getActivity().getString(R.string.date_greater_than_maximum_error),nextMaximumDate.toString(READABLE_DATE_FORMAT) ) );
                    return false;
                }
            }
            if ( question.hasMinimumDays()){
                if ( date.isBefore(nextMinimumDate)){
                    setErrorMessage(String.format(getActivity().getString(R.string.date_smaller_than_minimum_error),nextMinimumDate.toString(READABLE_DATE_FORMAT) ) );
                    return false;
                }
            }
            
            if ( null != maximumDate ){
                if ( date.isAfter(maximumDate)){
                    setErrorMessage(String.format(getActivity().getString(R.string.date_greater_than_maximum_error),maximumDate.toString(READABLE_DATE_FORMAT) ) );
                    return false;
                }
            }
            
            if ( null != minimumDate ){
                if ( date.isBefore(minimumDate)){
                    setErrorMessage(String.format(getActivity().getString(R.string.date_smaller_than_minimum_error),minimumDate.toString(READABLE_DATE_FORMAT) ) );
                    return false;
                }
            }
        }catch (Exception ex){
            setErrorMessage(getActivity().getString(R.string.invalid_date_error));
            return false;
        }
        return true;
    }

    @Override
    public void reset() {
        if ( null != holder){
            holder.reset();
        }
    }

    @Override
    public void showErrorMessage() {
        if ( null != holder){
            holder.showErrorMessage();
        }
    }

    @Override
    public void hideErrorMessage() {
        if ( null != holder){
            holder.hideErrorMessage();
        }
    }

    protected class Holder extends BaseQuestionHolder {
        protected View root;
        protected Context context;
        protected TextView txtTitle;
        protected BootstrapButton btn;
        protected TextView txtErrorMessage;
        private TextView txtAnswerValue;
        private ColorStateList defaultTitleColors;

        public Holder(View itemView, Context context) {
            super(itemView);
            this.root = itemView;
            this.context = context;
            this.txtTitle = this.root.findViewById(R.id.txt_HolderQuestionTitle);
            // Keeps the layout's own title colours so bind can restore them after greying the
            // title out.
            this.defaultTitleColors = this.txtTitle.getTextColors();
            this.txtErrorMessage = this.root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            this.txtAnswerValue = this.root.findViewById(R.id.txt_HolderQuestionViewAnswer);
            this.btn = this.root.findViewById(R.id.btn_HolderQuestionDateButton);
            // Uses getActivity, so the activity must still be set when a holder is built.
            this.txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(),"Bold"));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   showDate();
                }
            });

            // The calendar seeded from the saved answer is kept; today is used only when none exists.
            if ( null == selectedCalendar){
                selectedCalendar = Calendar.getInstance();
            }

        }

        /**
         * The title gets a star when required and a number from getCurrentPosition; for example, a
         * required third question titled Age shows "3. Age*".
         */
        @Override
        public void bind(SurveyQuestion question, int position) {
            
            String title = question.title;
            if ( question.isRequired()){
                title = title + "*";
            }
            DateQuestion.this.position = getCurrentPosition();
            txtTitle.setText(DateQuestion.this.position + ". " + title);

            // View mode shows the stored AnswerValue text in place of the button and returns
            // before the enabled styling.
            if ( isView){
                btn.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);
                return;
            }


            // Button text and style follow whether an answer exists, and onDateSet applies the
            // same rule again.
            if ( !SabianUtilities.IsStringEmpty(getAnswer())){
                btn.setText(getAnswer() + " (Change Date)");
                btn.setBootstrapType("themed");
            }else{
                btn.setText("Select Date");
                btn.setBootstrapType("themed_alt");
            }




            // Disabled questions grey the title and disable the button. Enabled questions restore
            // them.
            if ( !question.isEnabled ){
                final int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                txtTitle.setTextColor(color);
                btn.setEnabled(false);
            }else{
                txtTitle.setTextColor(defaultTitleColors);
                btn.setEnabled(true);
            }

        }

        /**
         * Picker bounds: when both kinds exist, the tighter of the day-based and fixed limits is
         * used.
         */
        private void showDate(){

            Date min = null;
            Date max = null;
            boolean hasMaximumDate = false;
            boolean hasMinimumDate = false;

            if ( null != nextMaximumDate){
                hasMaximumDate = true;
                max = nextMaximumDate.toDate();
                // For example, with a day-based maximum 10 days ahead and a fixed maximum 5 days
                // ahead, the fixed one is earlier and becomes max.
                if ( null != maximumDate && maximumDate.isBefore(nextMaximumDate)){
                    max = maximumDate.toDate();
                }
            }else if ( null != maximumDate){
                hasMaximumDate = true;
                max = maximumDate.toDate();
            }


            if ( null != nextMinimumDate){
                hasMinimumDate = true;
                min = nextMinimumDate.toDate();
                // Mirrors the maximum: the later of the two lower bounds wins.
                if ( null != minimumDate && minimumDate.isAfter(nextMinimumDate)){
                    min = minimumDate.toDate();
                }
            }else if ( null != minimumDate){
                hasMinimumDate = true;
                min = minimumDate.toDate();
            }

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // Only year, month and day change, so the time of day from the earlier
                            // calendar value stays. monthOfYear is zero-based, like
                            // Calendar.MONTH.
                            selectedCalendar.set(Calendar.YEAR,year);
                            selectedCalendar.set(Calendar.MONTH,monthOfYear);
                            selectedCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                            // SimpleDateFormat uses the default locale and time zone when turning
                            // the calendar into yyyy-MM-dd text.
                            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
                            String value = format.format(selectedCalendar.getTime());
                            setAnswer(value);
                            if ( !SabianUtilities.IsStringEmpty(getAnswer())){
                                btn.setText(getAnswer() + " (Change Date)");
                                btn.setBootstrapType("themed");
                            }else{
                                btn.setText("Select Date");
                                btn.setBootstrapType("themed_alt");
                            }
                            Log.e("Dev2018_Dateq","Date changed at " + position + " with id " + getQuestionID());
                        }
                    },
                    selectedCalendar.get(Calendar.YEAR), // Initial year selection
                    selectedCalendar.get(Calendar.MONTH), // Initial month selection
                    selectedCalendar.get(Calendar.DAY_OF_MONTH) // Initial day selection
            );
            datePickerDialog.setArguments(new Bundle());

            // Limits are applied only when they were found above, and the picker then restricts
            // the selectable days to them.
            if ( hasMaximumDate){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(max);
                datePickerDialog.setMaxDate(calendar);
            }

            if ( hasMinimumDate){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(min);
                datePickerDialog.setMinDate(calendar);
            }

            datePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorPrimary));
            // Needs a live activity for its support fragment manager.
            datePickerDialog.show(getActivity().getSupportFragmentManager(), "Dev2018_DatePicker");
        }

        /**
         * Clears the answer to empty text and restores the unselected button look.
         * selectedCalendar keeps its value.
         */
        public void reset(){
            DateQuestion.this.setAnswer("");
            btn.setText("Select Date");
            btn.setBootstrapType("themed_alt");
        }

        @Override
        public void showErrorMessage() {
            // Shows whatever errorMessage the last failed check set.
            txtErrorMessage.setText(DateQuestion.this.errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            // The text is always cleared, and visibility changes only from VISIBLE to GONE.
            txtErrorMessage.setText("");
            if ( txtErrorMessage.getVisibility() == View.VISIBLE){
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }
}
