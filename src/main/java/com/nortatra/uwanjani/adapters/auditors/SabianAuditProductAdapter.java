/*
 * Drives a RecyclerView over a list of mixed objects. getItemViewType maps each element's runtime
 * class to a view-type constant. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder and element back and hands the element to the holder's load
 * method. The contents list is kept by reference, so changes the caller makes to it are what the
 * adapter shows. Elements of any other class get an empty-item holder that is never filled with
 * data.
 */
package com.nortatra.uwanjani.adapters.auditors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.auditors.holders.HolderAudit;
import com.nortatra.uwanjani.adapters.auditors.holders.HolderAuditEmptyItem;
import com.nortatra.uwanjani.adapters.auditors.holders.HolderAuditProduct;
import com.nortatra.uwanjani.adapters.auditors.holders.HolderAuditSku;
import com.nortatra.uwanjani.adapters.auditors.holders.HolderAuditSubMenuCategory;
import com.nortatra.uwanjani.adapters.auditors.holders.HolderOrder;
import com.nortatra.uwanjani.adapters.auditors.models.AuditSubMenuCategory;
import com.nortatra.uwanjani.adapters.auditors.models.OrderProduct;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductOrder;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;

public class SabianAuditProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Distinct view-type ids. Only their uniqueness matters, and getItemViewType returns each of
     * them.
     */
    private static final int TYPE_PRODUCT = 101;
    private static final int TYPE_SKU = 102;
    private static final int TYPE_AUDIT = 103;
    private static final int TYPE_EMPTY = 104;
    private static final int TYPE_MENU = 105;
    private static final int TYPE_ORDER = 106;
    private static final int TYPE_PRODUCT_ORDER = 107;


    /**
     * Position i in this list is adapter position i. Elements can be of any class, and their class
     * alone decides how they are shown.
     */
    protected ArrayList<Object> contents;

    public SabianAuditProductAdapter(ArrayList<Object> contents) {
        this.contents = contents;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Stays null only for a view type outside the seven handled below. This class's own
        // getItemViewType never produces such a type.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // Order products get their own layout but the same holder class and the same bind path
            // as plain products.
            case TYPE_PRODUCT_ORDER: {
                View productView = inflater.inflate(R.layout.holder_audit_product_order_item,
                        parent, false);
                // Unlike the other holders, this one also receives the parent RecyclerView.
                viewHolder = new HolderAuditProduct(productView, parent.getContext(), parent);
                break;
            }
            case TYPE_PRODUCT: {
                View productView = inflater.inflate(R.layout.holder_audit_product_item, parent, false);
                viewHolder = new HolderAuditProduct(productView, parent.getContext(), parent);
                break;
            }
            case TYPE_SKU: {
                View productView = inflater.inflate(R.layout.holder_audit_product_sku_item, parent, false);
                viewHolder = new HolderAuditSku(productView, parent.getContext());
                break;
            }
            case TYPE_ORDER: {
                View productView = inflater.inflate(R.layout.holder_order_item, parent, false);
                viewHolder = new HolderOrder(productView, parent.getContext());
                break;
            }
            case TYPE_AUDIT: {
                View productView = inflater.inflate(R.layout.holder_audit_item, parent, false);
                viewHolder = new HolderAudit(productView, parent.getContext());
                break;
            }
            case TYPE_MENU: {
                View productView = inflater.inflate(R.layout.holder_audit_product_subcategory, parent, false);
                viewHolder = new HolderAuditSubMenuCategory(productView);
                break;
            }
            case TYPE_EMPTY: {
                View emptyView = inflater.inflate(R.layout.holder_audit_empty_item, parent, false);
                viewHolder = new HolderAuditEmptyItem(emptyView);
                break;
            }
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's recorded view type, so each cast matches the class that
        // onCreateViewHolder created for that type.
        switch (holder.getItemViewType()) {
            case TYPE_PRODUCT_ORDER: {
                HolderAuditProduct productItem = (HolderAuditProduct) holder;
                bindAuditProduct(productItem, position);
                break;
            }
            case TYPE_PRODUCT: {
                HolderAuditProduct productItem = (HolderAuditProduct) holder;
                bindAuditProduct(productItem, position);
                break;
            }
            case TYPE_SKU: {
                HolderAuditSku skuItem = (HolderAuditSku) holder;
                bindAuditSku(skuItem, position);
                break;
            }
            case TYPE_ORDER: {
                HolderOrder orderItem = (HolderOrder) holder;
                bindOrder(orderItem, position);
                break;
            }
            case TYPE_MENU: {
                HolderAuditSubMenuCategory menuItem = (HolderAuditSubMenuCategory) holder;
                bindAuditMenu(menuItem, position);
                break;
            }
            case TYPE_AUDIT: {
                HolderAudit auditItem = (HolderAudit) holder;
                bindAudit(auditItem, position);
                break;
            }
            // TYPE_EMPTY ends up here, so the empty-item holder shows its layout as inflated.
            default:
                break;
        }
    }

    private void bindAuditMenu(HolderAuditSubMenuCategory holderAuditSubMenuCategory, int position) {
        // Each bind helper casts the element at position to the class that getItemViewType tested
        // for that type, so contents must not change between layout and bind without a notify
        // call.
        AuditSubMenuCategory auditSubMenuCategory = (AuditSubMenuCategory) contents.get(position);
        holderAuditSubMenuCategory.loadSubCategoryMenu(auditSubMenuCategory);
    }

    /**
     * Reached for both product types. An OrderProduct element must therefore also be a
     * SabianProduct, or this cast throws ClassCastException.
     */
    private void bindAuditProduct(HolderAuditProduct holderAuditProduct, int position) {
        SabianProduct sabianProduct = (SabianProduct) contents.get(position);
        holderAuditProduct.loadProduct(sabianProduct);
    }

    private void bindAudit(HolderAudit holderAudit, int position) {
        SabianProductAudit productAudit = (SabianProductAudit) contents.get(position);
        holderAudit.loadAudit(productAudit);
    }

    private void bindAuditSku(HolderAuditSku holderAuditSku, int position) {
        SabianProductSku sabianProductSku = (SabianProductSku) contents.get(position);
        holderAuditSku.loadSku(sabianProductSku);
    }

    private void bindOrder(HolderOrder holderOrder, int position) {
        SabianProductOrder sabianProductOrder = (SabianProductOrder) contents.get(position);
        holderOrder.loadOrder(sabianProductOrder);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was constructed with a null list.
        return contents.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The order of the checks decides ties between related classes. For example, an element
        // that is both an OrderProduct and a SabianProduct gets 107, not 101, because OrderProduct
        // is tested first. In the same way, SKUs and orders are tested before the general
        // SabianProduct branch.
        Object item = contents.get(position);
        if (item instanceof OrderProduct) {
            return TYPE_PRODUCT_ORDER;
        } else if (item instanceof SabianProductOrder) {
            return TYPE_ORDER;
        } else if (item instanceof SabianProductSku) {
            return TYPE_SKU;
        } else if (item instanceof SabianProduct) {
            return TYPE_PRODUCT;
        } else if (item instanceof SabianProductAudit) {
            return TYPE_AUDIT;
        } else if (item instanceof AuditSubMenuCategory) {
            return TYPE_MENU;
        } else {
            return TYPE_EMPTY;
        }
    }
}
