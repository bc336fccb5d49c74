/*
 * Keeps the navigation drawer's header and menu groups in a keyed map and publishes them to
 * observers through ViewModelData and ViewModelEvent holders. Callers build the map with
 * addHeaderItem, addGroupItem and addItem, then call show or showList to post it ordered by
 * position. Later edits go through updateMenuItem, deleteMenuItem, deleteGroup and updateHeader.
 * Each changes the map at once, then either posts a change payload right away or queues it and
 * sets the needs-update flag. reload then posts the queued payloads in one pass, or the whole map,
 * and empties the queues.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.menus

import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuGroupSource
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import java.util.LinkedList

class DrawerMenu {

    /**
     * Set whenever a payload is queued; reload does nothing while it is false and resets it after
     * posting.
     */
    private var _needsUpdate: Boolean = false

    /**
     * Keyed by header or group ID; insertion order is kept, but display order comes from each
     * entry's position.
     */
    var _menuItems = LinkedHashMap<String, DrawerMenuGroupSource>()

    /**
     * Payloads wait here for reload; calls with runImmediate skip these queues and post directly.
     */
    private val _updateQueue = LinkedList<DrawerMenuUpdatePayload>()
    private val _deleteQueue = LinkedList<DrawerMenuUpdatePayload>()
    private val _deleteGroupQueue = LinkedList<DrawerMenuUpdatePayload>()

    var menuItems         = ViewModelData<Map<String, DrawerMenuGroupSource>>()
    var menuList          = ViewModelData<List<DrawerMenuGroupSource>>()
    var deletedMenuGroupItems = ViewModelData<Array<DrawerMenuUpdatePayload>>()
    var updateMenuItems   = ViewModelData<Array<DrawerMenuUpdatePayload>>()
    var deletedMenuItems  = ViewModelData<Array<DrawerMenuUpdatePayload>>()
    var selectedMenuItem  = ViewModelEvent<Pair<String, Any>>()

    /**
     * sortedBy puts a null position before any number, so positions null, 0 and 3 sort in that
     * order and a group added without a position lands ahead of the header at 0.
     */
    private val sortAction : (DrawerMenuGroupSource) -> Int? get() = { item ->  item.position}
    private val mapSortAction : (Pair<String, DrawerMenuGroupSource>) -> Int? get() = { item ->  item.second.position}

    fun setNeedsUpdate() { _needsUpdate = true }

    /**
     * Rebuilt on every read; every groupIndex in a payload is a place in this sorted list.
     */
    private val _menuList: List<DrawerMenuGroupSource>
        get() { return _menuItems.values.toList().sortedBy(sortAction)  }

    fun addHeaderItem(ID: String, item: DrawerHeaderSource) {
        item.position   = 0
        val menuItemID = ID

        _menuItems[menuItemID] = item

        // Edit clicks on the header post its ID and object through selectedMenuItem.
        item.setEditClickListener { selectItem(menuItemID, item) }

    }

    fun addGroupItem(ID: String, title: String, items: List<DrawerMenuItem>, position: Int? = null) {

        // An existing entry with the same ID is replaced; without a position argument the group
        // keeps the position it was built with.
        DrawerMenuGroupSource(title, items.toArrayList()).setID(ID).apply {
            position?.let {
                this.position = position
            }
            _menuItems[ID] = this
        }

    }

    fun addItem(groupID: String, item: DrawerMenuItem, groupPosition: Int? = null, menuPosition: Int? = null) {

        // A missing group is created on demand with its ID as title, so the lookup below cannot be
        // null.
        if(!_menuItems.containsKey(groupID)) {
            addGroupItem(groupID, groupID, listOf(), groupPosition)
        }

        val group = _menuItems[groupID]!!

        group.addItem(item, menuPosition ?: -1)

    }

    fun selectItem(ID: String, item: Any) {
        selectedMenuItem.postValue(Pair(ID, item))
    }

    fun show(asList: Boolean = false) {

        if(asList) {
            this.menuList.postValue(_menuList)
        } else {
            // toMap keeps the sorted pair order, so observers get a map that iterates by position
            // rather than by insertion.
            val items = _menuItems.toList().sortedBy(mapSortAction).toMap()
            menuItems.postValue(items)
        }

    }

    fun showList() {
        show(true)
    }

    fun clear() {
        _menuItems.clear()
    }

    fun updateMenuItem(GroupID: String, menuID: String, newItem: DrawerMenuItem, updateUI: Boolean = true, runImmediate: Boolean = false) : Boolean {

        // Returns false with no change when the group or the item is missing.
        val payload = getMenuItemPayload(GroupID, menuID)

        if (payload == null) {
            WriteLog("No menu payload found")
            return false
        }

        val group = payload.groupItem as DrawerMenuGroupSource
        val newItems = group.sources

        // newItem's changes are copied into the stored item, so the same object stays at the same
        // index.
        newItems[payload.index] = (payload.item as DrawerMenuItem).apply {
            newItem.copyChangesTo(this)
        }

        WriteLog(newItems[payload.index].toString())

        group.sources = newItems

        _menuItems[GroupID] = group

        // With updateUI false the data still changes but nothing is posted or queued.
        if(updateUI) {

            if(runImmediate) {
                updateMenuItems.postValue(arrayOf(payload))
            } else {

                _updateQueue.add(payload)
                setNeedsUpdate()

            }
        }

        WriteLog("Notification Menu has been updated")

        return true

    }

    fun deleteMenuItem(GroupID: String, menuID: String, updateUI: Boolean = true, runImmediate: Boolean = false) : Boolean {

        val payload = getMenuItemPayload(GroupID, menuID)

        if (payload == null) {
            WriteLog("No menu payload found")
            return false
        }

        val group = payload.groupItem as DrawerMenuGroupSource
        val newItems = group.sources

        // The payload keeps the removed index, so observers can tell which row was dropped.
        newItems.removeAt(payload.index)

        group.sources = newItems

        _menuItems[GroupID] = group

        if(updateUI) {

            if(runImmediate) {
                deletedMenuItems.postValue(arrayOf(payload))
            } else {

                _deleteQueue.add(payload)
                setNeedsUpdate()

            }
        }

        WriteLog("Notification Menu has been updated")

        return true

    }

    fun deleteGroup(GroupID: String, updateUI: Boolean = true, runImmediate: Boolean = false) : Boolean {

        // Unknown IDs return false; any existing group is removed and the result is true.
        val group = _menuItems[GroupID] ?: return false


        return if(updateUI) {

            DrawerMenuUpdatePayload().apply {
                // The index is taken before the group is removed below, so it refers to the list
                // as observers last saw it.
                groupIndex = _menuList.indexOf(group)
                groupItem  = group
                groupKey   = GroupID
            }.also {
                payload ->

                _menuItems.remove(GroupID)

                if(updateUI) {

                    if(runImmediate) {
                        deletedMenuGroupItems.postValue(arrayOf(payload))
                    } else {

                        _deleteGroupQueue.add(payload)
                        setNeedsUpdate()
                    }

                }
            }
            true
        } else {
            _menuItems.remove(GroupID)
            true
        }

    }

    private fun getMenuItemPayload(groupID: String, menuID: String) : DrawerMenuUpdatePayload? {

        val group = _menuItems[groupID]
        // The item is found by indexOf with a new DrawerMenuItem built from menuID, so a match
        // depends on how DrawerMenuItem defines equality.
        val emptyItem = DrawerMenuItem(menuID)

        if(group == null) {
            WriteLog("Group menu error. Menu group does not exist")
            return null
        }

        val newItems = group.sources
        val position = newItems.indexOf(emptyItem)

        if(position > -1) {

            return DrawerMenuUpdatePayload(
                index      = position,
                item       = newItems[position],
                key        = menuID,
                groupIndex = _menuList.indexOf(group),
                groupKey   = groupID,
                groupItem  = group
            )

        }

        return null

    }

    // Posts the queued changes, or the whole menu map when reloadEachQueue is false
    fun reload(reloadEachQueue: Boolean = true) {

        // Immediate posts never set the flag, so a reload after only immediate changes posts
        // nothing.
        if(_needsUpdate) {

            if(!reloadEachQueue) {
                // The map goes out in insertion order, not sorted as in show, and the queued
                // payloads are then dropped by clearQueues.
                menuItems.postValue(_menuItems)
            } else {
                // toTypedArray copies each queue, so clearing them afterwards leaves the posted
                // arrays intact; all three are posted even when some are empty.
                updateMenuItems.postValue(_updateQueue.toTypedArray())
                deletedMenuItems.postValue(_deleteQueue.toTypedArray())
                deletedMenuGroupItems.postValue(_deleteGroupQueue.toTypedArray())
            }

            clearQueues()
            _needsUpdate = false

        }

    }

    private fun clearQueues() {
        _updateQueue.clear()
        _deleteQueue.clear()
        _deleteGroupQueue.clear()
    }

    fun updateHeader(HeaderID: String, title: String? = null, subTitle: String? = null, headerImage: String? = null, runImmediate: Boolean = false): Boolean {

        val header = _menuItems[HeaderID]

        if(header == null) {
            WriteLog("Header does not exist")
            return false
        }

        // Only header entries can be edited here; a plain group stored under that ID returns
        // false.
        if(header !is DrawerHeaderSource) {
            WriteLog("Object is not instance of drawer header")
            return false
        }

        // A null argument leaves that field as it was.
        title?.let        { header.title       = it }
        subTitle?.let     { header.subTitle    = it }
        headerImage?.let  { header.image       = it }

        _menuItems[HeaderID] = header

        val menuItemIndex = _menuList.indexOf(header)
        // Header payloads set only the group fields; index, item and key are not set.
        val payload = DrawerMenuUpdatePayload().apply {
            groupKey   = HeaderID
            groupItem  = header
            groupIndex = menuItemIndex
        }

        if(runImmediate) {
            updateMenuItems.postValue(arrayOf(payload))
        } else {
            _updateQueue.add(payload)
            setNeedsUpdate()
        }

        return true

    }

}
