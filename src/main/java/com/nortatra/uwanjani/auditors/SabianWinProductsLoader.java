/*
 * Builds the win-audit grid for one category: one horizontal product row per SKU, with one audit
 * cell per product in each row. The base loader supplies the SKUs, products, saved audit list and
 * selection hooks, and this subclass reads the selected orders from UwanjaniAuditHelper when it is
 * constructed. Each cell is marked selected if it is already in the saved audit list. It is
 * enabled only when the product carries that SKU and an order for the same product and SKU has
 * been selected.
 */
package com.nortatra.uwanjani.auditors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.auditors.SabianAuditProductAdapter;
import com.nortatra.uwanjani.controls.recyclerview.SabianProductLayoutManager;
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductOrder;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;

public class SabianWinProductsLoader extends SabianAuditProductsLoader {

    private ArrayList<SabianProductOrder> selectedOrders;
    public SabianWinProductsLoader(Context context, SabianProductCategory productCategory, ArrayList<SabianProductAudit> myWins) {
        super(context, productCategory, myWins);
        // Fetched once at construction, so the enabled flags reflect the orders selected at that
        // point.
        selectedOrders = UwanjaniAuditHelper.getSelectedOrders();
    }

    @Override
    protected void initAuditItems() {

        LinearLayout parentContainer= view.findViewById(R.id.ll_AuditCategoryProducts);

        int skuSize = skus.size();
        int prodSize = products.size();
        // Rows are SKUs and columns are products: 2 SKUs and 3 products give 2 rows of 3 cells, 6
        // audits in all.
        for (int sizeIndex = 0; sizeIndex < skuSize; sizeIndex++) {
            ArrayList<Object> audits = new ArrayList<>();
            // A LayoutManager can belong to only one RecyclerView, so each row gets its own.
            RecyclerView.LayoutManager layoutManager = new SabianProductLayoutManager(context, RecyclerView.HORIZONTAL, false);
            // Inflated without a parent, so the template root's layout_* attributes are not
            // applied before addView.
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_rcl_product_audit_list_template, null);
            RecyclerView rvProducts = layout.findViewById(R.id.rcv_ProductAuditListTemplate);
            SabianAuditProductAdapter adapter = new SabianAuditProductAdapter(audits);

            rvProducts.setLayoutManager(layoutManager);

            for (int index = 0; index < prodSize; index++) {


                SabianProductAudit audit = new SabianProductAudit();
                SabianProductSku productSku = skus.get(sizeIndex);
                SabianProduct product = products.get(index);
                audit.setProductDetails(product, productSku);
                if (hasAuditList) {
                    // Restores the selected state through list equality with the saved audits.
                    audit.setSelected(selectedAuditList.contains(audit));
                }
                // The external listener is notified first, then onAuditSelected updates this row's
                // adapter and list.
                audit.setOnAuditItemSelectedListener(selectedAudit -> {
                    if (onAuditItemSelectedListener != null) {
                        onAuditItemSelectedListener.onAuditSelect(selectedAudit);
                    }
                    onAuditSelected(selectedAudit,adapter,audits);
                });
                // A win is only selectable for products carrying this SKU that were also ordered
                boolean enabled = product.getSkuNames() != null ? product.getSkuNames().contains(productSku.name) : false;
                if(enabled){
                    // A probe order with the same product and SKU, matched against selectedOrders
                    // by equality.
                    SabianProductOrder order = new SabianProductOrder();
                    order.setProductDetails(product,productSku);
                    enabled = selectedOrders.contains(order);
                }
                audit.setEnabled(enabled);
                audits.add(audit);
            }
            // The row list is fully built before the adapter is attached and the row is added to
            // the container.
            adapter.notifyDataSetChanged();
            rvProducts.setAdapter(adapter);

            parentContainer.addView(layout);
        }

    }

}
