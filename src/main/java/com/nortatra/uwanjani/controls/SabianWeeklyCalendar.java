/*
 * Weekly calendar that shows today's long date and a seven-column grid for the current
 * Monday-to-Sunday week. Construction fills one list with seven single-letter day headers followed
 * by seven date cells, then sets it on the RecyclerView through CalendarAdapter. The grid's first
 * row holds the headers and the second the dates, with only today flagged.
 */
package com.nortatra.uwanjani.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.calendar.CalendarAdapter;
import com.nortatra.uwanjani.adapters.calendar.models.CalendarDateItem;
import com.nortatra.uwanjani.adapters.calendar.models.CalendarDayItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.joda.time.LocalDate;

public class SabianWeeklyCalendar extends FrameLayout {

    private TextView txtCurrentDate;
    private RecyclerView rclCalendar;
    private CalendarAdapter adapter;
    private ArrayList<Object> calendarItems = new ArrayList<>();

    private int daysInWeek = 7;
    /**
     * Insertion order fixes the header order, and each value is the day's offset from Monday,
     * which sets how many days back the week starts.
     */
    private LinkedHashMap<String, Integer> days = new LinkedHashMap<>();
    private LocalDate now;

    public SabianWeeklyCalendar(Context context) {
        super(context);
        initElements(context);
    }

    public SabianWeeklyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initElements(context);
    }

    public SabianWeeklyCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initElements(context);
    }

    private void initElements(Context context){
        now = LocalDate.now();

        days.put("Monday", 0);
        days.put("Tuesday", 1);
        days.put("Wednesday", 2);
        days.put("Thursday", 3);
        days.put("Friday", 4);
        days.put("Saturday", 5);
        days.put("Sunday", 6);

        View v = LayoutInflater.from(context).inflate(R.layout.control_calendar_weekly, this, true);
        txtCurrentDate = v.findViewById(R.id.sct_ControlCalendarWeekly);
        rclCalendar = v.findViewById(R.id.rcl_ControlCalendarWeekly);
        adapter = new CalendarAdapter(calendarItems);

        // Seven spans per row, so headers and dates line up one day per column.
        GridLayoutManager layoutManager = new GridLayoutManager(context, daysInWeek);

        rclCalendar.setLayoutManager(layoutManager);

        // Headers must be added before dates so they fill the first row.
        loadDays();
        loadDates();

        rclCalendar.setAdapter(adapter);
        this.txtCurrentDate.setText(now.toString("EEEE d MMMM yyyy"));
    }

    private void loadDays(){
        for(String day : days.keySet()){
            // Only the first letter is kept, so Tuesday and Thursday both show T, as do Saturday
            // and Sunday.
            calendarItems.add(new CalendarDayItem(day.substring(0, 1).toUpperCase()));
        }
    }

    private void loadDates(){
        now = LocalDate.now();

        // The day keys are English names, so format in English regardless of device locale
        String todayReference = now.toString("EEEE", Locale.ENGLISH);

        int todayPosition = days.get(todayReference);
        int daysBack = todayPosition;

        // Walks from the week's Monday up to today; e.g. on a Wednesday (position 2) it adds
        // Monday, Tuesday and Wednesday, and only today's item is flagged.
        for(int i=daysBack; i>=0; --i){
            LocalDate currentDate = now.minusDays(i);

            // Day of month as a number; LocalDate arithmetic handles month ends, so 31 can be
            // followed by 1.
            int dayNumber = Integer.parseInt(currentDate.toString("d"));

            calendarItems.add(new CalendarDateItem(dayNumber, currentDate.equals(now)));
        }

        // Today is counted here too, so the loop below, starting at 1 and stopping before this
        // value, adds only the remaining days; on Wednesday 7 - 2 = 5 gives Thursday to Sunday.
        int daysForward = daysInWeek - todayPosition;

        for(int i=1; i<daysForward; ++i){
            LocalDate currentDate = now.plusDays(i);

            int dayNumber = Integer.parseInt(currentDate.toString("d"));

            calendarItems.add(new CalendarDateItem(dayNumber, currentDate.equals(now)));
        }
    }
}
