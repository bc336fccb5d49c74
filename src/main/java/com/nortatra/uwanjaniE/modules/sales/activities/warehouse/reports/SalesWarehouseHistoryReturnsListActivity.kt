/*
 * Warehouse-scoped returns history list that reuses the parent list activity unchanged.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports

import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReturnsListActivity

class SalesWarehouseHistoryReturnsListActivity :
    SalesHistoryReturnsListActivity()
