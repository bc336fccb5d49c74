// Stand-in for TableView's ITableView (com.evrencoskun.tableview): the table a layout manager serves.
package com.evrencoskun.tableview;

import android.content.Context;

public interface ITableView {
    Context getContext();
}
