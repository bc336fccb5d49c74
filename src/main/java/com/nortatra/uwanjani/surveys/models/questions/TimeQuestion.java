/*
 * Time-of-day survey question that reuses the date-question row and its selectedCalendar and only
 * changes how the time is read, picked and shown. initSelectedDate fills the calendar from a
 * stored answer in "hh:mm a" form, and the picker writes a new answer in the same form, so saved
 * answers can be read back. bind records the position before handing off to the Holder, because
 * the Holder's bind and the picker's log read that field. The button label switches between a
 * prompt and the chosen time, depending on whether an answer exists.
 */
package com.nortatra.uwanjani.surveys.models.questions;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Joiner;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class TimeQuestion extends DateQuestion {

    /**
     * 12-hour clock with AM/PM marker; both parsing and formatting pair it with Locale.ENGLISH so
     * the marker text matches.
     */
    private static final String TIME_FORMAT="hh:mm a";

    public TimeQuestion(){}

    public TimeQuestion(SabianActivity activity, SurveyQuestion question){
        super(activity,question);
    }

    @Override
    public TimeQuestion create(SabianActivity activity, SurveyQuestion question) {
        return new TimeQuestion(activity,question);
    }



    @Override
    protected void initSelectedDate() {
        // Starts from the current moment, so with no usable answer the picker opens at the present
        // time.
        this.selectedCalendar=Calendar.getInstance();

        //check if there is response
        if (this.question.response != null) {

            if (!SabianUtilities.IsStringEmpty(this.question.response.answer)) {
                try {
                    String dateTime=this.question.response.answer;

                    List<String> elements=new ArrayList<String>();
                    // The stored answer has no date, so today's date is prefixed to make it
                    // parseable: "02:30 PM" becomes "<today> 02:30 PM", which reads as 14:30
                    // today.
                    String currentDate=LocalDate.now().toString("yyyy-MM-dd");
                    elements.add(currentDate);
                    elements.add(dateTime);

                    String fullDateTime= Joiner.on(" ").join(elements);

                    org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd" +" "+TIME_FORMAT).withLocale(Locale.ENGLISH);

                    LocalDateTime joda_midnight = LocalDateTime.parse(fullDateTime, formatter);

                    Date date = joda_midnight.toDate();

                    this.selectedCalendar.setTime(date);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        // Reuses the date question layout; this Holder sets the time-specific button text, icon
        // and click action.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_date,parent,false);
        holder=new Holder(view,parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        // Must be set before the Holder's bind, which passes this field rather than its own
        // argument.
        this.position=position;
        holder.getItemViewType();
        this.holder = (Holder)holder;
        this.holder.bind(question,position);
    }


    protected class Holder extends DateQuestion.Holder  {


        public Holder(View item, Context context) {
            super(item, context);

            // The button is looked up after the parent constructor has stored root and context.
            this.btn=this.root.findViewById(R.id.btn_HolderQuestionDateButton);

            this.txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(getActivity().getApplicationContext(),"Bold"));

            this.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTime();
                }
            });

            //Text and icon
            String btnText="Select Time";
            this.btn.setText(btnText);
            this.btn.setLeftIcon("fa-clock-o");
        }


        @Override
        public void bind(SurveyQuestion question, int position) {
            // The answer label is set after the parent bind, so the time text is what the button
            // finally shows.
            super.bind(question, TimeQuestion.this.position);
            if (TimeQuestion.this.isView){
                btn.setVisibility(View.GONE);
            }

            if (!SabianUtilities.IsStringEmpty(TimeQuestion.this.getAnswer())){
                String text=TimeQuestion.this.getAnswer()+" (Change Time)";
                btn.setText(text);
                btn.setBootstrapType("themed");
            }else{
                String text="Select Time";
                btn.setText(text);
                btn.setBootstrapType("themed_alt");
            }
        }

        //Shows the time picker and stores the chosen time as the answer
        private void showTime(){
            // The picker opens at the hour, minute and second in selectedCalendar, and the false
            // argument turns off 24-hour mode.
            TimePickerDialog timePickerDialog=TimePickerDialog.newInstance(
                    (view, hourOfDay, minute, second) -> {
                        // Only the time fields change; the calendar's date part stays as it was.
                        TimeQuestion.this.selectedCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        TimeQuestion.this.selectedCalendar.set(Calendar.MINUTE,minute);
                        TimeQuestion.this.selectedCalendar.set(Calendar.SECOND,second);

                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);

                        // Formats the new time back into "hh:mm a": hour 14 and minute 5 give
                        // "02:05 PM", the form initSelectedDate parses.
                        String time=simpleDateFormat.format(TimeQuestion.this.selectedCalendar.getTime());

                        TimeQuestion.this.setAnswer(time);

                        // The label is refreshed at once, because a rebind is what would normally
                        // update it.
                        if (!SabianUtilities.IsStringEmpty(TimeQuestion.this.getAnswer())) {
                            btn.setText(TimeQuestion.this.getAnswer()+" (Change Time)");
                            btn.setBootstrapType("themed");
                        }else{
                            btn.setText("Select Time");
                            btn.setBootstrapType("themed_alt");
                        }

                        Log.e("Dev2018_Dateq","Time changed at "+TimeQuestion.this.position+ " with id "+TimeQuestion.this.getQuestionID());

                    },
                    TimeQuestion.this.selectedCalendar.get(Calendar.HOUR_OF_DAY),
                    TimeQuestion.this.selectedCalendar.get(Calendar.MINUTE),
                    TimeQuestion.this.selectedCalendar.get(Calendar.SECOND),
                    false
            );

            timePickerDialog.setArguments(new Bundle());
            // The accent colour comes from the app's primary colour resource.
            timePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorPrimary));
            timePickerDialog.show(getActivity().getSupportFragmentManager(),"Dev2018_TimePicker");
        }

    }
}
