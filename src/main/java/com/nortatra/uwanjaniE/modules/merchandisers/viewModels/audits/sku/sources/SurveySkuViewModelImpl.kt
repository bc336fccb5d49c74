/*
 * Rebuilds a SKU survey object from intent extras and publishes it paired with the current
 * customer. Customer handling goes to the injected ISalesCustomerViewModel, so initSku calls
 * initCustomer first and afterInitSku calls afterInitCustomer. loadSku can then replace the
 * bundle-built _sku with the equal entry from a loaded list, and afterLoadSku posts both through
 * sku. That post needs _sku and _currentCustomer set, or the !! throws.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCategorySurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSurvey
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.structures.SurveySkuSelectPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

open class SurveySkuViewModelImpl(
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl()
) : ISurveySkuViewModel, ISalesCustomerViewModel by salesCustomerViewModelImpl {
    override val sku = ViewModelData<SurveySkuSelectPayload>()
    override var _sku: SabianProductSkuSurvey? = null

    @Throws(SabianException::class)
    override fun initSku(bundle: Bundle?, viewModel: SabianViewModel) {
        initCustomer(bundle, viewModel)
        bundle  ?: throw SabianException("No sku selected")

        // -1 marks a missing value for every ID extra. Only the SKU ID is required; the product,
        // category and subcategory are optional.
        val rawSkuID = bundle.getLong("intentSkuID", -1L)
        if (rawSkuID <= -1L) throw SabianException("No sku selected")

        val rawProductID = bundle.getLong("intentProductID", -1L)
        // The category IDs are read as Int extras and widened to Long so the same > -1 checks
        // apply. They are narrowed back with toInt() when assigned.
        val rawCategoryID = bundle.getInt("intentCategoryID", -1).toLong()
        val rawSubCategoryID = bundle.getInt("intentSubCategoryID", -1).toLong()

        val rawSkuName = bundle.getString("intentSkuName", null)
        val rawProductName = bundle.getString("intentProductName", null)

        _sku = SabianProductSkuSurvey()
        _sku?.ID = rawSkuID
        _sku?.name = rawSkuName ?: ""

        // The nesting attaches a category only under a product, and a subcategory only under a
        // category. For example, product 5, category -1 and subcategory 3 give a product with no
        // category, and the subcategory is dropped.
        if (rawProductID > -1L) {
            val product = SabianProductSurvey().apply {
                ID = rawProductID
                name = rawProductName ?: ""
            }

            if (rawCategoryID > -1L) {
                val category = SabianProductCategorySurvey().apply {
                    ID = rawCategoryID.toInt()
                }

                if (rawSubCategoryID > -1L) {
                    val subCategory = SabianProductCategorySurvey().apply {
                        ID = rawSubCategoryID.toInt()
                    }

                    category.addSubCategory(subCategory)
                }

                product.setCategory(category)
            }

            _sku?.setProduct(product)
        }
    }

    override fun afterInitSku(viewModel: SabianViewModel) {
        afterInitCustomer(viewModel)
    }

    @Throws(SabianException::class)
    override fun loadSku(list: List<SabianProductSkuSurvey>) {
        // indexOf finds the entry through SabianProductSkuSurvey's equals, and that list entry
        // replaces the object built from the bundle.
        val matchIndex = list.indexOf(_sku)
        if (matchIndex <= -1) throw SabianException(
            "Error Loading Product", "No Product Found. Please Try Again")
        else _sku = list[matchIndex]
    }

    override fun afterLoadSku(viewModel: SabianViewModel) {
        sku.postValue(SurveySkuSelectPayload(
            _sku!!, _currentCustomer!!))
    }
}
