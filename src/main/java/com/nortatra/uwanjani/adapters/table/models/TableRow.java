/*
 * Base model for TableView cells, headers and columns, holding display text and an optional click
 * callback, with setters that return this for chaining. Subclasses supply the sortable id, filter
 * keyword and content required by ISortableModel and IFilterableModel.
 */
package com.nortatra.uwanjani.adapters.table.models;

import com.evrencoskun.tableview.filter.IFilterableModel;
import com.evrencoskun.tableview.sort.ISortableModel;

public abstract class TableRow implements ISortableModel, IFilterableModel {

    public OnRowClickListener onClickListener;
    public String text;
    int ID;

    public TableRow(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public TableRow setText(String text) {
        this.text = text;
        return this;
    }

    public OnRowClickListener getOnClickListener() {
        return onClickListener;
    }

    public TableRow setOnClickListener(OnRowClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * Equality needs the same runtime class and the same package-private ID, ignoring text and
     * listener, so two rows of one class that both keep the default ID of 0 compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TableRow tableRow = (TableRow) o;

        return ID == tableRow.ID;
    }

    /**
     * Returns ID so that rows equal under equals hash alike.
     */
    @Override
    public int hashCode() {
        return ID;
    }

    public interface OnRowClickListener {
        void onClick(TableRow item);
    }
}
