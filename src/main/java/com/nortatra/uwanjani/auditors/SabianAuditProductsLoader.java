/*
 * Builds an audit grid for one product category inside an inflated layout: a vertical column of
 * SKUs, a horizontal row of products, and one horizontal row of toggleable audit cells per SKU
 * covering every product. Callers construct the loader, optionally call the two setters, then call
 * init with the inflated view; init reads the selection list once, so setters called after init
 * don't change the initial marks. Tapping a cell flips its membership in selectedAuditList,
 * forwards the audit to any outside listener and refreshes that one cell.
 */
package com.nortatra.uwanjani.auditors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.auditors.SabianAuditProductAdapter;
import com.nortatra.uwanjani.controls.recyclerview.SabianProductLayoutManager;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;

public class SabianAuditProductsLoader {

    protected ArrayList<SabianProductAudit> selectedAuditList;
    protected boolean hasAuditList;
    protected TextView txtMessages;
    protected Context context;
    protected View view;
    protected ViewGroup vgListContainer,  vgMessagesContainer;


    protected RecyclerView rclSkus;
    protected RecyclerView rclProducts;
    protected SabianAuditProductAdapter productsAdapter, skuAdapter;
    protected SabianProductAudit.OnAuditItemSelectedListener onAuditItemSelectedListener;
    protected ArrayList<Object> productsList;
    protected ArrayList<SabianProductSku> skus;
    protected ArrayList<SabianProduct> products;
    protected SabianProductCategory category;

    /**
     * Layout that callers inflate and pass to init; it must contain every view ID that initItems
     * and the other init steps look up.
     */
    public static int auditLayoutID = R.layout.layout_audit_categories;


    /**
     * The SKU and product lists are fetched once here, and init builds the grid from these
     * references.
     */
    public SabianAuditProductsLoader(Context context, SabianProductCategory category, ArrayList<SabianProductAudit> selectedAudits) {
        this.context = context;
        this.selectedAuditList = selectedAudits;
        this.category = category;
        skus = category.getSkuList();
        products = category.getProductList();
    }

    public void init(View view){
        this.view = view;
        // Computed once per init; a null or empty list means no cell is pre-marked, though taps
        // still record selections.
        hasAuditList = selectedAuditList != null && selectedAuditList.size() > 0;
        initItems();

    }

    protected void initItems() {
        vgListContainer = view.findViewById(R.id.ll_RclProductSkuContainer);
        vgMessagesContainer = view.findViewById(R.id.ll_ProductMessagesContainer);
        txtMessages = view.findViewById(R.id.txt_ProductErrorMessage);

        // When the category lacks products or SKUs, the grid is hidden and only the message shows;
        // none of the list builders runs, so rclSkus, rclProducts and the adapters stay null.
        if (!category.hasProductsAndSkus()) {
            txtMessages.setText("0 Products and or skus found");
            vgListContainer.setVisibility(View.GONE);
            vgMessagesContainer.setVisibility(View.VISIBLE);
            return;
        }
        initSkus();
        initProducts();
        initAuditItems();
    }

    protected void initSkus() {
        rclSkus = view.findViewById(R.id.rcl_auditSkus);

        SabianProductLayoutManager skuLayoutManager = new SabianProductLayoutManager(context, RecyclerView.VERTICAL, false);
        rclSkus.setLayoutManager(skuLayoutManager);
        ArrayList<Object> tempSkuList = new ArrayList<>();
        // A placeholder Object takes the first row, so SKU i sits at adapter position i+1 and the
        // column holds skus.size()+1 entries.
        tempSkuList.add(new Object());
        tempSkuList.addAll(skus);

        skuAdapter = new SabianAuditProductAdapter(tempSkuList);
        rclSkus.setAdapter(skuAdapter);
    }

    protected void initProducts() {
        rclProducts = view.findViewById(R.id.rcl_auditProducts);

        SabianProductLayoutManager productLayoutManager = new SabianProductLayoutManager(context, RecyclerView.HORIZONTAL, false);
        rclProducts.setLayoutManager(productLayoutManager);
        productsList = new ArrayList<>();
        productsList.addAll(products);
        productsAdapter = new SabianAuditProductAdapter(productsList);
        rclProducts.setAdapter(productsAdapter);
    }

    /**
     * Builds one row per SKU, each holding one audit per product in product order; for 2 SKUs and
     * 3 products that is 2 inflated rows of 3 cells, 6 audits in all.
     */
    protected void initAuditItems() {
        LinearLayout vgAuditListContainer = view.findViewById(R.id.ll_AuditListContainer);
        int totalSkus = skus.size();
        int totalProducts = products.size();

        for (int index = 0; index < totalSkus; index++) {
            final ArrayList<Object> selectedProductAudits = new ArrayList<>();
            SabianProductLayoutManager skuProductLayoutManager = new SabianProductLayoutManager(context, RecyclerView.HORIZONTAL, false);
            View rclAuditList = LayoutInflater.from(context).inflate(R.layout.layout_rcl_product_audit_list_template, null);
            RecyclerView rclSkuProductAuditLayout = rclAuditList.findViewById(R.id.rcv_ProductAuditListTemplate);
            final SabianAuditProductAdapter skuProductAuditAdapter = new SabianAuditProductAdapter(selectedProductAudits);

            rclSkuProductAuditLayout.setLayoutManager(skuProductLayoutManager);

            for (int subIndex = 0; subIndex < totalProducts; subIndex++) {
                SabianProductAudit productAudit = new SabianProductAudit();
                SabianProductSku sku = skus.get(index);
                SabianProduct product = products.get(subIndex);
                productAudit.setProductDetails(product, sku);
                if (hasAuditList)
                    productAudit.setSelected(selectedAuditList.contains(productAudit));

                // Each cell's listener captures this row's adapter and list, so a tap refreshes
                // only the row it belongs to.
                productAudit.setOnAuditItemSelectedListener(((audit) -> {
                    if (onAuditItemSelectedListener != null)
                        onAuditItemSelectedListener.onAuditSelect(audit);
                    onAuditSelected(audit, skuProductAuditAdapter, selectedProductAudits);
                }));
                ArrayList<String> skuNames = product.getSkuNames();
                // A cell is enabled only when the product's SKU names include this SKU's name; a
                // product with a null name list gets every cell disabled.
                boolean isEnabled = skuNames != null && skuNames.contains(sku.name);
                productAudit.setEnabled(isEnabled);

                selectedProductAudits.add(productAudit);
            }
            // The list was filled after the adapter was built on it, so the adapter is notified
            // before being attached.
            skuProductAuditAdapter.notifyDataSetChanged();
            rclSkuProductAuditLayout.setAdapter(skuProductAuditAdapter);
            vgAuditListContainer.addView(rclAuditList);

        }

    }

    /**
     * Takes effect at the next init, since hasAuditList and the pre-marks are set there; a
     * non-null list passed here is changed in place by later taps.
     */
    public SabianAuditProductsLoader setSelectedAuditList(@Nullable ArrayList<SabianProductAudit> connectedProductAudits) {
        this.selectedAuditList = connectedProductAudits;
        return this;
    }

    public SabianAuditProductsLoader setOnAuditItemSelectedListener(SabianProductAudit.OnAuditItemSelectedListener onAuditItemSelectedListener) {
        this.onAuditItemSelectedListener = onAuditItemSelectedListener;
        return this;
    }

    /**
     * Toggles membership: an audit found by equals is removed and unmarked, otherwise it is
     * appended and marked. set then stores the audit at its row position and notifyItemChanged
     * redraws only that position.
     */
    protected void onAuditSelected(SabianProductAudit selectedAudit, SabianAuditProductAdapter adapter, final ArrayList<Object> productAudits) {
        int auditPosition = productAudits.indexOf(selectedAudit);
        // A list created here is new, so a caller that supplied null does not hold the selections
        // recorded in it.
        if (selectedAuditList == null)
            selectedAuditList = new ArrayList<>();
        int postion = selectedAuditList.indexOf(selectedAudit);
        boolean hasItem = postion > -1;
        if (hasItem) {
            selectedAuditList.remove(postion);
            selectedAudit.setSelected(false);
        } else {
            selectedAuditList.add(selectedAudit);
            selectedAudit.setSelected(true);
        }
        productAudits.set(auditPosition, selectedAudit);
        adapter.notifyItemChanged(auditPosition);
    }
}
