// Stand-in for TableView's ColumnHeaderLayoutManager (com.evrencoskun.tableview): lays the column headers out in a row.
package com.evrencoskun.tableview.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.ITableView;

public class ColumnHeaderLayoutManager extends LinearLayoutManager {
    public ColumnHeaderLayoutManager(Context context, ITableView tableView) {
        super(context, HORIZONTAL, false);
    }
}
