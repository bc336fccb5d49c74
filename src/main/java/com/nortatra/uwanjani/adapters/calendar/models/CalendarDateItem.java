/*
 * Value for one date cell: a day number plus current and disabled flags, which stay false unless a
 * constructor sets them. Equality and hash use only the number, so two items with the same date
 * but different flags compare equal.
 */
package com.nortatra.uwanjani.adapters.calendar.models;

public class CalendarDateItem {

    private int date;

    private boolean isCurrent;

    private boolean isDisabled;

    public CalendarDateItem(int date) {
        this.date = date;
    }

    public CalendarDateItem(int date, boolean isCurrent) {
        this.date = date;
        this.isCurrent = isCurrent;
    }

    public CalendarDateItem(int date, boolean isCurrent, boolean isDisabled) {
        this.date = date;
        this.isCurrent = isCurrent;
        this.isDisabled = isDisabled;
    }

    public int getDate() {
        return date;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CalendarDateItem that = (CalendarDateItem) o;
        return getDate() == that.getDate();
    }

    @Override
    public int hashCode() {
        // The hash is the date itself, so date 14 hashes to 14, which keeps it consistent with
        // equals.
        return getDate();
    }
}
