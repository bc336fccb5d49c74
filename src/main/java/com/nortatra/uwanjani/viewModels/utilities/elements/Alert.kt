package com.nortatra.uwanjani.viewModels.utilities.elements

/*
  * This is an Alert object.
 */

data class Alert(
    var title: String = "Confirm",
    var message: String,
    var okayText: String = "Okay",
    var cancelText: String? = "Cancel",
    var confirmAction: () -> Unit,
    var onCancelAction : (() -> Unit)? = null
)
