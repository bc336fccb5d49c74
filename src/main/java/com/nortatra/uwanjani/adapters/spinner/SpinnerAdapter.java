/*
 * Adapts a list of plain strings to a spinner, using one row layout for both the closed spinner
 * and its dropdown. Each row's TextView is cached in a Holder stored as the view's tag, so a
 * recycled row skips the lookup. setEnabled chooses the dropdown text color, which is applied only
 * when a dropdown row is first inflated, so the flag affects rows created after it is set.
 */
package com.nortatra.uwanjani.adapters.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortatra.uwanjani.R;

import java.util.Arrays;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    /**
     * Read only by getDropDownView; the closed spinner view keeps the text color from the layout.
     */
    private boolean isEnabled = true;

    public SpinnerAdapter setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    /**
     * The resource id goes to ArrayAdapter, but both view methods inflate view_holder_spinner_item
     * themselves, so the -1 passed by the shorter constructors is not used for rows.
     */
    public SpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        mInflater = LayoutInflater.from(context);
    }

    public SpinnerAdapter(Context context, List<String> objects) {
        this(context, -1, objects);
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so adding or removing through
     * this adapter throws UnsupportedOperationException.
     */
    public SpinnerAdapter(Context context, String[] objects) {
        this(context, Arrays.asList(objects));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

        // A non-null convertView was inflated by this method, so its tag is the Holder set below.
        if (convertView != null)
            holder = (Holder) convertView.getTag();
        else {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.view_holder_spinner_item, null, false);
            holder.txtText = (TextView) convertView.findViewById(R.id.txt_ViewHolderSpinnerText);
            convertView.setTag(holder);
        }

        holder.txtText.setText(getItem(position));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

        if (convertView != null)
            holder = (Holder) convertView.getTag();
        else {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.view_holder_spinner_item, null, false);
            holder.txtText = (TextView) convertView.findViewById(R.id.txt_ViewHolderSpinnerText);
            // The color is chosen only here, on inflation, so a recycled dropdown row keeps
            // whichever color it got when it was created.
            if (!isEnabled)
                holder.txtText.setTextColor(ContextCompat.getColor(getContext(), R.color.question_text_box_disabled));
            else
                holder.txtText.setTextColor(ContextCompat.getColor(getContext(), R.color.question_text_box_enabled));

            convertView.setTag(holder);
        }

        // The text is set on every call, whether or not the row is recycled, because a reused row
        // still shows the text of its previous position.
        holder.txtText.setText(getItem(position));

        return convertView;
    }

    private class Holder {
        private TextView txtText;
    }
}
