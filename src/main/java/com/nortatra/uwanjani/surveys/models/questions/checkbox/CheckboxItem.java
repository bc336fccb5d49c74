/*
 * Holds one selectable choice: display text, checked and enabled flags, and an ID that alone
 * decides equality and hash code. Two items with the same ID but different text or state count as
 * equal, which list lookups such as indexOf rely on.
 */
package com.nortatra.uwanjani.surveys.models.questions.checkbox;

public class CheckboxItem {
    public String text;
    public boolean isChecked;
    public boolean isEnabled = true;

    public String ID;

    public CheckboxItem(String ID) {
        this.ID = ID;
    }

    public CheckboxItem(String text, String ID) {
        this.text = text;
        this.ID = ID;
    }

    public CheckboxItem(String text, boolean isChecked, String ID) {
        this.text = text;
        this.isChecked = isChecked;
        this.ID = ID;
    }

    public CheckboxItem setEnabled(boolean enabled) {
        isEnabled = enabled;

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CheckboxItem checkboxItem = (CheckboxItem) o;

        return ID.equals(checkboxItem.ID);
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
