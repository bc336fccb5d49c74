/*
 * Row model for a horizontal product strip: an ID, its products and an auto-scroll switch.
 * Equality and hashing use only the ID, so replacing the products through setProducts keeps the
 * item equal to its earlier self.
 */
package com.nortatra.uwanjani.adapters.home.models

import androidx.annotation.Keep
import com.nortatra.uwanjani.structures.SabianProduct

@Keep
class PushProductsCollectionItem(
    id: Long,
    products: List<SabianProduct> = emptyList()
) {
    private var products = listOf<SabianProduct>()
    /**
     * Defaults to true, so a strip auto-scrolls unless this is cleared before bind.
     */
    var isAllowAutoScroll = true
    private var ID: Long

    init {
        this.ID = id
        this.products = products
    }

    fun getProducts(): List<SabianProduct> {
        return products
    }

    fun setProducts(products: List<SabianProduct>) {
        this.products = products
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as PushProductsCollectionItem


        if (ID != other.ID) return false

        return true
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun toString(): String {
        return "PushProductsCollectionItem(products=$products, ID=$ID)"
    }


}
