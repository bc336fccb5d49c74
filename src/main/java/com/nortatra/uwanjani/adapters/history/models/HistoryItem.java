/*
 * Mutable model for one history row. It holds a title and subtitle, a drawable resource id, a
 * colour resource id, a numeric ID, a string key and an optional selection callback. Setters
 * return this, so values can be chained after a constructor, and HolderHistoryItem reads the
 * getters when binding. Equality and hash code depend only on ID, so two items with different text
 * but the same ID count as equal in collections.
 */
package com.nortatra.uwanjani.adapters.history.models;

import com.nortatra.uwanjani.R;

public class HistoryItem {
    private String title;
    private String subTitle;
    private int icon;

    /**
     * Colour resource id that defaults to the theme colour; the holder resolves it with
     * ContextCompat.getColor.
     */
    private int iconColor = R.color.uwanjani_theme_color;
    private int ID;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * icon keeps its default of 0 here; setIcon supplies the drawable resource id the holder
     * loads.
     */
    public HistoryItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public HistoryItem(String title, String subTitle, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }


    public String getTitle() {
        return title;
    }

    public HistoryItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public HistoryItem setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public HistoryItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public HistoryItem setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public int getID() {
        return ID;
    }

    public HistoryItem setID(int ID) {
        this.ID = ID;
        return this;
    }

    public String getKey() {
        return key;
    }

    public HistoryItem setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * Plain optional string; equals and hashCode do not use it.
     */
    private String key;

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public HistoryItem setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        return this;
    }

    /**
     * Compares the class and the ID only. Items that were never given an ID all share 0, so they
     * are equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryItem that = (HistoryItem) o;

        return getID() == that.getID();
    }

    /**
     * Returning the ID keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return getID();
    }

    /**
     * The row holder calls this with this item when the row's container is tapped.
     */
    public interface OnItemSelectedListener {
        void onSelect(HistoryItem historyItem);
    }
}
