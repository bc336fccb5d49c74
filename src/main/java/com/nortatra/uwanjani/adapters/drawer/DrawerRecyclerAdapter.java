/*
 * Drives the drawer's RecyclerView from a list of group entries. Entries that are
 * DrawerHeaderSource get the header layout and holder, and all other entries get the list layout
 * and holder. getItemViewType picks a type code for each position, onCreateViewHolder inflates the
 * layout that code names, and onBindViewHolder casts the holder back and hands it the entry. All
 * three methods must agree on the two codes.
 */
package com.nortatra.uwanjani.adapters.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.drawer.holders.DrawerHeaderHolder;
import com.nortatra.uwanjani.adapters.drawer.holders.DrawerListHolder;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuGroupSource;

import java.util.ArrayList;

public class DrawerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the fact that the two values differ matters. They link getItemViewType to the switch
     * statements in the create and bind methods.
     */
    private static final int DRAWERHEADER = 101;
    private static final int DRAWERLIST = 102;
    private int listPos = -1;
    /**
     * Highest position setInAnimation has animated so far. Starting at -1 lets position 0 animate
     * first.
     */
    private int animPosition = -1;
    private ArrayList<DrawerMenuGroupSource> content;
    private Context context;

    public DrawerRecyclerAdapter(Context context, ArrayList<DrawerMenuGroupSource> sources){
        content = sources;
        this.context = context;
    }

    @Override
    public int getItemCount() { return content.size(); }

    @Override
    public int getItemViewType(int position){
        DrawerMenuGroupSource obj = content.get(position);
        // Only the runtime type of the entry decides the layout, so a header can sit at any
        // position in the list.
        if(obj instanceof DrawerHeaderSource){
            return DRAWERHEADER;
        }
        return DRAWERLIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Stays null for any code other than the two handled. getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder result = null;
        View v;

        switch (viewType){
            case DRAWERHEADER:
                // Inflating with the parent but attachToRoot false gives the view RecyclerView
                // layout params, while leaving RecyclerView to attach the view itself.
                v = inflater.inflate(R.layout.drawer_item_header, parent, false);
                result = new DrawerHeaderHolder(v, ctx);
                break;
            case DRAWERLIST:
                v = inflater.inflate(R.layout.drawer_item_list, parent, false);
                result = new DrawerListHolder(v, ctx);
                break;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch uses the holder's own type rather than checking the entry again, so each cast
        // matches the class built in onCreateViewHolder.
        int type = holder.getItemViewType();
        switch (type){
            case DRAWERHEADER:
                bindDrawerHeaderHolder((DrawerHeaderHolder)holder, position);
                break;
            case DRAWERLIST:
                bindDrawerListHolder((DrawerListHolder)holder, position);
                break;
        }
    }

    private void bindDrawerListHolder(DrawerListHolder holder, int position){
        DrawerMenuGroupSource source = content.get(position);
        holder.setSource(source);
    }

    private void bindDrawerHeaderHolder(DrawerHeaderHolder holder, int position){
        // The cast holds because this position got the header type only after the instanceof check
        // in getItemViewType.
        DrawerHeaderSource source = (DrawerHeaderSource) content.get(position);
        holder.setSource(source);
    }

    /**
     * Animates only positions beyond any already animated. For example, after positions 0 to 5
     * have run, rebinding 3 does nothing and binding 6 animates and raises the mark to 6.
     */
    private void setInAnimation(View viewToAnimate, int position) {
        if (position > animPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.sabian_slide_down_up);
            viewToAnimate.startAnimation(animation);
            animPosition = position;
        }
    }

}
