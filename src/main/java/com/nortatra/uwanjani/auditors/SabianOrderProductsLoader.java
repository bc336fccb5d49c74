/*
 * Builds the order-entry grid for one category in the same layout as the audit grid: a SKU column,
 * a product header row of OrderProduct wrappers, and one row of order cells per SKU. Each cell
 * takes its stock from any matching entry in selectedOrderList, and is flagged as needing a push
 * when audits exist but none matches its product and SKU. Edits flow back through onOrderChanged,
 * which keeps selectedOrderList holding only entries whose stock differs from NO_STOCK. Set the
 * order list before init, because init reads it once.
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

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.auditors.SabianAuditProductAdapter;
import com.nortatra.uwanjani.adapters.auditors.models.OrderProduct;
import com.nortatra.uwanjani.controls.recyclerview.SabianProductLayoutManager;
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper;
import com.nortatra.uwanjani.structures.SabianProduct;
import com.nortatra.uwanjani.structures.SabianProductCategory;
import com.nortatra.uwanjani.structures.SabianProductOrder;
import com.nortatra.uwanjani.structures.SabianProductSku;
import com.nortatra.uwanjani.structures.audits.SabianProductAudit;

import java.util.ArrayList;

public class SabianOrderProductsLoader {

    /**
     * Orders that carry a stock value; when a non-null list is passed in, edits change that same
     * list object.
     */
    private ArrayList<SabianProductOrder> selectedOrderList;
    /**
     * Replaced in the constructor by the helper's selected audits and used only to decide the
     * needs-push flag.
     */
    private ArrayList<SabianProductAudit>  selectedAudits = new ArrayList<>();
    private boolean hasOrderList, hasAuditList;
    private TextView txtMessages;
    private Context context;
    private View view;
    private ViewGroup vgListContainer,  vgMessagesContainer;

    private RecyclerView rclSkus;
    private RecyclerView rclProducts;
    private SabianAuditProductAdapter productsAdapter, skuAdapter;
    private SabianProductAudit.OnAuditItemSelectedListener onAuditItemSelectedListener;
    private ArrayList<Object> productsList;
    private ArrayList<SabianProductSku> skus;
    private ArrayList<SabianProduct> products;
    private SabianProductCategory category;

    /**
     * Same layout resource as the audit loader, so both rely on the view IDs looked up in
     * initItems.
     */
    public static int orderLayoutID = R.layout.layout_audit_categories;


    public SabianOrderProductsLoader(Context context, SabianProductCategory category, ArrayList<SabianProductOrder> selectedOrders) {
        this.context = context;
        this.selectedOrderList = selectedOrders;
        this.category = category;
        skus = category.getSkuList();
        products = category.getProductList();

        // Read once at construction; audits selected later are not seen by this loader.
        this.selectedAudits = UwanjaniAuditHelper.getSelectedAudits();
    }

    public void init(View view) {
        this.view = view;
        hasOrderList = selectedOrderList != null && selectedOrderList.size() > 0;
        // Set once per init; with no audits at all, no order cell gets the needs-push flag.
        hasAuditList = selectedAudits.size() > 0;
        initItems();

    }

    private void initItems() {
        vgListContainer = view.findViewById(R.id.ll_RclProductSkuContainer);
        vgMessagesContainer = view.findViewById(R.id.ll_ProductMessagesContainer);
        txtMessages = view.findViewById(R.id.txt_ProductErrorMessage);

        // An empty category shows the message and skips the builders, leaving the lists and
        // adapters null.
        if (!category.hasProductsAndSkus()) {
            txtMessages.setText("0 Products and or skus found");
            vgListContainer.setVisibility(View.GONE);
            vgMessagesContainer.setVisibility(View.VISIBLE);
            return;
        }
        initSkus();
        initProducts();
        initOrderItems();
    }

    private void initSkus() {
        rclSkus = view.findViewById(R.id.rcl_auditSkus);

        SabianProductLayoutManager skuLayoutManager = new SabianProductLayoutManager(context, RecyclerView.VERTICAL, false);
        rclSkus.setLayoutManager(skuLayoutManager);
        ArrayList<Object> tempSkuList = new ArrayList<>();
        // Placeholder first entry, so SKU i is at adapter position i+1.
        tempSkuList.add(new Object());
        tempSkuList.addAll(skus);

        skuAdapter = new SabianAuditProductAdapter(tempSkuList);
        rclSkus.setAdapter(skuAdapter);
    }

    private void initProducts() {
        rclProducts = view.findViewById(R.id.rcl_auditProducts);

        SabianProductLayoutManager productLayoutManager = new SabianProductLayoutManager(context, RecyclerView.HORIZONTAL, false);
        rclProducts.setLayoutManager(productLayoutManager);
        productsList = new ArrayList<>();
        ArrayList<OrderProduct> tempList = new ArrayList<>();
        // Each product is wrapped in a new OrderProduct, so the header row holds wrappers rather
        // than the SabianProduct instances.
        for (SabianProduct sabianProduct : products) {
            OrderProduct orderProduct = new OrderProduct(sabianProduct);
            productsList.add(orderProduct);
        }
        productsAdapter = new SabianAuditProductAdapter(productsList);
        rclProducts.setAdapter(productsAdapter);
    }

    /**
     * For 2 SKUs and 3 products this inflates 2 rows of 3 order cells each; cell (i, j) pairs
     * skus.get(i) with products.get(j).
     */
    private void initOrderItems() {
        LinearLayout vgAuditListContainer = view.findViewById(R.id.ll_AuditListContainer);
        int totalSkus = skus.size();
        final int totalProducts = products.size();

        for (int index = 0; index < totalSkus; index++) {
            final ArrayList<Object> productOrderFields = new ArrayList<>();
            SabianProductLayoutManager skuProductLayoutManager = new SabianProductLayoutManager(context, RecyclerView.HORIZONTAL, false);
            View rclAuditList = LayoutInflater.from(context).inflate(R.layout.layout_rcl_product_audit_list_template, null);
            RecyclerView rclSkuProductAuditLayout = rclAuditList.findViewById(R.id.rcv_ProductAuditListTemplate);
            final SabianAuditProductAdapter skuProductAuditAdapter = new SabianAuditProductAdapter(productOrderFields);

            rclSkuProductAuditLayout.setLayoutManager(skuProductLayoutManager);

            for (int subIndex = 0; subIndex < totalProducts; subIndex++) {
                SabianProductOrder productOrder = new SabianProductOrder();
                SabianProductSku sku = skus.get(index);
                SabianProduct product = products.get(subIndex);
                productOrder.setProductDetails(product, sku);

                if (hasOrderList){
                    // Lookup uses SabianProductOrder.equals; only the stock is copied from the
                    // matching entry into the new cell, and the list itself is left unchanged.
                    int position = selectedOrderList.indexOf(productOrder);

                    if (position > -1){
                        SabianProductOrder existingOrder = selectedOrderList.get(position);
                        productOrder.setStock(existingOrder.stock);
                    }
                }
                if (hasAuditList){
                    SabianProductAudit productAudit = new SabianProductAudit();
                    productAudit = productAudit.setProductDetails(productOrder.getProduct(), productOrder.getSku());
                    // The cell is flagged when no selected audit equals a new audit built from
                    // this cell's product and SKU.
                    if (!(selectedAudits.contains(productAudit))){
                        productOrder.setNeedsPush(true);
                    }
                }

                // The listener captures this row's adapter and list and hands them to
                // onOrderChanged with every edit.
                productOrder.setOnOrderItemChangedListener(
                        new SabianProductOrder.OnOrderItemChangedListener() {
                            @Override
                            public void onOrderItemChanged(SabianProductOrder changedOrderItem) {
                                onOrderChanged(changedOrderItem, skuProductAuditAdapter, productOrderFields);
                            }
                        }
                );
                ArrayList<String> skuNames = product.getSkuNames();
                // A cell is enabled only when the product lists this SKU's name; a null name list
                // disables it.
                boolean isEnabled = skuNames != null && skuNames.contains(sku.name);
                productOrder.setEnabled(isEnabled);
                productOrderFields.add(productOrder);
            }
            skuProductAuditAdapter.notifyDataSetChanged();
            rclSkuProductAuditLayout.setAdapter(skuProductAuditAdapter);
            vgAuditListContainer.addView(rclAuditList);

        }

    }

    /**
     * Affects only a later init, since hasOrderList and the stock pre-fill are computed there.
     */
    public SabianOrderProductsLoader setSelectedOrderList(@Nullable ArrayList<SabianProductOrder> connectedProductOrders) {
        this.selectedOrderList = connectedProductOrders;
        return this;
    }



    /**
     * Reconciles one edited cell with selectedOrderList: present and now NO_STOCK is removed,
     * present with stock replaces the stored entry, absent with stock is appended, absent with
     * NO_STOCK changes nothing.
     */
    private void onOrderChanged(SabianProductOrder changedOrderItem,SabianAuditProductAdapter adapter, final ArrayList<Object> productAudits) {
        // A list created here is new, so a caller that supplied null does not see these changes.
        if (selectedOrderList == null)
            selectedOrderList = new ArrayList<>();

        int postion = selectedOrderList.indexOf(changedOrderItem);
        boolean hasItem = postion > -1;
        if (hasItem) {
            if (changedOrderItem.stock == SabianProductOrder.NO_STOCK)
                selectedOrderList.remove(postion);
            else
                selectedOrderList.set(postion, changedOrderItem);
        } else if (changedOrderItem.stock != SabianProductOrder.NO_STOCK)
            selectedOrderList.add(changedOrderItem);

        // Logs the stored stock plus the product and SKU names after each edit.
        SabianUtilities.WriteLog("The order "+changedOrderItem.OrderStringID+" is "+changedOrderItem.stock);
        SabianUtilities.WriteLog("The product order is "+changedOrderItem.getProduct().name+" and sku is "+changedOrderItem.getSku().name);
    }
}
