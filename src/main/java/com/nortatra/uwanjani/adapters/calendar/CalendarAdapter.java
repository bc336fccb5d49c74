/*
 * Displays a mixed list of calendar entries in a RecyclerView, choosing a row layout from the
 * runtime class of each element. getItemViewType maps a CalendarDateItem to ID_DATE_ITEM and a
 * CalendarDayItem to ID_DAY_ITEM. RecyclerView passes that code to onCreateViewHolder, which
 * inflates the matching layout and holder. onBindViewHolder then casts both the holder and the
 * element at that position and passes the element to the holder's loadDetails. The constructor
 * stores the caller's list itself, so the adapter reads whatever that list holds at bind time.
 */
package com.nortatra.uwanjani.adapters.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.calendar.holders.DateItemHolder;
import com.nortatra.uwanjani.adapters.calendar.holders.DayItemHolder;
import com.nortatra.uwanjani.adapters.calendar.models.CalendarDateItem;
import com.nortatra.uwanjani.adapters.calendar.models.CalendarDayItem;

import java.util.ArrayList;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these codes and both switches branch on them, so the two values must
     * stay distinct.
     */
    public static final int ID_DATE_ITEM = 101;
    public static final int ID_DAY_ITEM = 102;

    private ArrayList<Object> objects;

    public CalendarAdapter(ArrayList<Object> objects) {
        this.objects = objects;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case ID_DATE_ITEM:

                // The parent is passed so the XML layout params are applied, and attachToRoot is
                // false because RecyclerView attaches the row itself.
                View dateItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_calendar_date_item, parent, false);

                viewHolder = new DateItemHolder(dateItem);

                break;
            case ID_DAY_ITEM:

                View dayItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_calendar_day_item, parent, false);

                viewHolder = new DayItemHolder(dayItem);

                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder reports the type it was created with, so this cast matches the class that
        // onCreateViewHolder built for that code.
        switch (holder.getItemViewType()) {
            case ID_DATE_ITEM:

                bindDateItem((DateItemHolder) holder, position);
                break;
            case ID_DAY_ITEM:

                bindDayItem((DayItemHolder) holder, position);
                break;
        }
    }

    private void bindDayItem(DayItemHolder holder, int position) {

        // The cast holds because getItemViewType took this position's type code from this same
        // element's class.
        holder.loadDetails((CalendarDayItem) objects.get(position));
    }

    private void bindDateItem(DateItemHolder holder, int position) {

        holder.loadDetails((CalendarDateItem) objects.get(position));
    }

    @Override
    public int getItemCount() {

        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object object = objects.get(position);

        if (object instanceof CalendarDateItem) {
            return ID_DATE_ITEM;
        } else if (object instanceof CalendarDayItem) {
            return ID_DAY_ITEM;
        } else {
            // Any other element class falls back to the base adapter's default type, which matches
            // neither case in the two switches.
            return super.getItemViewType(position);
        }
    }

}
