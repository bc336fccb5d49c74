/*
 * A column header model holding display text and a numeric ID: getID returns that number, while
 * getId, the sortable id, and the filter keyword both return the text.
 */
package com.nortatra.uwanjani.adapters.table.models;

public class TableColumnHeader extends TableColumn {

    private int nID;

    public TableColumnHeader(String text, int id) {
        super(text);
        this.nID = id;
    }

    public int getID() {
        return nID;
    }

    @Override
    public String getFilterableKeyword() {
        return text;
    }

    @Override
    public String getId() {
        return text;
    }

    @Override
    public Object getContent() {
        return null;
    }
}
