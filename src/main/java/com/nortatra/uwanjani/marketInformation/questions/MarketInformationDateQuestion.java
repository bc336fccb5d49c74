/*
 * Single-date question whose row button opens a date picker; the chosen day is stored as a
 * yyyy-MM-dd answer, and the button's label and style switch between a prompt and the chosen date.
 * selectedCalendar is one field per question. It is reset to the current time whenever a Holder is
 * created, and it both seeds the picker's initial date and receives each pick. Any saved answer
 * comes in through the base constructor.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MarketInformationDateQuestion extends MarketInformationBaseQuestion {
    public static final int DATE_ID = 125;
    private Calendar selectedCalendar;
    private int position;

    public MarketInformationDateQuestion() {

    }

    public MarketInformationDateQuestion(MarketInformationQuestion question) {
        super(question);
    }

    @Override
    public MarketInformationDateQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInformationDateQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.holder_question_date, parent, false);
        return new Holder(v, context);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object adapter, int position) {
        // The bound position is kept only for the log line written after a date is picked.
        this.position = position;
        holder.getItemViewType();
        Holder viewHolder = (Holder) holder;
        viewHolder.bindDetails(question, position);
    }

    private class Holder extends RecyclerView.ViewHolder {
        private View root;
        private Context context;
        private TextView txtTitle;
        private BootstrapButton btn;

        public Holder(View root, Context context) {
            super(root);
            this.root = root;
            this.context = context;
            txtTitle = (TextView) root.findViewById(R.id.txt_HolderQuestionTitle);
            btn = (BootstrapButton) this.root.findViewById(R.id.btn_HolderQuestionDateButton);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDate();
                }
            });
            // Each new Holder resets the calendar to now, so the picker opens on the current day
            // until a date is picked, even when a saved answer was loaded.
            selectedCalendar = Calendar.getInstance();
        }

        public void bindDetails(MarketInformationQuestion dateQuestion, int position) {
            String sTitle = dateQuestion.title;
            sTitle = (dateQuestion.isRequired()) ? sTitle + "*" : sTitle;
            int pos = getCurrentPosition();
            txtTitle.setText((pos) + ". " + sTitle);
            // A stored answer shows as its text plus "(Change Date)" in the themed style; with no
            // answer the button shows "Select Date" in the alternate style.
            if (!SabianUtilities.IsStringEmpty(getAnswer())) {
                btn.setText(getAnswer() + " (Change Date)");
                btn.setBootstrapType("themed");
            } else {
                btn.setText("Select Date");
                btn.setBootstrapType("themed_alt");
            }

        }

        private void showDate() {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            view.getArguments();
                            // monthOfYear is zero-based like Calendar.MONTH, so month index 2 with
                            // day 5 formats with "-03-05" at the end; setAnswer then stores that
                            // text.
                            selectedCalendar.set(Calendar.YEAR, year);
                            selectedCalendar.set(Calendar.MONTH, monthOfYear);
                            selectedCalendar.set(Calendar.DATE, dayOfMonth);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            String ans = formatter.format(selectedCalendar.getTime());
                            setAnswer(ans);

                            // Repeats the label logic of bindDetails so the button updates at once
                            // without a rebind.
                            if (!SabianUtilities.IsStringEmpty(getAnswer())) {
                                btn.setText(getAnswer() + " (Change Date)");
                                btn.setBootstrapType("themed");
                            } else {
                                btn.setText("Select Date");
                                btn.setBootstrapType("themed_alt");
                            }
                            Log.e("Dev2018_Dateq", "Date changed at " + position + " with id " + getQuestionID());

                        }
                    }, selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setArguments(new Bundle());
            datePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorPrimary));
            // The context must be an AppCompatActivity, because the dialog is shown through its
            // support fragment manager; any other context fails the cast.
            datePickerDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Dev2018_DatePicker");
        }

    }


    /**
     * Returns DATE_ID, the fixed number for this subclass.
     */
    @Override
    public int getID() {
        return DATE_ID;
    }
}
