/*
 * Renders an admin history list that mixes attendance check-ins, audits, orders and filter
 * options, choosing a holder by the runtime class of each element in content. getItemViewType maps
 * each element to a code. RecyclerView passes that code to onCreateViewHolder, which inflates a
 * layout and builds the matching holder. onBindViewHolder reads the code back from the holder and
 * picks a bind method that casts the element at that position. Elements of any other class fall
 * through to the superclass at all three steps, and the listeners handed to audit and order
 * holders are the ones inherited from it.
 */
package com.nortatra.uwanjani.adapters.admin.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.admin.attendance.holders.HolderAdminAttendanceHistoryItem
import com.nortatra.uwanjani.adapters.admin.audits.holders.HolderAdminHistoryAuditItem
import com.nortatra.uwanjani.adapters.admin.history.holders.HolderAdminHistoryOptionItem
import com.nortatra.uwanjani.adapters.admin.orders.holders.HolderAdminHistoryOrderItem
import com.nortatra.uwanjani.adapters.history.HistoryItemRecyclerAdapter
import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianAudit
import com.nortatra.uwanjani.structures.SabianOrder

class AdminHistoryAdapter(content: ArrayList<Any>): HistoryItemRecyclerAdapter(content) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Left unassigned on the fallback branch, where the superclass builds both the view and
        // the holder.
        val view: View?
        val itemHolder: RecyclerView.ViewHolder
        val context = parent.context
        val inflater = LayoutInflater.from(context)

        if (viewType == HISTORY_ADMIN_CHECKIN_ITEM) {
            view = inflater.inflate(R.layout.holder_history_admin_check_in_item, parent,false)
            itemHolder = HolderAdminAttendanceHistoryItem(view, context)
        } else if (viewType == HISTORY_ADMIN_AUDIT_ITEM) {
            view = inflater.inflate(R.layout.holder_history_admin_audit_item, parent,false)
            itemHolder = HolderAdminHistoryAuditItem(view, context)
        } else if (viewType == HISTORY_ADMIN_ORDER_ITEM) {
            view = inflater.inflate(R.layout.holder_history_admin_audit_item, parent,false)
            itemHolder = HolderAdminHistoryOrderItem(view, context)
        } else if (viewType == HISTORY_FILTER_ITEM) {
            view = inflater.inflate(R.layout.admin_filter_option_item, parent,false)
            itemHolder = HolderAdminHistoryOptionItem(view, context)
        } else {
            itemHolder = super.onCreateViewHolder(parent, viewType)
        }

        return itemHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatching on the holder's own type code rather than re-reading content keeps each cast
        // below matched to the class the holder was created for.
        val viewType = holder.itemViewType

        if (viewType == HISTORY_ADMIN_CHECKIN_ITEM) {
            bindAttendanceItem(holder as HolderAdminAttendanceHistoryItem, position)
        } else if (viewType == HISTORY_ADMIN_AUDIT_ITEM) {
            bindAuditItem(holder as HolderAdminHistoryAuditItem, position)
        } else if (viewType == HISTORY_ADMIN_ORDER_ITEM) {
            bindOrderItem(holder as HolderAdminHistoryOrderItem, position)
        } else if (viewType == HISTORY_FILTER_ITEM) {
            bindHistoryOptionItem(holder as HolderAdminHistoryOptionItem, position)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    private fun bindAttendanceItem(holder: HolderAdminAttendanceHistoryItem, position: Int) {
        val item = content[position]
        // The cast succeeds only while content at this position still holds the class that
        // getItemViewType saw; replacing an element without notifying the adapter throws
        // ClassCastException here, and the same holds for the audit and order binds below.
        holder.bindCheckIn(item as SabianAttendance)
    }

    private fun bindAuditItem(holder: HolderAdminHistoryAuditItem, position: Int) {
        val item = content[position]
        holder.bindAudit(item as SabianAudit,onAuditItemSelectedListener)
    }

    private fun bindOrderItem(holder: HolderAdminHistoryOrderItem, position: Int) {
        val item = content[position]
        holder.bindOrder(item as SabianOrder, onOrderItemSelectedListener)
    }

    override fun getItemViewType(position: Int): Int {

        // The when tests classes in order and returns the first match, so an element that is an
        // instance of several listed classes takes the earliest one.
        return when (content[position]) {
            is SabianAttendance -> {
                HISTORY_ADMIN_CHECKIN_ITEM
            }
            is SabianAudit -> {
                HISTORY_ADMIN_AUDIT_ITEM
            }
            is SabianOrder -> {
                HISTORY_ADMIN_ORDER_ITEM
            }
            is HistoryOptionItem -> {
                HISTORY_FILTER_ITEM
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    companion object {

        /**
         * These codes are compared by value in onCreateViewHolder and onBindViewHolder, so each
         * must stay distinct from the others and from any code the superclass returns, or its
         * items would reach the wrong holder.
         */
        val HISTORY_ADMIN_CHECKIN_ITEM = 506
        val HISTORY_ADMIN_ORDER_ITEM = 507
        val HISTORY_ADMIN_AUDIT_ITEM = 508
        val HISTORY_FILTER_ITEM = 509

    }
}
