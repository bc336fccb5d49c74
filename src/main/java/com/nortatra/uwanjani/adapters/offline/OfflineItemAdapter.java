/*
 * Fills one list row per OfflineItem with its text, its counter and its icon as a vector drawable
 * tinted with the drawer text colour. The counter circle's fill and text colours come from the
 * item's OFFLINE_TYPE, so the type must be set before the list is shown. Rows are recycled through
 * a Holder stored as the view tag, so findViewById runs only when a new row is inflated.
 */
package com.nortatra.uwanjani.adapters.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.circles.SabianCircleContainer;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem;

import java.util.ArrayList;

public class OfflineItemAdapter extends ArrayAdapter<OfflineItem>{

    /**
     * Private variables
     */
    private ArrayList<OfflineItem> offlineItems;
    private LayoutInflater inflater;
    private Context context;

    public OfflineItemAdapter(@NonNull Context context, ArrayList<OfflineItem> offlineItems) {
        // -1 is given as the layout resource because getView inflates its own layout and never
        // relies on the base class's default row.
        super(context, -1, offlineItems);
        // The same list is passed to the base adapter and kept here; getView reads items from this
        // field by position.
        this.offlineItems = offlineItems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new Holder is created on every call but is replaced by the tagged one when an existing
        // row is reused.
        Holder holder = new Holder();
        if (convertView!=null) {
            holder = (Holder) convertView.getTag();
        }
        else {
            // attachToRoot is false because the list view attaches the returned row itself.
            convertView = this.inflater.inflate(R.layout.layout_offline_item, parent, false);

            holder.txtText = (TextView) convertView.findViewById(R.id.txt_OfflineItemText);
            holder.sccCounter = (SabianCircleContainer) convertView.findViewById(R.id.scc_OfflineItemCounter);
            holder.txtCounter = (TextView) convertView.findViewById(R.id.txt_OfflineItemCounter);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_OfflineItemIcon);

            convertView.setTag(holder);
        }

        OfflineItem offlineItem = offlineItems.get(position);
        holder.txtText.setText(offlineItem.getText());
        // Appending an empty string turns the long into text, e.g. 3 becomes "3", so the
        // CharSequence overload of setText is used instead of the resource-id one.
        holder.txtCounter.setText(offlineItem.getCounter()+"");


        VectorDrawableCompat vc = VectorDrawableCompat.create(this.context.getResources(), offlineItem.getIcon(), null);

        holder.imgIcon.setImageDrawable(vc);
        holder.imgIcon.setColorFilter(ContextCompat.getColor(this.context, R.color.uwanjani_drawer_text_color));


        // These colours follow the item's type, which setOfflineTypeBasedOnCounter sets to DANGER
        // when the counter is above zero.
        holder.sccCounter.setFillColor(this.context.getResources().getColor(offlineItem.getOfflineType().getBgColor()));
        holder.txtCounter.setTextColor(this.context.getResources().getColor(offlineItem.getOfflineType().getTextColor()));

        return convertView;
    }

    /**
     * Class structure
     */
    private class Holder
    {
        TextView txtText;
        SabianCircleContainer sccCounter;
        TextView txtCounter;
        ImageView imgIcon;

    }
}
