/*
 * Callback through which a row reports which item was tapped.
 */
package com.nortatra.uwanjani.surveys.models.questions.checkbox;

public interface OnCheckBoxSelectListener {
    void onSelect(CheckboxItem checkboxItem);
}
