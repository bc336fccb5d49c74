/*
 * Mutable holder for an item's index, value and key, plus its group's.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.menus

import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuGroupSource

data class DrawerMenuUpdatePayload(
    var index: Int = -1,
    var item: Any? = null,
    var key: String? = null,
    var groupIndex: Int = -1,
    var groupKey: String? = null,
    var groupItem: DrawerMenuGroupSource? = null
)
