package com.dorbevan.modals.grid

/**
 * One cell of a [SabianGridModal]: its text, whether it is bold (a header) and its size in sp.
 */
class SabianGridModalItem @JvmOverloads constructor(
    val text: String?,
    val isBold: Boolean = false,
    val fontSize: Float = 14f
)
