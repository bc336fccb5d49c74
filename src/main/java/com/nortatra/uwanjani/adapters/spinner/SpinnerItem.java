/*
 * Pairs display text with a numeric ID and an optional arbitrary value for spinner lists. Equality
 * and the hash code use only the ID and the exact class. Two items with the same ID therefore
 * compare equal even when their text or value differs, and lookups such as indexOf or contains
 * match by ID.
 */
package com.nortatra.uwanjani.adapters.spinner;

public class SpinnerItem {
    private String text;
    private int ID;
    private Object value;

    public SpinnerItem(int ID) {
        this.ID = ID;
    }

    public SpinnerItem(int ID, String text) {
        this.text = text;
        this.ID = ID;
    }

    /**
     * ID keeps its default of 0 here, so every text-only item equals every other one and any item
     * whose ID is 0.
     */
    public SpinnerItem(String text) {
        this.text = text;
    }

    public SpinnerItem(int ID, String text, Object value) {
        this.text = text;
        this.ID = ID;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public SpinnerItem setText(String text) {
        this.text = text;
        return this;
    }

    public int getID() {
        return ID;
    }

    public SpinnerItem setID(int ID) {
        this.ID = ID;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public SpinnerItem setValue(Object value) {
        this.value = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpinnerItem that = (SpinnerItem) o;

        return getID() == that.getID();
    }

    @Override
    public int hashCode() {
        return getID();
    }

    /**
     * The value field is left out of this string.
     */
    @Override
    public String toString() {
        return "SpinnerItem{" +
                "text='" + text + '\'' +
                ", ID=" + ID +
                '}';
    }
}
