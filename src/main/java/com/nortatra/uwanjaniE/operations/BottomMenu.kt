package com.nortatra.uwanjaniE.operations

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.recyclerview.SpannedLayoutManager
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.HorizontalMenuAdapter
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.adapters.bottomMenu.BottomPopUpMenuAdapter
import com.nortatra.uwanjaniE.broadcasters.EActionBottomMenuLoad
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers

open class BottomMenu(activity: EnterpriseActivity, menuList: RecyclerView) {
    protected var adapter: HorizontalMenuAdapter? = null
    protected var menuListItems: ArrayList<BottomMenuItem> = ArrayList()
    protected var context: EnterpriseActivity = activity
    protected var maximumMenuCount: Int = 4 // Single screen maximum menu items
    protected var menuList: RecyclerView? = menuList
    private var hasExtraMenu = false // True if menu count exceeds maximum menu count
    private var minimumMenuList: ArrayList<BottomMenuItem> = ArrayList()
    private var extraMenuList: ArrayList<BottomMenuItem> = ArrayList() // Menus exceeding the maximum menu count
    private var popupWindow: PopupWindow? = null
    protected var extraAdapter: BottomPopUpMenuAdapter? = null
    protected var extraList: ListView? = null
    private var currentMenuID: String? = null
    private val menuKeys: LinkedHashMap<String, (item: BottomMenuItem) -> Unit> = linkedMapOf()

    protected open fun initMenuItems() {}

    /**
     * Initialize extra menu
     */
    private fun initExtraMenu(view: View) {
        extraAdapter = BottomPopUpMenuAdapter(context as Context, extraMenuList)
        extraList = view.findViewById(R.id.lst_EntLayoutBottomMenuList)
        extraList?.adapter = extraAdapter
        extraList?.setOnItemClickListener { _, _, i, _ ->
            val tag = extraMenuList[i]
            // i indexes extraMenuList directly, because the popup adapter is built over that same
            // list.
            tag.onMenuItemSelectListener?.onClick(tag, i)
        }
    }

    /**
     * Show the extra menu items in a popup, or dismiss the popup if it is showing
     */
    private fun showExtraPopUp() {
        // A second tap on "More" dismisses the popup and stops. Otherwise a new window and adapter
        // are built each time.
        if (popupWindow != null)
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
                return
            }
        val size = context.resources.getDimensionPixelSize(R.dimen.ent_bottom_menu_size)
        popupWindow = PopupWindow().apply {
            width = size
        }
        popupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val view = LayoutInflater.from(context).inflate(R.layout.ent_layout_bottom_menu_popup, null)
        initExtraMenu(view)
        popupWindow?.contentView = view

        // The y offset lifts the popup above the bottom bar, anchored to the bottom-right of the
        // window holding menuList.
        popupWindow?.showAtLocation(menuList,  Gravity.BOTTOM or Gravity.RIGHT, 0, context.resources.getDimensionPixelSize(R.dimen.bottom_bar_height))
    }

    /**
     * Process and initiate the menu
     */
    private fun populateMenus() {
        initMenuItems()

        // Let subscribers customize the menu items
        EActionHelpers.getActionBottomMenuLoad()
            .trigger(
                EActionBottomMenuLoad
                    .buildPayload()
                    .setActivity(context)
                    .setMenuInitializer(this)
                    .setMenuItems(menuListItems))

        // Runs after the load broadcast, so items added by subscribers are also sorted and split.
        populateMenuList()
    }

    private fun populateMenuList() {
        // Sort menu items
        this.menuListItems.let {
            if (it.size > 1) {
                // sortBy is stable, so items with equal positions keep their insertion order.
                it.sortBy { eachItem -> eachItem.position }
            }
        }

        // Strictly greater: exactly maximumMenuCount items all fit on the bar, with no "More"
        // item.
        hasExtraMenu = (menuListItems.size > maximumMenuCount)
        if (hasExtraMenu) {
            // Each chunk holds one fewer than the maximum so the "More" item fits in the last
            // slot. With 4 and 6 items, the bar gets 3 items plus "More" and the popup gets the
            // other 3. maximumMenuCount must be at least 2, since chunked(0) throws.
            val minimumMenuChunks = menuListItems.chunked(maximumMenuCount - 1).toArrayList()
            val minimumMenu = minimumMenuChunks.first()
            val extraMenu = minimumMenuChunks.toArrayList()
            extraMenu.removeAt(0) // Remove minimum menu items
            minimumMenuList.addAll(minimumMenu) // Single screen menu
            extraMenu.forEach {
                extraMenuList.addAll(it) // Extra menu
            }
            // Add extra menu item
            minimumMenuList.add(BottomMenuItem("More", R.drawable.vc_more_horiz_24dp)
                .setID("SabianMoreBro")
                .setIsVector(true)
                .setMenuIconColor(minimumMenuList[0].menuIconColor)
                .setOnMenuItemSelectListener { _, _ ->
                    // Toggle the extra menu popup
                    showExtraPopUp()
                }
                .setHasNotification(extraMenuList.any { each -> each.isHasNotification })
                .setNotificationCounter(extraMenuList.sumBy { each -> each.notificationCounter }))
        } else {
            minimumMenuList.addAll(menuListItems)
        }
    }

    /**
     * Initialize the menu
     */
    fun initMenu() {
        // New list instances, which are then handed to the new adapter below.
        minimumMenuList = ArrayList()
        extraMenuList = ArrayList()
        populateMenus()
        adapter = HorizontalMenuAdapter(minimumMenuList)
        menuList?.layoutManager = SpannedLayoutManager(context, RecyclerView.HORIZONTAL, false)
        menuList?.adapter = adapter
    }

    /**
     * Refresh menu with a new set of items
     */
    fun refreshMenus(newMenus: List<BottomMenuItem>) {
        clearMenus()
        menuListItems.run {
            addAll(newMenus)
        }

        // Skips initMenuItems and the load broadcast, so only newMenus are shown.
        populateMenuList()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Refresh menus
     */
     fun refreshMenus() {
        clearMenus()
        populateMenus()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Clear menu list
     */
    private fun clearMenus() {
        // Clears in place, keeping the list instances that initMenu gave the adapters.
        menuListItems.clear()
        minimumMenuList.clear()
        extraMenuList.clear()
    }

    /**
     * Update this menu with the passed information using the [ID] as the key
     */
    fun updateMenu(ID: String, newItem: BottomMenuItem): Boolean {
        newItem.setID(ID)
        // The extra list is updated too, but the result only says whether the bar list held the
        // ID.
        updateExtraMenu(ID, newItem) // Update extra menu first
        // newItem acts as an ID probe, so matching rests on BottomMenuItem equality.
        val currentItemIndex = minimumMenuList.indexOf(newItem)
        return if (currentItemIndex > -1) {
            val currentItem = minimumMenuList[currentItemIndex]
            // Changes are copied onto the existing instance, which stays in the list.
            newItem.copyChangesTo(currentItem)
            minimumMenuList[currentItemIndex] = currentItem
            adapter?.notifyItemChanged(currentItemIndex)
            true
        } else {
            SabianUtilities.WriteLog("EA_MENU_No menu item with ID $ID")
            false
        }
    }

    /**
     * Update this menu with the passed information using the [ID] as the key
     */
    protected open fun updateExtraMenu(ID: String, newItem: BottomMenuItem): Boolean {
        newItem.setID(ID)
        return if (extraMenuList.isEmpty()) {
            SabianUtilities.WriteLog("No extra menu available")
            return false
        } else {
            val currentItemIndex = extraMenuList.indexOf(newItem)
            if (currentItemIndex > -1) {
                val currentItem = extraMenuList[currentItemIndex]
                newItem.copyChangesTo(currentItem)
                extraMenuList[currentItemIndex] = currentItem
                extraAdapter?.notifyDataSetChanged()
                true
            } else {
                SabianUtilities.WriteLog("EA_MENU_No extra menu item with ID $ID")
                false
            }
        }
    }

    /**
     * Update the notification counter with the given [String] id.
     */
    fun updateNotificationCounter(ID: String, counter: Int): Boolean {
        updateExtraNotificationCounter(ID, counter)
        SabianUtilities.WriteLog("Updating notification counter for $ID with counter $counter")
        val item = BottomMenuItem(ID)
        val currentItemIndex = minimumMenuList.indexOf(item)
        return if (currentItemIndex > -1) {
            // updateMenu is then given the same instance, which triggers the adapter notification
            // for that slot.
            minimumMenuList[currentItemIndex].setNotificationCounter(counter, false)
            updateMenu(ID, minimumMenuList[currentItemIndex])
        } else {
            SabianUtilities.WriteLog("EA_MENU_Not_No menu item with ID $ID")
            false
        }
    }

    /**
     * Update the extra menu notification counter with the given [String] id.
     */
    private fun updateExtraNotificationCounter(id: String, count: Int): Boolean {
        SabianUtilities.WriteLog("Updating extra notification counter for $id with counter $count")
        val item = BottomMenuItem(id)
        val currentItemIndex = extraMenuList.indexOf(item)
        return if (currentItemIndex > -1) {
            extraMenuList[currentItemIndex].setNotificationCounter(count, false)
            val updated = updateExtraMenu(id, extraMenuList[currentItemIndex])
            val moreIndex = minimumMenuList.indexOf(BottomMenuItem("SabianMoreBro"))
            if (moreIndex > -1) {
                minimumMenuList[moreIndex]
                    .setHasNotification(extraMenuList.any { each -> each.isHasNotification })
                    .setNotificationCounter(extraMenuList.sumBy { each -> each.notificationCounter })
                adapter?.notifyItemChanged(moreIndex)
            }
            updated
        } else {
            SabianUtilities.WriteLog("EA_MENU_Not_No menu item with ID $id")
            false
        }
    }

    /**
     * Delete a menu item with the given [ID]
     */
    fun deleteMenu(ID: String): Boolean {
        deleteExtraMenu(ID)
        val currentItemIndex = minimumMenuList.indexOf(BottomMenuItem(ID))
        return if (currentItemIndex > -1) {
            // Removing a bar item does not move extra items up onto the bar until the next
            // populate.
            minimumMenuList.removeAt(currentItemIndex)
            adapter?.notifyItemRemoved(currentItemIndex)
            true
        } else {
            SabianUtilities.WriteLog("EA_MENU_No menu item with ID $ID")
            false
        }
    }

    /**
     * Delete an extra menu item with the given [ID]
     */
    protected open fun deleteExtraMenu(ID: String): Boolean {
        return if (extraMenuList.isEmpty()) {
            SabianUtilities.WriteLog("No extra menu available")
            return false
        } else {
            val currentItemIndex = extraMenuList.indexOf(BottomMenuItem(ID))
            if (currentItemIndex > -1) {
                extraMenuList.removeAt(currentItemIndex)
                extraAdapter?.notifyDataSetChanged()
                true
            } else {
                SabianUtilities.WriteLog("EA_MENU_No extra menu item with ID $ID")
                false
            }
        }
    }

    /**
     * Close and remove the popup window from view
     * if it is showing
     */
    fun closePopUpWindow() {
        popupWindow?.dismiss()
    }

    /**
     * Check if popup window is showing
     */
    fun isPopUpWindowOpen(): Boolean {
        return popupWindow?.isShowing == true
    }

    /**
     * Add a new [BottomMenuItem] to the [menuListItems]
     * collection
     */
    fun addMenuItem(item: BottomMenuItem) {
        // Takes effect on the next populate. refreshMenus() clears menuListItems first, so items
        // must be re-added from initMenuItems or the load broadcast to survive it.
        menuListItems.add(item)
    }

    /**
     * Add a new [BottomMenuItem] to the [menuListItems]
     * collection at the given [position]
     */
    fun addMenuItem(position: Int, item: BottomMenuItem) {
        // position must be within 0..size, otherwise this throws. The final order is decided by
        // the sort on item position, so this index only breaks ties.
        menuListItems.add(position, item)
    }

    /**
     * Register this application keys with a given call back
     */
    fun registerMenuKey(key: String, action: (item: BottomMenuItem) -> Unit) {
        menuKeys[key] = action
    }

    /**
     * Add a map of keys and functions to perform
     */
    fun registerMenuKeys(map: LinkedHashMap<String, (item: BottomMenuItem) -> Unit>) {
        // Existing keys are overwritten, but they keep their original place in iteration order.
        menuKeys.putAll(map)
    }

    /**
     * Run the action registered for the given [key], if any
     */
    fun executeMenuKey(key: String, item: BottomMenuItem) {
        // An unregistered key does nothing.
        menuKeys[key]?.invoke(item)
    }
}
