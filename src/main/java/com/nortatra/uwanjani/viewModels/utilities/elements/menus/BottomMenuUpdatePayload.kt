/*
 * Pairs a menu item with its key for change and selection posts.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.menus

import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem

data class BottomMenuUpdatePayload(var item: BottomMenuItem? = null, var key: String? = null)
