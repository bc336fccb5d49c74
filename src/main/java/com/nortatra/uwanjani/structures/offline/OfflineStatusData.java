/*
 * Holds an offline total and a list of offline items. The total is set on its own and is not
 * derived from the list.
 */
package com.nortatra.uwanjani.structures.offline;

import com.nortatra.uwanjani.adapters.offline.models.OfflineItem;

import java.util.ArrayList;

public class OfflineStatusData {
    private long total;

    private ArrayList<OfflineItem> items;

    public long getTotal() {
        return total;
    }

    public ArrayList<OfflineItem> getItems() {
        return items;
    }

    public OfflineStatusData setTotal(long total) {
        this.total = total;
        return this;
    }

    public OfflineStatusData setItems(ArrayList<OfflineItem> items) {
        this.items = items;
        return this;
    }

    /**
     * Creates the list on first use and skips any item that the list already contains by equals,
     * so the same item is never added twice.
     */
    public OfflineStatusData addItem(OfflineItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.contains(item)) {
            return this;
        }
        items.add(item);
        return this;
    }
}
