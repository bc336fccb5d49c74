/*
 * Report section of a sales history: the stock issued, sales, amount receipts and returns, plus a
 * KPI summary. The arrays have no initial value, so any key missing from the payload leaves its
 * field null.
 */
package com.nortatra.uwanjaniE.modules.sales.history;

import com.nortatra.uwanjani.structures.SabianHistory;
import com.nortatra.uwanjaniE.modules.sales.structures.SalesStockIssue;
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductAmountReceiptHistory;
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleHistory;
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSaleReturnHistory;
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalesKPIReport;

public class SalesHistoryReport extends SabianHistory {

    public SalesStockIssue[] issuedItems;

    public ProductSaleHistory[] sales;
    public ProductAmountReceiptHistory[] receipts;
    public ProductSaleReturnHistory[] returns;

    public ProductSalesKPIReport kpi;

}
