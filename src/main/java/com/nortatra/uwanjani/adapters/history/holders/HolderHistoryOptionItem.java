/*
 * Row holder for a HistoryOptionItem with the same flow as the history row. The views are found
 * once in the constructor. bindItem then fills the text, loads and tints a vector icon, and sets
 * or clears the container's click handler. The bound item and the views are protected fields, so
 * subclasses can reach both after binding.
 */
package com.nortatra.uwanjani.adapters.history.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem;

public class HolderHistoryOptionItem extends RecyclerView.ViewHolder {
    protected TextView txtTitle;
    protected TextView txtSubTitle;
    protected ImageView imgIcon;
    protected ViewGroup vgContainer;
    protected Context context;

    /**
     * Holds the last item passed to bindItem; it is null until the first bind.
     */
    protected HistoryOptionItem optionItem;


    public HolderHistoryOptionItem(View itemView, Context context) {
        super(itemView);
        this.context = context;

        txtTitle = itemView.findViewById(R.id.sct_HolderHistoryOptionItemTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOptionItemSubTitle);
        imgIcon = itemView.findViewById(R.id.img_HolderHistoryOptionItemIcon);
        vgContainer = itemView.findViewById(R.id.rll_HolderHistoryOptionItemContainer);
    }

    public void bindItem(HistoryOptionItem optionItem){
        this.optionItem = optionItem;
        txtTitle.setText(optionItem.getTitle());
        txtSubTitle.setText(optionItem.getSubTitle());

        // icon and iconColor are both resource ids, and both are resolved through the holder's
        // Context.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(),optionItem.getIcon(),null);
        imgIcon.setColorFilter(ContextCompat.getColor(context,optionItem.getIconColor()));
        imgIcon.setImageDrawable(drawable);


        // Clearing the handler in the else branch stops a reused row from calling the previous
        // option's listener.
        if (optionItem.getOnOptionSelectedListener() != null) {

            vgContainer.setOnClickListener(view -> optionItem.getOnOptionSelectedListener().onSelect(optionItem));


        } else {
            vgContainer.setOnClickListener(null);
        }
    }
}
