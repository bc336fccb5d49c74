/*
 * Shows one group of drawer menu items as a ListView nested in a RecyclerView row. setSource
 * builds a fresh DrawerAdapter over the group's items, adjusts the list's height, and forwards
 * each row click to the listener on that row's item.
 */
package com.nortatra.uwanjani.adapters.drawer.holders;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.drawer.DrawerAdapter;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuGroupSource;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem;

public class DrawerListHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View view;
    private DrawerMenuGroupSource source;
    private ListView drawerList;
    private DrawerAdapter adapter;

    public DrawerListHolder(View itemView, Context context) {
        super(itemView);
        this.view = itemView;
        this.context = context;
        init_elements();
    }


    private void init_elements(){
        drawerList = (ListView) findViewById(R.id.lst_DrawerItems);
    }

    public void setSource(DrawerMenuGroupSource source){
        this.source = source;
        // The -1 resource id is passed to ArrayAdapter, but DrawerAdapter.getView inflates its own
        // row layout, so rows do not depend on it.
        adapter = new DrawerAdapter(context, -1, source.getSources());
        drawerList.setAdapter(adapter);
        // Runs after setAdapter, so it works on the rows just bound.
        SabianUtilities.setAutomaticHeightList(context, drawerList);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter was built from, so the row and
                // the item match. Items with no listener ignore the click, and those with one
                // receive the item itself.
                DrawerMenuItem item = source.getSources().get(position);
                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onClick(item);
                }
            }
        });

    }

    public View findViewById(int id){
        return this.view.findViewById(id);
    }

}
