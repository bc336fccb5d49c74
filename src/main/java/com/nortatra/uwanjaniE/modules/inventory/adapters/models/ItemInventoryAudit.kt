/*
 * Issue row model that adds an isAvailable flag, false by default.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.models

class ItemInventoryAudit : ItemInventoryIssue(){
    var isAvailable: Boolean = false
}
