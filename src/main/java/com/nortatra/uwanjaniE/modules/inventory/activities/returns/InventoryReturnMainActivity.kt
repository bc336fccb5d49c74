/*
 * Reuses the issue menu for returns by swapping in "Receive" titles and routing each selection to
 * the matching return screen.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.returns

import android.content.Intent

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjaniE.modules.inventory.activities.issue.InventoryIssueMainActivity
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.SalesPerson

class InventoryReturnMainActivity : InventoryIssueMainActivity() {
    /**
     * The trailing space separates the prefix from whatever follows it.
     */
    override var filterTitle: String = "Receive From "

    override fun onSalesPersonSelect(salesPerson: SalesPerson, position: Int) {
        startActivity(
            Intent(this, InventoryReturnSalesActivity::class.java).apply {
                // The selected person is serialized to JSON with the standard Gson. Customer
                // selections use the same extra key, so only the started activity tells the two
                // cases apart.
                putExtra("ParamPersonID", SabianUtilities.GetStandardGson().toJson(salesPerson))
            }
        )
    }

    override fun onCustomerSelect(customer: Customer, position: Int) {
        startActivity(
            Intent(this, InventoryReturnCustomerActivity::class.java).apply {
                putExtra("ParamPersonID", SabianUtilities.GetStandardGson().toJson(customer))
            }
        )
    }

    override fun getMenuTitle(term: String): String {
        // For example, a term of "Stock" gives "Receive Stock".
        return "Receive $term"
    }
}
