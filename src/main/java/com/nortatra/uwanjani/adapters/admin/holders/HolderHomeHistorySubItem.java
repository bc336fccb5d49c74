/*
 * Binds one HistoryItem into a RecyclerView row. The constructor looks up the icon, the two text
 * views and the clickable container once, and bindHistoryItem refills them on every bind. The icon
 * is tinted with the item's color resource and given a vector drawable built from the item's icon
 * resource. A click on the container is forwarded to the item's selection listener.
 */
package com.nortatra.uwanjani.adapters.admin.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.history.models.HistoryItem;

public class HolderHomeHistorySubItem extends RecyclerView.ViewHolder {

    /**
     * Used to resolve the color and drawable resource ids that HistoryItem carries.
     */
    private Context context;
    private ImageView imgIcon;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private ViewGroup vgMainContainer;

    public HolderHomeHistorySubItem(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imgIcon = itemView.findViewById(R.id.img_HolderHistoryItemIcon);
        txtTitle = itemView.findViewById(R.id.sct_HolderHistoryItemTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_HolderHistoryItemSubTitle);
        vgMainContainer = itemView.findViewById(R.id.rll_HolderHistoryItemContainer);
    }

    public void bindHistoryItem(final HistoryItem item){
        txtTitle.setText(item.getTitle());
        txtSubTitle.setText(item.getSubTitle());
        // getIconColor must return a color resource id, not a packed color value, because
        // ContextCompat.getColor resolves it as a resource.
        imgIcon.setColorFilter(ContextCompat.getColor(context, item.getIconColor()));

        // VectorDrawableCompat.create returns null when the resource cannot be read as a vector,
        // in which case setImageDrawable clears the icon.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                item.getIcon(), null);
        imgIcon.setImageDrawable(vectorDrawableCompat);

        if(item.getOnItemSelectedListener()!=null){
            vgMainContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read again at click time, not captured at bind time.
                    item.getOnItemSelectedListener().onSelect(item);
                }
            });
        } else {
            // Holders are recycled, so without this reset a row bound to an item with no listener
            // would keep the previous item's click handler.
            vgMainContainer.setOnClickListener(null);
        }
    }
}
