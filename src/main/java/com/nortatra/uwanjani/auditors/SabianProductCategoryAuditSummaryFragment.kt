/*
 * Shows each category of the parent audit fragment as a pager page whose content is built by a
 * SabianAuditSummaryProductsLoader. onCreate loads the stored selection from UwanjaniAuditHelper,
 * and each page gets that same list object, so every page updates one shared selection.
 */
package com.nortatra.uwanjani.auditors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ogaclejapan.smarttablayout.utils.ViewPagerItem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSummary

class SabianProductCategoryAuditSummaryFragment: SabianProductCategoryAuditFragment {


    constructor()
        : super()


    /**
     * Replaced in onCreate; page items created after that receive the helper's list.
     */
    private var selectedAuditSummaryList:  ArrayList<SabianProductAuditSummary> = ArrayList()



    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        this.selectedAuditSummaryList   =   UwanjaniAuditHelper.getSelectedAuditSummary()

    }


    override fun getViewItem(category: SabianProductCategory): ViewPagerItem {

        return SubCategoryViewItem(category)
    }


    private inner class SubCategoryViewItem(category: SabianProductCategory): ViewPagerItem(category.name, 1.0f, -1) {

        val loader:               SabianAuditSummaryProductsLoader
        private val category:               SabianProductCategory

        init{
            this.category       =   category;
            // context!! needs the fragment to be attached before the page item is created.
            this.loader         =   SabianAuditSummaryProductsLoader(context!!, category, selectedAuditSummaryList)

        }

        override fun initiate(inflater: LayoutInflater, container: ViewGroup): View? {

            // loader.init looks up its containers and lists by id inside this inflated view.
            val view     =   inflater.inflate(SabianAuditProductsLoader.auditLayoutID, container, false)
            loader.init(view)

            return view
        }

    }





}
