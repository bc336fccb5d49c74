package com.nortatra.uwanjaniE.modules.inventory.adapters.models

/**
 * A distinct type with no added members that behaves exactly as an issue row.
 */
class ItemInventoryReturn : ItemInventoryIssue()
