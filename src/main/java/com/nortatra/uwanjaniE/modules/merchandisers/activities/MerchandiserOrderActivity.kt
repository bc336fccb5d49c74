/*
 * Merchandiser order screen, identical to the sales order screen.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities

import com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesOrderActivity

class MerchandiserOrderActivity : SalesOrderActivity() {
}
