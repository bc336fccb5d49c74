/*
 * Supplies the autocomplete popup for product categories by keeping the full category list,
 * filtering it on each query and showing the result in a RecyclerView. instantiateAdapter creates
 * the inner Adapter, and onQuery relies on it: adapter is null until that call. onQuery replaces
 * the adapter's data and notifies it. Tapping a row passes that row's category to dispatchClick.
 * When there is nothing to show, the adapter displays a single non-clickable "0 results" row.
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
import com.otaliastudios.autocomplete.AutocompletePresenter;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianProductCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ProductCategoryPresenter extends RecyclerViewPresenter<SabianProductCategory> {
    protected Adapter adapter;
    /**
     * This list is searched on every query. It is held by reference, so an empty query hands this
     * same list object to the adapter.
     */
    private List<SabianProductCategory> categories;


    public ProductCategoryPresenter(Context context, List<SabianProductCategory> categories) {
        super(context);
        this.categories = categories;
    }



    @NonNull
    @Override
    protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
        AutocompletePresenter.PopupDimensions dims = new AutocompletePresenter.PopupDimensions();
        // -1 and -2 are the Android layout values MATCH_PARENT and WRAP_CONTENT, so the popup
        // spans the available width and is only as tall as its rows.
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
        // Null or empty text shows every category unfiltered.
        if (TextUtils.isEmpty(query)) {
            adapter.setData(categories);
        } else {
            final CharSequence get = query.toString().toLowerCase();
            List<SabianProductCategory> filteredList = new ArrayList<>();
            // Collections2.filter returns a lazy view. Copying it into filteredList runs the
            // predicate once per category now, so the adapter gets a fixed list.
            filteredList.addAll(Collections2.filter(categories, category -> {
                // Only the category name is searched.
                Collection<String> fields = Collections.singletonList(category.name);
                // The query is matched literally as a substring, ignoring case
                Pattern pattern = Pattern.compile(".*" + Pattern.quote(get.toString()) + ".*", Pattern.CASE_INSENSITIVE);
                boolean match = false;
                for (String field: fields) {
                    // matches() must cover the whole name, which the surrounding .* allows. For
                    // example, the query "ru" becomes .*\Qru\E.* and matches "Fruits".
                    if (pattern.matcher(field).matches()) {
                        match = true;
                    }
                }

                return match;
            }));


            adapter.setData(filteredList);
        }

        // This runs after either branch, because setData only swaps the list reference and does
        // not refresh the RecyclerView itself.
        adapter.notifyDataSetChanged();
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.Holder> {
        private List<SabianProductCategory> data;

        public void setData(List<SabianProductCategory> data) { this.data = data; }

        @Override
        public int getItemCount() {
            // Reporting one row when data is null or empty lets onBindViewHolder draw the
            // placeholder.
            return isEmpty() ? 1 : data.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.autocomplete_category_item, parent, false));
        }

        private boolean isEmpty() {
            return this.data == null || this.data.isEmpty();
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The listener is cleared because this holder may be recycled from a real row that had
            // one.
            if(isEmpty()){
                holder.fullname.setText("0 results");
                holder.root.setOnClickListener(null);
                return;
            }

            SabianProductCategory sabianProductCategory = data.get(position);


            holder.fullname.setText(sabianProductCategory.name);


            // The lambda captures the category bound here, so the click reports that item even if
            // the holder is later rebound.
            holder.root.setOnClickListener(v -> dispatchClick(sabianProductCategory));
        }

        public class Holder extends RecyclerView.ViewHolder{
            private View root;
            private TextView fullname;
            private TextView username;
            public Holder(View itemView) {
                super(itemView);
                this.root = itemView;
                fullname = itemView.findViewById(R.id.sct_AutoCompleteCategoryTitle);
            }
        }
    }
}
