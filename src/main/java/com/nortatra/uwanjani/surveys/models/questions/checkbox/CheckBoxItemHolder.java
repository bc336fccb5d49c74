/*
 * Binds one check box row: it shows the item's text and checked state and reports taps on the row
 * container to the given listener, which decides the new state. Because holders are recycled,
 * every bind resets text, checked state, click handler, colour and enabled flags so nothing
 * carries over from the previous item.
 */
package com.nortatra.uwanjani.surveys.models.questions.checkbox;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;

public class CheckBoxItemHolder extends RecyclerView.ViewHolder {
    private CheckBox cb;
    private ViewGroup cont;
    private TextView txt;
    private ColorStateList defaultTxtColors;
    private OnCheckBoxSelectListener onCheckBoxSelectListener;

    public CheckBoxItemHolder(@NonNull View itemView) {
        super(itemView);

        cb = itemView.findViewById(R.id.chb_HolderQuestionCheckboxItem);
        cont = itemView.findViewById(R.id.ll_HolderQuestionCheckBoxContainer);
        txt = itemView.findViewById(R.id.sct_HolderQuestionCheckBoxItemText);
        // Captured once, before any bind changes it, so enabled rows can get back the layout's own
        // text colours.
        defaultTxtColors = txt.getTextColors();
    }

    public void bindItem(CheckboxItem checkboxItem, OnCheckBoxSelectListener onCheckBoxSelectListener) {
        txt.setText(checkboxItem.text);
        cb.setChecked(checkboxItem.isChecked);

        // Set anew on each bind so the handler captures the current item; with a null listener,
        // taps do nothing.
        cont.setOnClickListener(v -> {
            if (onCheckBoxSelectListener != null) {
                onCheckBoxSelectListener.onSelect(checkboxItem);
            }
        });

        // Disabled items are greyed out; enabled items get the original text colour and are
        // re-enabled, since holders are recycled.
        if (!checkboxItem.isEnabled) {
            int disColor = ContextCompat.getColor(itemView.getContext(), R.color.question_text_box_disabled);

            txt.setTextColor(disColor);

            cb.setEnabled(false);
            cont.setEnabled(false);
        } else {
            txt.setTextColor(defaultTxtColors);

            cb.setEnabled(true);
            cont.setEnabled(true);
        }
    }
}
