/*
 * Binds one HistoryItem into a reused list row. The constructor looks up the icon, title, subtitle
 * and container views once. bindHistoryItem copies the item's text into them, loads and tints its
 * vector icon, and sets or clears the row's click handler. The stored Context turns the resource
 * ids the item holds into a drawable and a colour.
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
import com.nortatra.uwanjani.adapters.history.models.HistoryItem;

public class HolderHistoryItem extends RecyclerView.ViewHolder {

    private ImageView imgIcon;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private ViewGroup vgMainContainer;

    /**
     * Used only to resolve the item's drawable and colour resource ids during binding.
     */
    private Context context;

    public HolderHistoryItem(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imgIcon = itemView.findViewById(R.id.img_HolderHistoryItemIcon);
        txtTitle = itemView.findViewById(R.id.sct_HolderHistoryItemTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_HolderHistoryItemSubTitle);
        vgMainContainer = itemView.findViewById(R.id.rll_HolderHistoryItemContainer);
    }

    public void bindHistoryItem(HistoryItem historyItem){
        txtTitle.setText(historyItem.getTitle());
        txtSubTitle.setText(historyItem.getSubTitle());
        // getIconColor holds a colour resource id, not a colour value, so it is resolved through
        // the Context before the tint is applied.
        imgIcon.setColorFilter(ContextCompat.getColor(context,historyItem.getIconColor()));

        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(),historyItem.getIcon(),null);
        imgIcon.setImageDrawable(drawable);

        // A reused row keeps the click handler of the item it showed before, so the else branch
        // clears it when the new item has no listener. The handler reads the listener again when
        // the row is tapped.
        if(historyItem.getOnItemSelectedListener() != null){
            vgMainContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    historyItem.getOnItemSelectedListener().onSelect(historyItem);
                }
            });
        } else {
            vgMainContainer.setOnClickListener(null);
        }
    }
}
