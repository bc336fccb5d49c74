/*
 * Mutable model for an option row in the history list, read by HolderHistoryOptionItem. It holds a
 * title, a subtitle, drawable and colour resource ids, a numeric ID and an optional tap callback.
 * Setters return this, so calls can be chained. Unlike HistoryItem it has no key, and its icon
 * colour defaults to a different colour resource. equals and hashCode use only the ID.
 */
package com.nortatra.uwanjani.adapters.history.models;

import com.nortatra.uwanjani.R;

public class HistoryOptionItem {
    private String title;
    private String subTitle;
    private int icon;
    /**
     * Colour resource id, not an ARGB value; the holder turns it into a colour through its
     * Context.
     */
    private int iconColor = R.color.history_item_icon_color;
    private OnOptionSelectedListener onOptionSelectedListener;
    private int ID;

    public HistoryOptionItem(String title, String subTitle, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }
    /**
     * icon keeps its default of 0 until setIcon is called.
     */
    public HistoryOptionItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }


    public String getTitle() {
        return title;
    }

    public HistoryOptionItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public HistoryOptionItem setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public int getID() {
        return ID;
    }

    public HistoryOptionItem setID(int ID) {
        this.ID = ID;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public HistoryOptionItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public HistoryOptionItem setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public OnOptionSelectedListener getOnOptionSelectedListener() {
        return onOptionSelectedListener;
    }

    public HistoryOptionItem setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
        return this;
    }

    /**
     * Two options with the same ID are equal whatever their text or icons, so all options whose ID
     * is left at 0 are equal. A HistoryItem is never equal to an option because the classes
     * differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryOptionItem that = (HistoryOptionItem) o;

        return getID() == that.getID();
    }

    /**
     * The hash code is the ID itself, which matches equals.
     */
    @Override
    public int hashCode() {
        return getID();
    }

    /**
     * Receives the option that was tapped, so one listener can serve several rows.
     */
    public interface OnOptionSelectedListener {
        public void onSelect(HistoryOptionItem option);
    }
}
