/*
 * A row header model that keeps only its text; its sortable id, filter keyword and content are all
 * null, so these methods give sorting and filtering no value to use.
 */
package com.nortatra.uwanjani.adapters.table.models;

public class TableRowHeader extends TableRow {
    public TableRowHeader(String text) {
        super(text);
    }

    @Override
    public Object getContent() {
        return null;
    }

    @Override
    public String getFilterableKeyword() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }
}
