/*
 * Defines the direct retail capabilities. Each entry pairs the ID matched against stored
 * preferences with a title and an action that opens the customer's sales or order screen on a
 * SalesActivity.
 */
package com.nortatra.uwanjaniE.modules.sales.features.directRetail

import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

enum class SalesDirectRetailCap(val ID: String, val title: String, val action: (customer: Customer, salesActivity: SalesActivity) -> Unit) {
    SALES("sales", "Sales", {customer, activity -> activity.openCustomerSales(customer) }),
    ORDER("order", "Order", {customer, activity -> activity.openCustomerOrder(customer)});
}
