package com.nortatra.uwanjani.viewModels.utilities.elements

import com.dorbevan.modals.SabianListModal

/**
 * This is a listAlert object.
 */

data class ListAlert(
    var title: String = "",
    var items: List<SabianListModal.ListItem>,
    var onSelected: (SabianListModal.ListItem) -> Unit,
    var allowSearch: Boolean = false
)
