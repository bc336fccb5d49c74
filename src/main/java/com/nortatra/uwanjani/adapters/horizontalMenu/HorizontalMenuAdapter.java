/*
 * RecyclerView adapter that shows a list of BottomMenuItem entries, one HorizontalMenuHolder each.
 * It passes each item's position to the holder so the click callback can report it. The list is
 * kept by reference, so changes the caller makes to it are shown only after the adapter is
 * notified.
 */
package com.nortatra.uwanjani.adapters.horizontalMenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.horizontalMenu.holders.HorizontalMenuHolder;
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem;

import java.util.ArrayList;

public class HorizontalMenuAdapter extends RecyclerView.Adapter<HorizontalMenuHolder> {

    /**
     * Shared with the caller, not copied; its size is the item count.
     */
    private ArrayList<BottomMenuItem> menuItems;

    public HorizontalMenuAdapter(ArrayList<BottomMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public HorizontalMenuHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated with a null parent, so layout params on the row's root in the XML
        // are not applied against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_horizontal_menu_item,null);
        return new HorizontalMenuHolder(viewGroup.getContext(),view);
    }

    @Override
    public void onBindViewHolder(HorizontalMenuHolder horizontalMenuHolder, int i) {
        // i is the adapter position at bind time; the holder captures it in its click listener.
        horizontalMenuHolder.bindMenu(menuItems.get(i),i);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }


}
