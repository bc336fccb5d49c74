/*
 * Supplies the autocomplete popup for product SKUs and follows the same flow as the category
 * presenter. instantiateAdapter creates the private Adapter, onQuery filters the SKU list and
 * swaps the adapter's data, and a tapped row's SKU goes to dispatchClick. A SKU matches when the
 * query appears, ignoring case, in any of these fields: its name, its product's name or
 * description, its barcode, its category name, or the SKU and product names joined in either
 * order. An empty result shows one non-clickable placeholder row.
 */
package com.nortatra.uwanjaniE.adapters.autocomplete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianProductSku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class ProductSKUPresenter extends RecyclerViewPresenter<SabianProductSku> {
    protected Adapter adapter;
    /**
     * The full list is searched on every query and is shown as it is when the query is empty.
     */
    private ArrayList<SabianProductSku> skus;

    public ProductSKUPresenter(Context context, ArrayList<SabianProductSku> skus) {
        super(context);
        this.skus = skus;
    }



    @NonNull
    @Override
    protected PopupDimensions getPopupDimensions() {
        PopupDimensions dims = new PopupDimensions();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the popup takes the full width, and its
        // height fits the rows.
        dims.width = -1;
        dims.height = -2;
        return dims;
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        adapter = new Adapter();
        return adapter;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onQuery(CharSequence query) {
        // A null or empty query shows every SKU.
        if (TextUtils.isEmpty(query)) {
            adapter.setData(skus);
        } else {
            final CharSequence get = query.toString().toLowerCase();
            List<SabianProductSku> filteredList = new ArrayList<>();
            filteredList.addAll(Collections2.filter(skus, sku -> {
                // sku.product and sku.category are dereferenced here, so every SKU needs both;
                // only the resulting strings may be null. The joined entries let a query span both
                // names. With product "Sugar" and SKU "500g", the query "sugar 500" matches "Sugar
                // 500g".
                Collection<String> fields = Arrays.asList(sku.name, sku.product.name, sku.product.description,sku.barcode, sku.category.name,
                        sku.name + " " + sku.product.name, sku.product.name + " " + sku.name);
                // The query is matched literally as a substring, ignoring case
                Pattern pattern = Pattern.compile(".*" + Pattern.quote(get.toString()) + ".*", Pattern.CASE_INSENSITIVE);
                boolean match = false;
                for (String field: fields) {
                    // Null fields are skipped rather than matched, so a SKU without a barcode or
                    // description can still match on its other fields.
                    if (field != null && pattern.matcher(field).matches()) {
                        match = true;
                    }
                }

                return match;
            }));


            adapter.setData(filteredList);
        }

        // This is needed after either branch, since setData only replaces the reference.
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        private List<SabianProductSku> data;

        public void setData(List<SabianProductSku> data) { this.data = data; }

        @Override
        public int getItemCount() {
            // One row stands for the placeholder when there are no results.
            return isEmpty() ? 1 : data.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_product_item, parent, false));
        }

        private boolean isEmpty() {
            return this.data == null || this.data.isEmpty();
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The listener is cleared because this holder may be recycled from a clickable row.
            if(isEmpty()){
                holder.txtProductName.setText("0 results");
                holder.txtCategoryName.setText("No results found");
                holder.root.setOnClickListener(null);
                return;
            }

            SabianProductSku sabianProductSku = data.get(position);


            // The description is preferred for display. When SabianUtilities.IsStringEmpty reports
            // it empty, the product name is used instead: product "Sugar" with SKU "1kg" then
            // shows "Sugar 1kg".
            String productName = sabianProductSku.product.description;
            if (SabianUtilities.IsStringEmpty(productName))
                productName = sabianProductSku.product.name;

            holder.txtProductName.setText(productName + " " + sabianProductSku.name);
            // The subtitle reads the category through sku.product, while the filter searches
            // sku.category.
            holder.txtCategoryName.setText(sabianProductSku.product.category.name);


            // The lambda captures the SKU bound here, so the click reports the item shown at bind
            // time.
            holder.root.setOnClickListener(v -> dispatchClick(sabianProductSku));
        }

        public class Holder extends RecyclerView.ViewHolder{
            private View root;
            private TextView txtCategoryName;
            private TextView txtProductName;
            public Holder(View itemView) {
                super(itemView);
                this.root = itemView;
                txtProductName = itemView.findViewById(R.id.sct_AutoCompleteProductTitle);
                txtCategoryName = itemView.findViewById(R.id.sct_AutoCompleteProductSubTitle);
            }
        }
    }
}
