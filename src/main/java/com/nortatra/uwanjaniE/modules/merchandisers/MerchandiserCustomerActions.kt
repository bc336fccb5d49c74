/*
 * Opens audit and sales screens for one outlet from a given activity. Each method builds an
 * explicit Intent, copies the outlet's OutletID and name into extras under intentCustomerID and
 * intentCustomerName, and starts the screen. Audit screens are started for a result so the calling
 * activity can react when an audit finishes, while the order screens are started without one.
 */
package com.nortatra.uwanjaniE.modules.merchandisers

import android.content.Intent
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.outlets.AuditActivity
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditProductSkusActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveyableProductTabsActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserAuditSurveyableProductsListActivity
import com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.MerchandiserVisibilityProductsActivity
import com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesOrderActivity
import com.nortatra.uwanjaniE.modules.sales.activities.orders.SalesPendingOrdersListActivity

class MerchandiserCustomerActions (
    private val activity: SabianActivity,
    private val customer: SabianOutlet
) {
    fun showSurveyableAuditList(by: String) {
        val intent =
            Intent(
                activity,
                MerchandiserAuditSurveyableProductsListActivity::class.java
            )
        // The same OutletID goes under both outletID and intentCustomerID.
        intent.putExtra("outletID", customer.OutletID)
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        // The by argument travels under the key product, unlike the intentSurveyableProduct extra
        // in showSurveyableAudit.
        intent.putExtra("product", by)
        // The result comes back to the calling activity's onActivityResult with request code
        // AuditActivity.INTENT_AUDIT_COMPLETE.
        activity.startActivityForResult(
            intent,
            AuditActivity.INTENT_AUDIT_COMPLETE
        )
    }

    fun showSurveyableAudit(
        product: SurveyableProduct
    ) {
        val intent =
            Intent(
                activity,
                MerchandiserAuditSurveyableProductTabsActivity::class.java
            )
        // The product is put as an extra, so SurveyableProduct must be Serializable or Parcelable;
        // no outletID extra is set here, unlike the other audit screens.
        intent.putExtra("intentSurveyableProduct", product)
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        // This call uses the target screen's own AUDIT_REQUEST_CODE, so its result must be matched
        // on that code rather than on INTENT_AUDIT_COMPLETE.
        activity.startActivityForResult(intent, MerchandiserAuditSurveyableProductTabsActivity.AUDIT_REQUEST_CODE)
    }

    fun showDefaultAudit() {
        val intent =
            Intent(
                activity,
                MerchandiserAuditProductSkusActivity::class.java
            )
        intent.putExtra("outletID", customer.OutletID)
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        activity.startActivityForResult(
            intent,
            AuditActivity.INTENT_AUDIT_COMPLETE
        )
    }

    /**
     * Sends the same three extras and request code as showDefaultAudit, only to a different
     * screen.
     */
    fun showVisibilityAudit() {
        val intent = Intent(
            activity,
            MerchandiserVisibilityProductsActivity::class.java
        )
        intent.putExtra("outletID", customer.OutletID)
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        activity.startActivityForResult(
            intent,
            AuditActivity.INTENT_AUDIT_COMPLETE
        )
    }

    fun showNewOrder() {
        val intent =
            Intent(activity, SalesOrderActivity::class.java)
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        // Started without a request code, so the calling activity gets no callback when the order
        // screen closes.
        activity.startActivity(intent)
    }

    fun showPendingOrders() {
        val intent = Intent(
            activity,
            SalesPendingOrdersListActivity::class.java
        )
        intent.putExtra("intentCustomerID", customer.OutletID)
        intent.putExtra("intentCustomerName", customer.name)
        activity.startActivity(intent)
    }
}
