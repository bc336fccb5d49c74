/*
 * Groups the column models under TableRow, adding nothing beyond the text-only constructor.
 */
package com.nortatra.uwanjani.adapters.table.models;

public abstract class TableColumn extends TableRow {
    public TableColumn(String text) {
        super(text);
    }
}
