/*
 * Supplies views for a table widget built on AbstractTableAdapter: column headers, row headers, a
 * corner view and two cell kinds, text and icon. A cell's view type is read from the column header
 * at its position, so a whole column shares one holder kind. Create methods inflate a layout into
 * the matching holder. Bind methods cast the holder and model and pass the model to the holder's
 * loadItem.
 */
package com.nortatra.uwanjani.adapters.table

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrencoskun.tableview.adapter.AbstractTableAdapter
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.table.holders.HolderTableColumnHeader
import com.nortatra.uwanjani.adapters.table.holders.HolderTableRowHeader
import com.nortatra.uwanjani.adapters.table.holders.HolderTableRowIcon
import com.nortatra.uwanjani.adapters.table.holders.HolderTableRowText
import com.nortatra.uwanjani.adapters.table.models.TableColumnHeader
import com.nortatra.uwanjani.adapters.table.models.TableRow
import com.nortatra.uwanjani.adapters.table.models.TableRowHeader
import com.nortatra.uwanjani.adapters.table.models.TableRowIcon
import com.nortatra.uwanjani.adapters.table.models.TableRowText

class TableAdapter(context: Context) :
    AbstractTableAdapter<TableColumnHeader, TableRowHeader, TableRow>(context) {
    /**
     * View-type ids returned by the get...ItemViewType methods and matched when creating and
     * binding holders.
     */
    companion object {
        const val ITEM_COLUMN_HEADER = 101
        const val ITEM_ROW_HEADER = 102
        const val ITEM_ROW_TEXT = 103
        const val ITEM_ROW_ICON = 104
    }

    /**
     * Maps the cell view type to a holder: ITEM_ROW_TEXT gives a text holder, and ITEM_ROW_ICON
     * gives an icon holder that also keeps the parent's context for loading drawables and colours.
     * Any other type leaves holder null, and the final !! then throws.
     */
    override fun onCreateCellViewHolder(parent: ViewGroup?, viewType: Int): AbstractViewHolder {
        var holder: AbstractViewHolder? = null

        when (viewType) {
            ITEM_ROW_TEXT -> {
                holder = HolderTableRowText(LayoutInflater.from(parent?.context!!).inflate(R.layout.holder_table_row_text_item, parent, false))
            }
            ITEM_ROW_ICON -> {
                holder = HolderTableRowIcon(LayoutInflater.from(parent?.context!!).inflate(R.layout.holder_table_row_icon_item, parent, false), parent!!.context)
            }
        }

        return holder!!
    }

    override fun onBindCellViewHolder(
        holder: AbstractViewHolder?,
        cellItemModel: Any?,
        columnPosition: Int,
        rowPosition: Int
    ) {
        // The casts assume the model matches its column's type, e.g. a TableRowText in a column
        // whose header id is 103; a mismatch throws ClassCastException.
        when (holder?.itemViewType!!) {
            ITEM_ROW_TEXT -> bindRowText(holder as HolderTableRowText, cellItemModel as TableRowText)
            ITEM_ROW_ICON -> bindRowIcon(holder as HolderTableRowIcon, cellItemModel as TableRowIcon)
        }
    }

    private fun bindRowText(holder: HolderTableRowText, item: TableRowText) {
        holder.loadItem(item)
    }

    private fun bindRowIcon(holder: HolderTableRowIcon, item: TableRowIcon) {
        holder.loadItem(item)
    }

    override fun onCreateColumnHeaderViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): AbstractViewHolder {
        return HolderTableColumnHeader(
                LayoutInflater.from(parent?.context).inflate(R.layout.holder_table_column_header_item,
                        parent, false))
    }

    override fun onBindColumnHeaderViewHolder(
        holder: AbstractViewHolder?,
        columnHeaderItemModel: Any?,
        columnPosition: Int
    ) {
        (holder as HolderTableColumnHeader).loadItem(columnHeaderItemModel as TableColumnHeader)
    }

    override fun onCreateRowHeaderViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): AbstractViewHolder {
        return HolderTableRowHeader(
                LayoutInflater.from(parent?.context).inflate(R.layout.holder_table_row_header_item,
                        parent, false)
        )
    }

    override fun onBindRowHeaderViewHolder(
        holder: AbstractViewHolder?,
        rowHeaderItemModel: Any?,
        rowPosition: Int
    ) {
        (holder as HolderTableRowHeader).loadItem(rowHeaderItemModel as TableRowHeader)
    }

    /**
     * The corner reuses the text cell layout, inflated with no parent so its root layout params
     * are not applied.
     */
    override fun onCreateCornerView(): View {
        return LayoutInflater.from(mContext).inflate(R.layout.holder_table_row_text_item, null,
                false)
    }

    override fun getColumnHeaderItemViewType(position: Int): Int {
        return ITEM_COLUMN_HEADER
    }

    override fun getRowHeaderItemViewType(position: Int): Int {
        return ITEM_ROW_HEADER
    }

    /**
     * Treats position as a column index, so every cell in a column takes that header's getID();
     * e.g. 104 makes each cell in the column an icon holder.
     */
    override fun getCellItemViewType(position: Int): Int {
        return mColumnHeaderItems!![position].getID()
    }
}
