/*
 * Maps an order line to the SalesOrderItems table. It stores the line's own ID under OrderItemID
 * and links to the parent order through OrderID. Both constructors defer to the parent's, one of
 * them building from a ProductSell.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.orders;

import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem;
import com.nortatra.uwanjaniE.structures.ProductSell;

import java.util.AbstractMap;
import java.util.Map;

public class SaleOrderRecordItem extends SaleRecordItem implements Cloneable {

    public SaleOrderRecordItem() {
        super();
    }

    public SaleOrderRecordItem(ProductSell sell) {
        super(sell);
    }


    @Override
    protected String getTable() {
        return "SalesOrderItems";
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey() {
        return new AbstractMap.SimpleEntry<>("OrderItemID", ID);
    }

    @Override
    protected Map.Entry<String, Object> getParentColumnForeignKey() {
        return new AbstractMap.SimpleEntry<>("OrderID", parentRecordID);
    }

    /**
     * The call new SaleOrderRecordItem(this) resolves to the ProductSell constructor, so the copy
     * holds whatever that constructor takes over. super.clone is not used.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new SaleOrderRecordItem(this);
    }
}
