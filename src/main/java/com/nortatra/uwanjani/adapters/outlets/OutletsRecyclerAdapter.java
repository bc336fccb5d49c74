package com.nortatra.uwanjani.adapters.outlets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.home.holders.HolderProductPushItem;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianProduct;

import java.util.ArrayList;

/**
 * Class : OutletsRecyclerAdapter
 * Package : com.nortatra.uwanjani.adapters.outlets
 *
 * Description : Adapter for recycler view
 *
 * This class is an adapter for the outlets recycler view. It will accept arrays list of object then it will map each item with the specified recycler view holder.
 */
@Deprecated
public class OutletsRecyclerAdapter extends RecyclerView.Adapter {

	/**
	 * The only view type this adapter creates and binds.
	 */
	private final static int ITEM_TYPE_PRODUCT_PUSH = 103;
    private ArrayList<Object> contents;

    /**
     * The list is kept by reference. Callers that change it must notify the adapter.
     */
    public OutletsRecyclerAdapter(ArrayList<Object> contents)
    {
        this.contents = contents;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view;
        RecyclerView.ViewHolder viewHolder = null;

        // Only ITEM_TYPE_PRODUCT_PUSH is inflated here.
        switch (viewType) {

			case ITEM_TYPE_PRODUCT_PUSH:
				view = LayoutInflater.from(context).inflate(R.layout.view_holder_product_push_item_vg, parent, false);
				viewHolder = new HolderProductPushItem(view);
				break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

			case ITEM_TYPE_PRODUCT_PUSH:
				bindOutletProductPush((HolderProductPushItem)holder ,position);

        }

    }

	/**
	 * Binds the product at the given position to the holder.
	 */
	private void bindOutletProductPush(HolderProductPushItem holder, int position) {
		// The cast holds because getItemViewType returns this type only for items that are
		// SabianProduct instances.
		holder.bindProduct((SabianProduct) this.contents.get(position));
	}

    @Override
    public int getItemViewType(int position) {
        Object item = this.contents.get(position);

        // An item gets the product push type only if it is a
        // SabianProduct. Other items fall back to the default view type 0.
        if (item instanceof SabianProduct) {
            return ITEM_TYPE_PRODUCT_PUSH;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return this.contents.size();
    }
}
