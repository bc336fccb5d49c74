/*
 * Gives the admin history list its own filter-option holder type, adding nothing to
 * HolderHistoryOptionItem's behaviour.
 */
package com.nortatra.uwanjani.adapters.admin.history.holders

import android.content.Context
import android.view.View

import com.nortatra.uwanjani.adapters.history.holders.HolderHistoryOptionItem

class HolderAdminHistoryOptionItem(itemView: View, context: Context) : HolderHistoryOptionItem(itemView, context) {

}
