/*
 * A plain text cell model whose sortable id and filter keyword are both its text, so sorting and
 * filtering act on the displayed string; its content is null.
 */
package com.nortatra.uwanjani.adapters.table.models;

public class TableRowText extends TableRow {


    public TableRowText(String text) {
        super(text);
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
