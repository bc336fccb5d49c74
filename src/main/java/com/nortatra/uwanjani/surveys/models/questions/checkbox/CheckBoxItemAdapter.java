/*
 * Feeds a RecyclerView with one CheckBoxItemHolder per CheckboxItem in the given list, handing
 * each holder its item and the current select listener on every bind. The listener is passed on
 * only at bind time, so setting a new one reaches existing rows when they are next bound.
 */
package com.nortatra.uwanjani.surveys.models.questions.checkbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;

import java.util.ArrayList;

public class CheckBoxItemAdapter extends RecyclerView.Adapter<CheckBoxItemHolder> {
    private OnCheckBoxSelectListener onCheckBoxSelectListener;
    private ArrayList<CheckboxItem> checkboxItems;

    public CheckBoxItemAdapter(ArrayList<CheckboxItem> checkboxItems) {
        this.checkboxItems = checkboxItems;
    }

    /**
     * Returns this adapter so the call can be chained after construction.
     */
    public CheckBoxItemAdapter setOnCheckBoxSelectListener(OnCheckBoxSelectListener onCheckBoxSelectListener) {
        this.onCheckBoxSelectListener = onCheckBoxSelectListener;
        return this;
    }

    @NonNull
    @Override
    public CheckBoxItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_question_checkbox_item_v2, parent, false);

        return new CheckBoxItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CheckBoxItemHolder holder, int position) {
        holder.bindItem(checkboxItems.get(position), onCheckBoxSelectListener);
    }

    @Override
    public int getItemCount() {
        return checkboxItems.size();
    }
}
