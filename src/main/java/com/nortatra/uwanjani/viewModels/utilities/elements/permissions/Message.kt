/*
 * Toast message text with an optional title; the type defaults to success.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.permissions

import com.dorbevan.utilities.SabianToast

data class Message(
    val message: String,
    val title: String? = null,
    val type: SabianToast.MessageType = SabianToast.MessageType.SUCCESS
)
