/*
 * Shows SpinnerItem objects in a spinner, displaying each item's text in the shared spinner row
 * layout for both the closed view and the dropdown. Both view methods read rows from the list kept
 * in items rather than through getItem. Each row's TextView is cached in a Holder tag for reuse.
 * setEnabled picks the dropdown text color, which is applied only when a dropdown row is first
 * inflated.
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

import java.util.List;

public class SpinnerItemsAdapter extends ArrayAdapter<SpinnerItem> {

    /**
     * The list given to the public constructors; getView and getDropDownView index into it by the
     * position the spinner passes in.
     */
    private List<SpinnerItem> items;
    private boolean isEnabled = true;
    /**
     * Kept for inflating rows and resolving colors, in place of calling getContext on each row.
     */
    private Context context;

    public SpinnerItemsAdapter setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    private SpinnerItemsAdapter(Context context) {
        super(context, -1);
        this.context = context;
    }

    public SpinnerItemsAdapter(Context context, int resource, List<SpinnerItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
    }


    public SpinnerItemsAdapter(Context context, List<SpinnerItem> objects) {
        this(context, -1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

        // A non-null convertView came from this adapter, so its tag holds the Holder with the
        // cached TextView.
        if (convertView != null)
            holder = (Holder) convertView.getTag();
        else {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_spinner_item, null, false);
            holder.txtText = (TextView) convertView.findViewById(R.id.txt_ViewHolderSpinnerText);
            convertView.setTag(holder);
        }

        SpinnerItem item = items.get(position);

        holder.txtText.setText(item.getText());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final Holder holder;

        if (convertView != null)
            holder = (Holder) convertView.getTag();
        else {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_spinner_item, null, false);
            holder.txtText = (TextView) convertView.findViewById(R.id.txt_ViewHolderSpinnerText);

            // Rows are colored only when inflated, so a recycled dropdown row keeps the color it
            // was given then, even if setEnabled changed since.
            if (!isEnabled)
                holder.txtText.setTextColor(ContextCompat.getColor(context, R.color.question_text_box_disabled));
            else
                holder.txtText.setTextColor(ContextCompat.getColor(context, R.color.question_text_box_enabled));

            convertView.setTag(holder);
        }

        // Only getText is shown; the item's ID and value do not reach the row.
        SpinnerItem item = items.get(position);
        holder.txtText.setText(item.getText());
        return convertView;
    }

    private class Holder {
        private TextView txtText;
    }
}
