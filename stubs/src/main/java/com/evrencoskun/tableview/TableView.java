// Stand-in for TableView (com.evrencoskun.tableview): a corner view and a row of column headers above
// the row headers and the rows of cells, all made and bound by its AbstractTableAdapter; the row
// headers scroll with the rows.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.layoutmanager.CellLayoutManager;
import com.evrencoskun.tableview.layoutmanager.ColumnHeaderLayoutManager;

import java.util.List;

public class TableView extends LinearLayout implements ITableView {
    private AbstractTableAdapter<?, ?, ?> adapter;
    private final FrameLayout corner;
    private final RecyclerView columnHeaders;
    private final RecyclerView rowHeaders;
    private final RecyclerView cells;
    private boolean syncing;

    public TableView(Context context) { this(context, null); }

    public TableView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        corner = new FrameLayout(context);
        columnHeaders = new RecyclerView(context);
        top.addView(corner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        top.addView(columnHeaders, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout body = new LinearLayout(context);
        rowHeaders = new RecyclerView(context);
        rowHeaders.setLayoutManager(new LinearLayoutManager(context));
        cells = new RecyclerView(context);
        body.addView(rowHeaders, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(cells, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rowHeaders.addOnScrollListener(follow(cells));
        cells.addOnScrollListener(follow(rowHeaders));
    }

    /**
     * Only vertical scrolling is mirrored between the row headers and the cells here. Each row's
     * cells scroll sideways on their own and the column headers do not follow. TableView, by
     * contrast, keeps the column headers and every row aligned when the table is scrolled
     * sideways.
     */
    private RecyclerView.OnScrollListener follow(RecyclerView other) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (syncing || dy == 0) return;
                syncing = true;
                other.scrollBy(0, dy);
                syncing = false;
            }
        };
    }

    /**
     * This stub builds a new layout manager on each call, whereas TableView returns the single one
     * its column headers use.
     */
    public ColumnHeaderLayoutManager getColumnHeaderLayoutManager() {
        return new ColumnHeaderLayoutManager(getContext(), this);
    }

    /**
     * This stub builds a new layout manager on each call, whereas TableView returns the single one
     * its cells use.
     */
    public CellLayoutManager getCellLayoutManager() {
        return new CellLayoutManager(getContext(), this);
    }

    public AbstractTableAdapter<?, ?, ?> getAdapter() { return adapter; }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> tableAdapter) {
        adapter = tableAdapter;
        adapter.setTableView(this);
        if (columnHeaders.getLayoutManager() == null) columnHeaders.setLayoutManager(getColumnHeaderLayoutManager());
        if (cells.getLayoutManager() == null) cells.setLayoutManager(getCellLayoutManager());
        corner.removeAllViews();
        View cornerView = adapter.onCreateCornerView();
        if (cornerView != null) corner.addView(cornerView);
        columnHeaders.setAdapter(new Part(Part.COLUMN_HEADERS, -1));
        rowHeaders.setAdapter(new Part(Part.ROW_HEADERS, -1));
        cells.setAdapter(new Rows());
    }

    /** Shows the adapter's items again after they changed. */
    public void refresh() {
        for (RecyclerView view : new RecyclerView[]{columnHeaders, rowHeaders, cells}) {
            if (view.getAdapter() != null) view.getAdapter().notifyDataSetChanged();
        }
    }

    /** Column headers, row headers, or the cells of one row. */
    private class Part extends RecyclerView.Adapter<AbstractViewHolder> {
        static final int COLUMN_HEADERS = 0, ROW_HEADERS = 1, CELLS = 2;
        final int kind;
        final int row;

        Part(int kind, int row) { this.kind = kind; this.row = row; }

        private List<?> items() {
            if (kind == COLUMN_HEADERS) return adapter.getColumnHeaderItems();
            if (kind == ROW_HEADERS) return adapter.getRowHeaderItems();
            return row < adapter.getCellItems().size() ? adapter.getCellItems().get(row) : java.util.Collections.emptyList();
        }

        @Override
        public int getItemCount() { return items().size(); }

        @Override
        public int getItemViewType(int position) {
            if (kind == COLUMN_HEADERS) return adapter.getColumnHeaderItemViewType(position);
            if (kind == ROW_HEADERS) return adapter.getRowHeaderItemViewType(position);
            return adapter.getCellItemViewType(position);
        }

        @NonNull
        @Override
        public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (kind == COLUMN_HEADERS) return adapter.onCreateColumnHeaderViewHolder(parent, viewType);
            if (kind == ROW_HEADERS) return adapter.onCreateRowHeaderViewHolder(parent, viewType);
            return adapter.onCreateCellViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
            Object item = items().get(position);
            if (kind == COLUMN_HEADERS) adapter.onBindColumnHeaderViewHolder(holder, item, position);
            else if (kind == ROW_HEADERS) adapter.onBindRowHeaderViewHolder(holder, item, position);
            else adapter.onBindCellViewHolder(holder, item, position, row);
        }
    }

    /** Each row is a horizontal list of its cells. */
    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() { return adapter.getCellItems().size(); }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView row = new RecyclerView(parent.getContext());
            // Each row here is measured apart from the others and from the column headers, so
            // columns need not line up. TableView fits each column's cells and header to one
            // width.
            row.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((RecyclerView) holder.itemView).setAdapter(new Part(Part.CELLS, position));
        }
    }
}
