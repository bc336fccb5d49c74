/*
 * Holds one weekday-header cell: it looks up its single text view once in the constructor and
 * fills it from a CalendarDayItem's text on each bind.
 */
package com.nortatra.uwanjani.adapters.calendar.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.calendar.models.CalendarDayItem;

public class DayItemHolder extends RecyclerView.ViewHolder {

    private View view;

    private TextView txt_Day;

    public DayItemHolder(View view) {
        super(view);

        this.view = view;

        findControls();
    }

    private void findControls() {

        txt_Day = view.findViewById(R.id.sct_HolderCalendarDayItem);
    }

    public void loadDetails(CalendarDayItem calendarDayItem) {

        txt_Day.setText(calendarDayItem.getText());
    }
}
