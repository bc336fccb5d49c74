/*
 * Collects item descriptors and turns them into TextView cells only when show is called, so items
 * added or replaced between showings appear on the next show. Each show clears the GridLayout,
 * sets spanCount columns and adds the cells in list order, and GridLayout wraps them into rows.
 */
package com.dorbevan.modals.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dorbevan.modals.SabianModal;

import java.util.ArrayList;
import java.util.List;

/**
 * A modal showing cells in a grid of spanCount columns, filled row by row.
 */
public class SabianGridModal extends SabianModal {

    private final ArrayList<SabianGridModalItem> items = new ArrayList<>();
    private final GridLayout grid;
    private int spanCount = 2;

    public SabianGridModal(Context context) {
        super(context);
        grid = new GridLayout(context);
        setView(grid);
    }

    @Override
    public SabianGridModal setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    public SabianGridModal setSpanCount(int spanCount) {
        // Values below 1 become 1, so a count of 0 or a negative count still gives one column.
        this.spanCount = Math.max(1, spanCount);
        return this;
    }

    public SabianGridModal setItems(List<SabianGridModalItem> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        return this;
    }

    public SabianGridModal addItem(SabianGridModalItem item) {
        items.add(item);
        return this;
    }

    @Override
    public void show() {
        // Clearing the old cells keeps a repeated show from adding every item twice.
        grid.removeAllViews();
        grid.setColumnCount(spanCount);
        int pad = dp(6);
        for (SabianGridModalItem item : items) {
            TextView cell = new TextView(getContext());
            cell.setText(item.getText());
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());
            if (item.isBold()) cell.setTypeface(Typeface.DEFAULT_BOLD);
            cell.setPadding(pad, pad, pad, pad);
            // A column spec with weight 1 and a width of 0 make the columns share the grid's width
            // equally. With spanCount 2, each cell gets half the row whatever its text length.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            grid.addView(cell, params);
        }
        super.show();
    }
}
