/*
 * Two groups of string constants: offline action names and media type names. Some values appear in
 * both groups, such as "salesDeposit" and "attendance". Code that stores or compares these strings
 * cannot tell the groups apart by value alone, so keep each group in its own field or map.
 */
package com.nortatra.uwanjaniE

const val OFFLINE_ACTION_NEW_CUSTOMER = "newCustomer"
const val OFFLINE_ACTION_UPDATE_CUSTOMER = "updateCustomer"
const val OFFLINE_ACTION_CONFIRM_ORDERS = "confirmOrders"
const val OFFLINE_ACTION_ORDERS = "orders"
const val OFFLINE_ACTION_SALES = "sales"
const val OFFLINE_ACTION_SALES_RETURN = "salesReturn"
const val OFFLINE_ACTION_SALES_DEPOSIT = "salesDeposit"
const val OFFLINE_ACTION_SALES_EXPENSE = "salesExpense"
const val OFFLINE_ACTION_SALES_ATTENDANCE = "attendance"
const val OFFLINE_ACTION_SALES_ISSUE = "salesIssue"

const val MEDIA_TYPE_CUSTOMER = "customer"
const val MEDIA_TYPE_CUSTOMER_SIGNATURE = "customerSignature"
const val MEDIA_TYPE_SALES_SIGNATURE = "salesSignature"
const val MEDIA_TYPE_SALES_DEPOSIT = "salesDeposit"
const val MEDIA_TYPE_SALES_EXPENSE = "salesExpense"
const val MEDIA_TYPE_ATTENDANCE = "attendance"

const val MEDIA_TYPE_OUTLET_IMAGE = "outletImage"
const val MEDIA_TYPE_VENDOR_CUSTOMER_SIGNATURE = "vendorCustomerSignature"
const val MEDIA_TYPE_VENDOR_SIGNATURE = "vendorSignature"
