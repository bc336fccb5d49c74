/*
 * Label for one weekday header cell; equality and hash follow the text, two null texts count as
 * equal and a null text hashes to 0.
 */
package com.nortatra.uwanjani.adapters.calendar.models;

public class CalendarDayItem {

    private String text;

    public CalendarDayItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CalendarDayItem that = (CalendarDayItem) o;
        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }
}
