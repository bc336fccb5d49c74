/*
 * Fixed badge styles for receipt rows, each pairing text and background color resource ids with an
 * icon name and a label.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters

import com.nortatra.uwanjani.R

/**
 * The color fields hold resource ids, not color values; the holder resolves them against its
 * view's context.
 */
enum class ItemReceiptStatus(val textColor:Int, val bgColor:Int, val fontIcon:String, val text:String){
    FAILED(R.color.uwanjani_white_color, R.color.uwanjani_red_color, "fa-exclamation-circle", "Failed"),
    SUCCESS(R.color.uwanjani_white_color, R.color.colorSuccess, "fa-check-square", "Complete"),
    PENDING(R.color.uwanjani_white_color, com.dorbevan.R.color.colorAccent, "fa-exclamation-circle", "Pending"),
    /**
     * setStatusFromReceipt never produces LOADING or QUEUED, so these appear only when assigned to
     * an item directly.
     */
    LOADING(R.color.uwanjani_white_color, R.color.colorDanger, "fa-spinner", "Processing"),
    QUEUED(R.color.uwanjani_white_color, R.color.colorDanger, "fa-spinner", "Queued"),
}
