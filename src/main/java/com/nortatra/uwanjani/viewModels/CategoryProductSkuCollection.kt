/*
 * Carries three lists, categories, products and SKUs, as one value so they can be handed around
 * together.
 */
package com.nortatra.uwanjani.viewModels

import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku

import java.util.ArrayList

data class CategoryProductSkuCollection(
    val categories: ArrayList<SabianProductCategory>,
    val products: ArrayList<SabianProduct>,
    val skus: ArrayList<SabianProductSku>
)
