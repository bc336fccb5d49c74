/*
 * Shows one day-of-month number, switching between a plain container and a highlighted container
 * depending on whether the item is marked current.
 */
package com.nortatra.uwanjani.adapters.calendar.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.calendar.models.CalendarDateItem;

public class DateItemHolder extends RecyclerView.ViewHolder {

    private View view;

    private ViewGroup vg_DateContainer, vg_CurrentDateContainer;

    private TextView
            txt_Date,
            txt_CurrentDate;

    public DateItemHolder(View view) {
        super(view);

        this.view = view;

        findControls();
    }

    private void findControls() {

        vg_DateContainer = view.findViewById(R.id.ll_HolderCalendarDateItemContainer);
        vg_CurrentDateContainer = view.findViewById(R.id.ll_HolderCalendarDateItemCurrentContainer);

        txt_Date = view.findViewById(R.id.sct_HolderCalendarDateItem);
        txt_CurrentDate = view.findViewById(R.id.sct_HolderCalendarDateItemCurrent);
    }

    public void loadDetails(CalendarDateItem calendarDateItem) {

        // Appending "" turns the int into text; passing the int directly would make setText treat
        // it as a string resource ID.
        txt_Date.setText(calendarDateItem.getDate() + "");

        // Both containers get an explicit visibility on every bind, so the result does not depend
        // on which date this reused holder showed before; txt_Date is filled even for the current
        // date.
        if (calendarDateItem.isCurrent()) {

            txt_CurrentDate.setText(calendarDateItem.getDate() + "");

            vg_CurrentDateContainer.setVisibility(View.VISIBLE);
            vg_DateContainer.setVisibility(View.GONE);
        } else {

            // A recycled holder may still show the current-date highlight
            vg_CurrentDateContainer.setVisibility(View.GONE);
            vg_DateContainer.setVisibility(View.VISIBLE);
        }
    }

}
