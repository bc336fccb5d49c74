// Stand-in for TableView's ISortableModel (com.evrencoskun.tableview): a cell model with an id and content.
package com.evrencoskun.tableview.sort;

public interface ISortableModel {
    String getId();

    Object getContent();
}
