/*
 * Holds the inventory endpoint addresses as compile-time constants. The action variants differ
 * from the base address only in the value of the action query parameter, and INVENTORY_SINGLE_USER
 * is the same string as MAIN_URL.
 */
package com.nortatra.uwanjaniE.modules.inventory

class InventoryConfig {

    companion object {
        const val MAIN_URL =
            "https://apps.example/portal/api/v1/enterprise/inventory"
        const val NEW_INVENTORY_URL =
            "https://apps.example/portal/api/v1/enterprise/inventory?action=add"
        const val INVENTORY_ISSUE_URL =
            "https://apps.example/portal/api/v1/enterprise/inventory?action=issue"
        const val INVENTORY_RECEIVE_URL =
            "https://apps.example/portal/api/v1/enterprise/inventory?action=return"
        const val INVENTORY_AUDIT_URL =
            "https://apps.example/portal/api/v1/enterprise/inventory?action=audit"
        const val INVENTORY_SINGLE_USER="https://apps.example/portal/api/v1/enterprise/inventory"
    }
}
