/*
 * Merchandiser customer dashboard, unchanged from the sales customer dashboard.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities

import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesCustomerDashboardActivity

class MerchandiserCustomerDashboardActivity: SalesCustomerDashboardActivity() {

}
