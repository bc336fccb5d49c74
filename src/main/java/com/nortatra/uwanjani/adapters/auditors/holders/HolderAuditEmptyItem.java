/*
 * Holder for an empty row; it passes the view to RecyclerView.ViewHolder and binds no data.
 */
package com.nortatra.uwanjani.adapters.auditors.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder class for empty Holder item
 */

public class HolderAuditEmptyItem extends RecyclerView.ViewHolder {

    public HolderAuditEmptyItem(View itemView) {
        super(itemView);
    }
}
