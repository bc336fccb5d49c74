package com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.mappers

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.helpers.EnterpriseProductsOfflineHelper
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecordItem

/**
 * Handles mapping of sale records and responsible child sale records(sales, return sales etc)
 */
class SalesProductMapper<T : SaleRecord, U : SaleRecordItem>(
    context: Context,
    sql: SQLiteDatabase,
    private val childItemsAssigner: (T) -> Array<U>
) : AbstractSaleRecordMapper<T>(context, sql) {


    /**lazy initializer for products and skus*/
    private val categories: ArrayList<SabianProductCategory> by lazy {
        // Loaded once, on the first lookup, from the offline product store; later mapTo calls
        // reuse this snapshot.
        val products = EnterpriseProductsOfflineHelper.getProducts(context, sql)
        return@lazy products.toArrayList()
    }

    private val mappedCategories: Map<Long, SabianProductCategory> by lazy {
        val output = mutableMapOf<Long, SabianProductCategory>()
        categories.forEach { category -> output[category.ID.toLong()] = category }
        return@lazy output
    }

    /**
     * Later categories overwrite earlier entries with the same product ID, and within a category
     * associateBy keeps the last item per ID.
     */
    private val mappedProducts: HashMap<Long, SabianProduct> by lazy {
        val output = hashMapOf<Long, SabianProduct>()
        categories.forEach { category ->
            output.putAll(
                category.productList.distinct().associateBy { it.ID }
            )
        }
        return@lazy output
    }

    private val mappedSkus: HashMap<Long, SabianProductSku> by lazy {
        val output = hashMapOf<Long, SabianProductSku>()
        categories.forEach { category ->
            output.putAll(
                category.skuList.distinct().associateBy { it.ID }
            )
        }
        return@lazy output
    }

    /**
     * Maps provide sale records parents and children with the necessary metadata
     */
    override fun mapTo(list: List<T>) {

        list.forEach { sale ->

            val products = childItemsAssigner(sale)

            // Only a product or SKU with an empty name is looked up, so items that already carry
            // names never trigger the catalogue load.
            products.forEach { item ->
                if (item.product != null
                    && SabianUtilities.IsStringEmpty(item.product.name)
                ) {
                    // If the ID is not in the cache, the existing product is kept.
                    item.product = mappedProducts[item.product.ID] ?: item.product
                }

                if (item.sku != null
                    && SabianUtilities.IsStringEmpty(item.sku.name)
                ) {
                    // SKUs follow the same rule, so an unknown SKU ID keeps the existing SKU.
                    item.sku = mappedSkus[item.sku.ID] ?: item.sku
                }
            }
        }
    }
}
