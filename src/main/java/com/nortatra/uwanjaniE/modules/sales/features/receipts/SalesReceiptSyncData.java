/*
 * Synced data payload carrying the sale receipt records received during a sync.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts;

import com.nortatra.uwanjani.services.SyncedData;
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord;

public class SalesReceiptSyncData extends SyncedData {

    public SaleReceiptRecord[] receipts;

}
