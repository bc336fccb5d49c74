/*
 * Resolves the product to survey and the current customer, then publishes them together as one
 * payload. initSurveyableProduct must run first: it loads the customer from the bundle and takes
 * _product from the argument or the bundle, throwing when neither gives one.
 * afterInitSurveyableProduct then finishes the customer and posts the payload. The inherited SKU
 * and survey-context hooks have empty bodies here.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.structures.SurveyableSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.SurveySkuContextViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

class SurveyableProductViewModelImpl(salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl()):
    SurveySkuContextViewModelImpl(salesCustomerViewModelImpl),
    ISurveyableProductViewModel {

    override var _product: SurveyableProduct? = null
    override var product = ViewModelData<SurveyableSelectPayload>()

    @Throws(SabianException::class)
    override fun initSurveyableProduct(bundle: Bundle?, product: SurveyableProduct?, viewModel: SabianViewModel){
        // A null bundle fails before the customer is read, even when a product argument is given.
        if (bundle == null){
            throw SabianException("No product selected")
        }
        initCustomer(bundle, viewModel)

        _product = product

        // Fall back to the product passed through the intent extras
        if (_product == null){
            _product = bundle.getParcelable("intentSurveyableProduct")
        }

        if (_product == null){
            throw SabianException("No product selected")
        }
    }

    override fun afterInitSurveyableProduct(viewModel: SabianViewModel){
        afterInitCustomer(viewModel)

        // Both !! rely on call order: _product is non-null once initSurveyableProduct returned
        // normally, and _currentCustomer must already be set by the customer initialisation, or
        // this throws NullPointerException.
        product.postValue(SurveyableSelectPayload(_product!!, _currentCustomer!!))
    }

    override fun afterInitSku(viewModel: SabianViewModel){
    }

    override fun afterInitSurveyContext(viewModel: SabianViewModel){
    }

    override fun initSku(bundle: Bundle?, viewModel: SabianViewModel){
    }

    override fun initSurveyContext(bundle: Bundle?, viewModel: SabianViewModel){
    }
}
