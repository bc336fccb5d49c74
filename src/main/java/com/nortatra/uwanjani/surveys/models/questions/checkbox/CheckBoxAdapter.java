/*
 * Supplies list rows for an AdapterView, each pairing a text label with a check box filled from
 * the CheckboxItem at the same position. getView reuses a passed-in row by reading the view holder
 * stored in its tag, or inflates a fresh row and stores a new holder there. Any row handed back
 * must therefore carry a CHolder tag.
 */
package com.nortatra.uwanjani.surveys.models.questions.checkbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortatra.uwanjani.R;

import java.util.List;

public class CheckBoxAdapter extends ArrayAdapter<CheckboxItem> {
    private LayoutInflater inflater;
    /**
     * Kept so getView can read items by position directly.
     */
    private List<CheckboxItem> items;
    private Context context;

    public CheckBoxAdapter(Context context, int textViewResourceId, List<CheckboxItem> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CHolder cHolder = new CHolder();

        if (convertView != null)
            cHolder = (CHolder) convertView.getTag();
        else {
            convertView = inflater.inflate(R.layout.holder_question_checkbox_item, null, false);
            cHolder.cb = convertView.findViewById(R.id.chb_HolderQuestionCheckboxItem);
            cHolder.txtTitle = convertView.findViewById(R.id.sct_HolderQuestionCheckBoxItemText);
            convertView.setTag(cHolder);
        }

        final CheckboxItem cItem = items.get(position);

        cHolder.txtTitle.setText(cItem.text);

        final CHolder finalCHolder = cHolder;
        // post queues the update, so the box takes the item's state after getView returns rather
        // than during it.
        cHolder.cb.post(new Runnable() {
            @Override
            public void run() {
                finalCHolder.cb.setChecked(cItem.isChecked);
            }
        });

        return convertView;
    }

    private class CHolder {
        TextView txtTitle;

        CheckBox cb;
    }
}
