// Stand-in for TableView's CellLayoutManager (com.evrencoskun.tableview): lays the table's rows out one under another.
package com.evrencoskun.tableview.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrencoskun.tableview.ITableView;

public class CellLayoutManager extends LinearLayoutManager {
    public CellLayoutManager(Context context, ITableView tableView) {
        super(context, VERTICAL, false);
    }
}
