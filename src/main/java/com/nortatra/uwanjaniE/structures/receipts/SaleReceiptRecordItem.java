/*
 * Receipt line item stored in "ReceiptLogItems" and linked to its receipt through ReceiptID. It
 * adds unit price, tax-inclusive flag and unit tax to the sale item's columns, either copied from
 * a sale item and its SKU or read from a cursor.
 */
package com.nortatra.uwanjaniE.structures.receipts;

import android.content.ContentValues;
import android.database.Cursor;

import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem;

import java.util.AbstractMap;
import java.util.Map;

public class SaleReceiptRecordItem extends SaleRecordItem
{
    public double unitPrice;

    public boolean isTaxInclusive;

    public float unitTax;

    public SaleReceiptRecordItem()
    {
    }

    /**
     * Copies the product, quantity, totals and sale type before calling getUnitPrice. The tax flag
     * and rate come from sku, so sku must be non-null or this throws NullPointerException.
     */
    public SaleReceiptRecordItem(SaleRecordItem recordItem)
    {
        this.product = recordItem.product;
        this.sku = recordItem.sku;
        this.quantity = recordItem.quantity;
        this.totalPriceBeforeTax = recordItem.totalPriceBeforeTax;
        this.totalPriceAfterTax = recordItem.totalPriceAfterTax;
        this.totalTax = recordItem.totalTax;
        this.saleType = recordItem.saleType;
        this.unitPrice = getUnitPrice();
        this.isTaxInclusive = this.sku.taxInclusive;
        this.unitTax = this.sku.taxRate;
    }

    @Override
    public void getDetails(Cursor cursor)
    {
        super.getDetails(cursor);

        this.isTaxInclusive = cursor.getInt(cursor.getColumnIndex("IsTaxInclusive")) == 1;

        this.unitPrice = cursor.getDouble(cursor.getColumnIndex("Price"));

        this.unitTax = cursor.getFloat(cursor.getColumnIndex("Tax"));
    }

    /**
     * Extends the parent's values with the three receipt columns, storing IsTaxInclusive as 1/0 to
     * match the == 1 read in getDetails.
     */
    @Override
    public ContentValues getInsertUpdateParams()
    {
        ContentValues params = super.getInsertUpdateParams();

        params.put("IsTaxInclusive", isTaxInclusive ? 1 : 0);
        params.put("Price", this.unitPrice);
        params.put("Tax", this.unitTax);

        return params;
    }

    @Override
    protected Map.Entry<String, Object> getColumnForeignKey()
    {
        return new AbstractMap.SimpleEntry<String, Object>("ReceiptItemID", ID);
    }

    /**
     * ReceiptID matches the parent SaleReceiptRecord's getColumnForeignKey, which links items to
     * their receipt.
     */
    @Override
    protected Map.Entry<String, Object> getParentColumnForeignKey()
    {
        return new AbstractMap.SimpleEntry<String, Object>("ReceiptID", parentRecordID);
    }

    /**
     * Same table name that SaleReceiptRecord.getItemsTable returns.
     */
    @Override
    protected String getTable()
    {
        return "ReceiptLogItems";
    }
}
