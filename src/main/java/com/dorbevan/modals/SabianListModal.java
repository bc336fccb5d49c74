/*
 * Keeps a full list of items and a filtered copy that a ListView shows through an inner adapter.
 * Each change to the items or to the search text runs filter, which rebuilds the shown copy and
 * notifies the adapter. The search box, loader, error panel and list are inserted into the base
 * modal's root, and the scrolling body stays hidden unless a message is set. Loader and ErrorPanel
 * each hide the list while their panel shows and restore it when hidden. Tapping a row calls the
 * listener with that item, then dismisses.
 */
package com.dorbevan.modals;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A modal listing items to pick one from, with an optional search box, a loader and an error panel
 * with a retry button. Picking an item calls the listener with it, then closes the modal.
 */
public class SabianListModal extends SabianModal {

    /**
     * Called with the tapped item and this modal, before the modal dismisses itself.
     */
    public interface OnListItemSelectedListener {
        void onSelect(ListItem item, SabianListModal source);
    }

    /** One row: a title, an optional subtitle, id, value and image (a resource or a URL). */
    public static class ListItem {
        /**
         * -1 marks an item given no id; the adapter reports it as the row id.
         */
        private long id = -1;
        private String subTitle;
        private final String title;
        private Object value;
        /**
         * 0 means no image resource, and the adapter then falls back to imageUrl.
         */
        private int imageRes = 0;
        private String imageUrl;
        private boolean imageVector = false;

        public ListItem(String title) {
            this.title = title;
        }

        /** The subtitle shows under the title unless it is empty or the same text. */
        public ListItem(String title, String subTitle) {
            this.title = title;
            this.subTitle = subTitle;
        }

        public ListItem(long id, String title) {
            this.id = id;
            this.title = title;
        }

        public ListItem(int id, String title) {
            this((long) id, title);
        }

        public long getID() {
            return id;
        }

        public ListItem setID(long id) {
            this.id = id;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Object getValue() {
            return value;
        }

        public ListItem setValue(Object value) {
            this.value = value;
            return this;
        }

        public ListItem setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public ListItem setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /** Marks the image resource as a vector drawable. */
        public ListItem setImageVector(boolean imageVector) {
            this.imageVector = imageVector;
            return this;
        }

        /**
         * query must already be trimmed and lowercased, as filter produces it; only the item's own
         * text is lowercased here. Example: title "Apple" and query "app" match through "apple".
         */
        boolean matches(String query) {
            return contains(title, query) || contains(subTitle, query);
        }

        private static boolean contains(String text, String query) {
            // A null title or subtitle never matches, so an item without a subtitle is matched on
            // its title alone.
            return text != null && text.toLowerCase(Locale.ROOT).contains(query);
        }
    }

    /** The spinner shown while the list loads. */
    public class Loader {
        public String getLoaderText() {
            return txtLoader.getText().toString();
        }

        public void setLoaderText(String text) {
            txtLoader.setText(text);
        }

        /**
         * Hides the list while the spinner shows. hide brings the list back but does not touch the
         * error panel.
         */
        public void show() {
            vgLoader.setVisibility(View.VISIBLE);
            lstItems.setVisibility(View.GONE);
        }

        public void hide() {
            vgLoader.setVisibility(View.GONE);
            lstItems.setVisibility(View.VISIBLE);
        }
    }

    /** The panel shown when the list could not load. */
    public class ErrorPanel {
        /**
         * A null retryAction hides the retry button. On a click the panel is hidden before the
         * action runs, so the action can show the loader or the list again itself.
         */
        public void showError(String message, String buttonText, final Runnable retryAction) {
            txtError.setText(message);
            btnRetry.setText(buttonText);
            btnRetry.setVisibility(retryAction == null ? View.GONE : View.VISIBLE);
            btnRetry.setOnClickListener(v -> {
                hideError();
                retryAction.run();
            });
            vgError.setVisibility(View.VISIBLE);
            lstItems.setVisibility(View.GONE);
        }

        /**
         * Makes the list visible again even if the loader is still showing.
         */
        public void hideError() {
            vgError.setVisibility(View.GONE);
            lstItems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * items holds everything added; shownItems is the filtered subset that the adapter and the
     * click handler index into.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();
    private final ArrayList<ListItem> shownItems = new ArrayList<>();
    private final EditText edtSearch;
    private final LinearLayout vgLoader;
    private final TextView txtLoader;
    private final LinearLayout vgError;
    private final TextView txtError;
    private final Button btnRetry;
    private final ListView lstItems;
    private final ItemsAdapter adapter = new ItemsAdapter();
    private final Loader loader = new Loader();
    private final ErrorPanel error = new ErrorPanel();
    private OnListItemSelectedListener onListItemSelectedListener;
    private boolean enableSearch = true;
    private boolean enableImageIcon = false;
    private boolean showLoaderFirst = false;

    public SabianListModal(Context context) {
        super(context);
        // Rows select and close the modal themselves, so the okay button is hidden.
        btnOkay.setVisibility(View.GONE);
        int pad = dp(8);

        edtSearch = new EditText(context);
        edtSearch.setHint("Search");
        edtSearch.setSingleLine(true);
        // Each change of the search text refilters at once, so the list follows the typing.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        vgLoader = new LinearLayout(context);
        vgLoader.setOrientation(LinearLayout.HORIZONTAL);
        vgLoader.setGravity(Gravity.CENTER_VERTICAL);
        vgLoader.setPadding(pad, pad, pad, pad);
        // Both panels start hidden, so only the list shows at first.
        vgLoader.setVisibility(View.GONE);
        txtLoader = new TextView(context);
        txtLoader.setText("Loading...");
        txtLoader.setPadding(pad, 0, 0, 0);
        vgLoader.addView(new ProgressBar(context));
        vgLoader.addView(txtLoader);

        vgError = new LinearLayout(context);
        vgError.setOrientation(LinearLayout.VERTICAL);
        vgError.setGravity(Gravity.CENTER_HORIZONTAL);
        vgError.setPadding(pad, pad, pad, pad);
        vgError.setVisibility(View.GONE);
        txtError = new TextView(context);
        txtError.setGravity(Gravity.CENTER);
        btnRetry = new Button(context);
        vgError.addView(txtError);
        vgError.addView(btnRetry);

        lstItems = new ListView(context);
        lstItems.setAdapter(adapter);
        lstItems.setOnItemClickListener((parent, view, position, id) -> {
            // position comes from the adapter, which counts shownItems, so it indexes the filtered
            // list and not items.
            ListItem item = shownItems.get(position);
            if (onListItemSelectedListener != null) onListItemSelectedListener.onSelect(item, this);
            // The modal dismisses even without a listener, so a tap always closes it.
            dismiss();
        });

        // The new views are inserted one after another at scrollView's old index, so they sit
        // below the title with scrollView after them. scrollView is then hidden and the footer
        // moved under root, which keeps the buttons outside the hidden body.
        int index = root.indexOfChild(scrollView);
        root.addView(edtSearch, index++, matchWrap());
        root.addView(vgLoader, index++, matchWrap());
        root.addView(vgError, index++, matchWrap());
        root.addView(lstItems, index, matchWrap());
        scrollView.setVisibility(View.GONE);
        setFooterFixed(true);
    }

    /** A list of plain titles, each its own value. */
    public SabianListModal(Context context, String... options) {
        this(context);
        // Each title doubles as its value, and filter fills shownItems at once so the list is
        // ready before show.
        for (String option : options) items.add(new ListItem(option).setValue(option));
        filter();
    }

    @Override
    public void show() {
        edtSearch.setVisibility(enableSearch ? View.VISIBLE : View.GONE);
        // The loader shows only when requested and nothing has been loaded yet; if items arrived
        // first, the list shows directly.
        if (showLoaderFirst && items.isEmpty()) loader.show();
        super.show();
    }

    @Override
    public SabianListModal setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public SabianModal setMessage(String message) {
        // The scrolling body was hidden in the constructor, so setting a message must reveal it
        // again. This returns SabianModal, so a chain continued after it loses the SabianListModal
        // type.
        scrollView.setVisibility(View.VISIBLE);
        return super.setMessage(message);
    }

    public boolean getEnableSearch() {
        return enableSearch;
    }

    public SabianListModal setEnableSearch(boolean enableSearch) {
        this.enableSearch = enableSearch;
        edtSearch.setVisibility(enableSearch ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Leaves room for an image on every row. */
    public SabianListModal setEnableImageIcon(boolean enableImageIcon) {
        this.enableImageIcon = enableImageIcon;
        // Redraws the rows so getView applies the new flag to rows already on screen.
        adapter.notifyDataSetChanged();
        return this;
    }

    /** Shows the loader when the modal opens with no items yet. */
    public SabianListModal setShowLoaderFirst(boolean showLoaderFirst) {
        this.showLoaderFirst = showLoaderFirst;
        return this;
    }

    public void showLoader() {
        loader.show();
    }

    public Loader getLoader() {
        return loader;
    }

    public ErrorPanel getError() {
        return error;
    }

    public SabianListModal setOnListItemSelectedListener(OnListItemSelectedListener listener) {
        this.onListItemSelectedListener = listener;
        return this;
    }

    public SabianListModal addListItem(ListItem item) {
        items.add(item);
        filter();
        return this;
    }

    /** Replaces the items and hides the loader. */
    public void setListItems(List<ListItem> listItems) {
        setListItems(listItems, true);
        // The loader is hidden after the list refilters, so the list reappears with the current
        // search already applied.
        loader.hide();
    }

    /** Replaces the items; with refresh the list redraws at once, keeping the search applied. */
    public void setListItems(List<ListItem> listItems, boolean refresh) {
        items.clear();
        // A null list just clears the items. Without refresh, shownItems keeps the old items until
        // the next filter, which runs on the next search edit or addListItem.
        if (listItems != null) items.addAll(listItems);
        if (refresh) filter();
    }

    private void filter() {
        // A blank query keeps every item. Otherwise the text is trimmed and lowercased once, so
        // typing " Ban " keeps items whose title or subtitle contains "ban".
        String query = edtSearch == null ? "" : edtSearch.getText().toString().trim().toLowerCase(Locale.ROOT);
        shownItems.clear();
        for (ListItem item : items) {
            if (query.isEmpty() || item.matches(query)) shownItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownItems.size();
        }

        @Override
        public Object getItem(int position) {
            return shownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items without an id all report -1 as their row id.
            return shownItems.get(position).getID();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // A recycled row was built by this same method, so it has the child order the lookups
            // below rely on: the image first, then a vertical column holding the title and the
            // subtitle.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(8), dp(12), dp(8), dp(12));
                ImageView image = new ImageView(context);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(32), dp(32));
                imageParams.setMarginEnd(dp(12));
                row.addView(image, imageParams);
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                TextView subTitle = new TextView(context);
                subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                texts.addView(title);
                texts.addView(subTitle);
                row.addView(texts);
            }
            ListItem item = shownItems.get(position);
            ImageView image = (ImageView) row.getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            ((TextView) texts.getChildAt(0)).setText(item.getTitle());
            TextView subTitle = (TextView) texts.getChildAt(1);
            // The subtitle is hidden when it is null, empty or equal to the title. For example,
            // ListItem("Tea", "Tea") shows a single line.
            boolean hasSubTitle = item.subTitle != null && !item.subTitle.isEmpty() && !item.subTitle.equals(item.title);
            subTitle.setText(item.subTitle);
            subTitle.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
            boolean hasImage = item.imageRes != 0 || item.imageUrl != null;
            // enableImageIcon keeps the image slot visible on rows without an image, so their
            // titles line up with rows that have one.
            image.setVisibility(hasImage || enableImageIcon ? View.VISIBLE : View.GONE);
            // A recycled row may still have a pending Picasso load for an earlier item. Cancelling
            // it and clearing the drawable stops that image from landing on this row.
            Picasso.get().cancelRequest(image);
            image.setImageDrawable(null);
            // A resource wins when both a resource and a URL are set. An empty URL loads nothing,
            // yet it still counts as an image for the visibility check above.
            if (item.imageRes != 0) {
                image.setImageDrawable(ContextCompat.getDrawable(context, item.imageRes));
            } else if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
                Picasso.get().load(item.imageUrl).fit().centerCrop().into(image);
            }
            return row;
        }
    }
}
