/*
 * Copies lookup categories between sales home data and local storage through a
 * CategoryTypeManager, filing each kind under its own category key. download takes the database
 * and context from the downloader, then stores eight lists in a fixed order and treats any null
 * list as an empty one. write reads the customer, sale, payment and expense categories back into
 * the data object under the same keys. Both go through initCategoryManager first, which keeps an
 * injected or earlier manager and builds one only when none exists.
 */
package com.nortatra.uwanjaniE.modules.sales.operations.downloaders

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.toArrayList
import com.nortatra.uwanjani.operations.managers.CategoryTypeManager
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerPosition
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerType
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory
import com.nortatra.uwanjaniE.modules.sales.structures.models.SalesHomeData
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockType
import com.nortatra.uwanjaniE.structures.expenses.ProductExpenseCategory

class CategoryTypeDownloader(private var manager: CategoryTypeManager? = null) : ISalesOfflineDownloader, ISalesOfflineDataLoader {
    /**
     * Assigned only in download, and the store helpers read data, so they must not run before
     * download sets it.
     */
    private lateinit var data : SalesHomeData
    private lateinit var sql : SQLiteDatabase
    private lateinit var context : Context
    private var stock : ArrayList<ProductStock>? = null
    private var currentUser : SabianUser? = null

    /**
     * Once a manager exists, the context and database passed to later calls are not used to
     * rebuild it.
     */
    private fun initCategoryManager(context : Context, sql : SQLiteDatabase) {
        if(this.manager == null) {
            this.manager = CategoryTypeManager(context, sql)
        }
    }

    @Throws(SabianException::class)
    override fun download(data: SalesHomeData, downloader: SalesOfflineDataDownloader) {
        this.data = data
        this.sql = downloader.sql
        this.context = downloader.context
        this.stock = downloader.stock
        // The cast throws when the downloader's user is null or not a SabianUser, before anything
        // is stored.
        this.currentUser = downloader.currentUser as SabianUser

        // Must come before the store calls, which dereference manager with !! and would otherwise
        // throw.
        this.initCategoryManager(this.context, this.sql)

        this.storeCustomerTypes()
        this.storeCustomerTypeCategories()
        this.storeCustomerPositions()
        this.storeSaleTypes()
        this.storePaymentTypes()
        this.storeExpenseTypes()
        storeStockTypes()
        storeReturnTypes()
    }

    @Throws(SabianException::class)
    private fun storeCustomerTypes() {
        // A null array yields an empty list, so storeCategories still runs for this key, as in
        // each helper below.
        this.manager!!.storeCategories((this.data.customerTypes ?: arrayOf()).toArrayList(), true, "customerCategory")
    }

    @Throws(SabianException::class)
    private fun storeCustomerTypeCategories() {
        this.manager!!.storeCategories((this.data.customerTypeCategories ?: arrayOf()).toArrayList(), true, "customerTypeCategory")
    }

    @Throws(SabianException::class)
    private fun storeCustomerPositions() {
        // Positions are passed as a read-only list, unlike in the other helpers.
        val positions = (this.data.customerPositions ?: arrayOf()).toList()
        this.manager!!.storeCategories(positions, true, "customerPosition")
        ArrayList<CustomerPosition>().addAll(positions)
    }

    @Throws(SabianException::class)
    private fun storeSaleTypes() {
        this.manager!!.storeCategories((this.data.saleTypes ?: arrayOf()).toArrayList(), true, ProductSaleType.CATEGORY_TYPE)
    }

    @Throws(SabianException::class)
    private fun storePaymentTypes() {
        this.manager!!.storeCategories((this.data.paymentTypes ?: arrayOf()).toArrayList(), true, ProductPaymentType.CATEGORY_TYPE)
    }

    @Throws(SabianException::class)
    private fun storeExpenseTypes() {
        this.manager!!.storeCategories((this.data.expenseTypes ?: arrayOf()).toArrayList(), true, "expense")
    }

    @Throws(SabianException::class)
    private fun storeStockTypes() {
        this.manager!!.storeCategories((this.data.stockTypes ?: arrayOf<ProductStockType>()).toArrayList(), true, "stockType")
    }

    @Throws(SabianException::class)
    private fun storeReturnTypes() {
        this.manager!!.storeCategories((this.data.returnTypes ?: arrayOf()).toArrayList(), true, ProductReturnType.CATEGORY_TYPE)
    }

    override fun write(data: SalesHomeData, context: Context, sql: SQLiteDatabase) {
        // write can run without download, building the manager from its own arguments when none
        // exists.
        this.initCategoryManager(context, sql)

        // Each list is replaced by what is stored under its key, e.g. customerTypes from
        // "customerCategory", the key storeCustomerTypes used.
        data.customerTypes = this.manager!!.getCategories("customerCategory", CustomerType::class.java).toTypedArray()
        data.customerTypeCategories = this.manager!!.getCategories("customerTypeCategory", CustomerTypeCategory::class.java).toTypedArray()
        data.customerPositions = this.manager!!.getCategories("customerPosition", CustomerPosition::class.java).toTypedArray()

        data.saleTypes = this.manager!!.getCategories(ProductSaleType.CATEGORY_TYPE, ProductSaleType::class.java).toTypedArray()
        data.paymentTypes = this.manager!!.getCategories(ProductPaymentType.CATEGORY_TYPE, ProductPaymentType::class.java).toTypedArray()

        data.expenseTypes = this.manager!!.getCategories("expense", ProductExpenseCategory::class.java).toTypedArray()
    }
}
