/*
 * Holds bottom menu items in a private insertion-ordered map keyed by string ID and publishes them
 * through observable holders. Adding, updating and deleting change only that map. show() publishes
 * the whole map, and the notify or realTime flags also post a per-item payload to the new, updated
 * or deleted holder. Selecting an item posts it with its ID as an event.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.menus

import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent

class BottomMenu {

    var menuItems: ViewModelData<LinkedHashMap<String, BottomMenuItem>> = ViewModelData()
    var selectedMenuItem: ViewModelEvent<BottomMenuUpdatePayload> = ViewModelEvent()

    var newMenuItems: ViewModelData<Array<BottomMenuUpdatePayload>> = ViewModelData()
    var updatedMenuItems: ViewModelData<Array<BottomMenuUpdatePayload>> = ViewModelData()
    var deletedMenuItems: ViewModelData<Array<BottomMenuUpdatePayload>> = ViewModelData()

    /**
     * Re-adding an existing key replaces the value but keeps that key's original position in the
     * order.
     */
    private val _menuItems: LinkedHashMap<String, BottomMenuItem> = LinkedHashMap()

    fun selectMenuItem(item: BottomMenuItem) {
        selectedMenuItem.postValue(BottomMenuUpdatePayload(item, item.getID()))
    }

    fun show() {
        menuItems.postValue(_menuItems)
    }

    fun addMenuItems(items: LinkedHashMap<String, BottomMenuItem>, notify: Boolean = false) {

        // Each item's ID is set to its map key before the item is stored.
        for (key in items.keys) {
            items[key]?.setID(key)
        }

        _menuItems.putAll(items)

        if (notify) {
            // One single-item array is posted per key, so adding two items posts twice.
            for (key in items.keys) {
                newMenuItems.postValue(
                    arrayOf(
                        BottomMenuUpdatePayload(
                            items[key],
                            key
                        )
                    )
                )
            }
        }

    }

    fun addMenuItem(id: String, item: BottomMenuItem, notify: Boolean = false) {

        item.setID(id)
        _menuItems[id] = item

        if (notify) {
            newMenuItems.postValue(arrayOf(BottomMenuUpdatePayload(item, id)))
        }

    }

    fun addMenuItem(id: String, position: Int, item: BottomMenuItem, notify: Boolean = false) {
        // Position is set before delegating, so it is already on the item when it is stored and
        // posted.
        item.position = position
        addMenuItem(id, item, notify)
    }

    fun updateMenuItem(id: String, newItem: BottomMenuItem, realTime: Boolean = false) {

        val item = _menuItems[id]

        if (item != null) {

            // Changes go into the stored object, so the payload carries that object rather than
            // newItem. Unknown ids are ignored.
            newItem.copyChangesTo(item)

            if (realTime) {
                updatedMenuItems.postValue(
                    arrayOf(
                        BottomMenuUpdatePayload(
                            item,
                            id
                        )
                    )
                )
            }
        }

    }

    fun deleteMenuItem(id: String, realTime: Boolean = false) {

        val item = _menuItems[id]

        if (item != null) {

            // The removed item still travels in the payload so observers can tell which item was
            // deleted.
            _menuItems.remove(id)

            if (realTime) {
                deletedMenuItems.postValue(
                    arrayOf(
                        BottomMenuUpdatePayload(
                            item,
                            id
                        )
                    )
                )
            }
        }

    }
}
