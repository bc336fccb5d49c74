/*
 * Extends the sales list adapter with three row kinds for outlets, pushed products and product
 * push collections. The row kind is chosen by the runtime class of each item. getItemViewType maps
 * an item to a constant, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder back and binds the item. All three methods must agree on the
 * same constant-to-class mapping. Unmatched items, view types and holders are handed to the parent
 * at each step, so the parent's own rows keep working.
 */
package com.nortatra.uwanjani.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.home.holders.HolderProductPushCollectionItem
import com.nortatra.uwanjani.adapters.home.holders.HolderProductPushItem
import com.nortatra.uwanjani.adapters.home.models.PushProductsCollectionItem
import com.nortatra.uwanjani.adapters.outlets.holders.HolderOutletItem
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjaniE.modules.sales.adapters.SalesContentListAdapter

class MainContentListAdapter : SalesContentListAdapter()
{
    /**
     * These flags are read each time an outlet row is bound and are passed to its holder, so a
     * change only shows on rows bound after it.
     */
    var allowOutletEdit = true
    var allowOutletContact = true

    companion object
    {
        // Any type not listed in these constants falls through to the parent, so a new constant
        // must not reuse a value the parent returns.
        const val ITEM_OUTLET = 901
        const val ITEM_PRODUCT_PUSH = 902
        const val ITEM_PUSH_COLLECTION = 903
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val ctx = parent.context

        return when (viewType)
        {
            ITEM_OUTLET -> {
                // attachToRoot is false, so the RecyclerView attaches the view itself while layout
                // params still come from parent.
                val view = LayoutInflater.from(ctx).inflate(R.layout.holder_outlet_item, parent, false)
                HolderOutletItem(ctx, view)
            }

            ITEM_PRODUCT_PUSH -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.view_holder_product_push_item_vg, parent, false)
                HolderProductPushItem(view)
            }

            ITEM_PUSH_COLLECTION -> {
                val view = LayoutInflater.from(ctx).inflate(R.layout.holder_products_push_collection_item, parent, false)
                HolderProductPushCollectionItem(view)
            }

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        // holder.itemViewType is the value getItemViewType returned for this row, which makes each
        // cast match the holder created for it.
        when (holder.itemViewType)
        {
            ITEM_OUTLET -> bindOutlet(holder as HolderOutletItem, position)
            ITEM_PRODUCT_PUSH -> bindOutletProductPush(holder as HolderProductPushItem, position)
            ITEM_PUSH_COLLECTION -> bindPushCollectionItem(holder as HolderProductPushCollectionItem, position)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    private fun bindOutletProductPush(holder: HolderProductPushItem, position: Int)
    {
        val item = getItem(position)
        holder.bindProduct(item as SabianProduct)
    }

    private fun bindOutlet(holder: HolderOutletItem, position: Int)
    {
        val item = getItem(position)
        // The row position and both permission flags go to the holder along with the outlet.
        return holder.loadItem(item as SabianOutlet, position, allowOutletEdit, allowOutletContact)
    }

    private fun bindPushCollectionItem(holder: HolderProductPushCollectionItem, position: Int)
    {
        val item = getItem(position)
        return holder.bindItem(item as PushProductsCollectionItem)
    }

    override fun getItemViewType(position: Int): Int
    {
        val item = getItem(position)
        // The checks run in order, so an item matching several classes gets the first type. For
        // example, a SabianProduct gets 902, which inflates view_holder_product_push_item_vg and
        // is bound through bindProduct.
        return when {
            item is SabianOutlet -> ITEM_OUTLET
            item is SabianProduct -> ITEM_PRODUCT_PUSH
            item is PushProductsCollectionItem -> ITEM_PUSH_COLLECTION
            else -> super.getItemViewType(position)
        }
    }
}
