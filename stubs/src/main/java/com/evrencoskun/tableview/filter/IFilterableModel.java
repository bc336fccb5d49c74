// Stand-in for TableView's IFilterableModel (com.evrencoskun.tableview): a cell model that filters by a keyword.
package com.evrencoskun.tableview.filter;

public interface IFilterableModel {
    String getFilterableKeyword();
}
