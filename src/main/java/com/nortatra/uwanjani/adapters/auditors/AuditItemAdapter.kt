/*
 * Binds a mixed list of audit, competitor, visibility, survey and point-of-sale items to a
 * RecyclerView, choosing a layout and holder by each item's class. getItemViewType turns an item's
 * class into one of seven codes. RecyclerView passes that code to onCreateViewHolder, which
 * inflates the matching layout and holder. onBindViewHolder reads the code back from the holder
 * and picks a private bind helper, which casts contents[position] and hands it to the holder. Any
 * item or code outside these seven goes to the superclass at each of the three steps.
 */
package com.nortatra.uwanjani.adapters.auditors

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.competitors.holders.HolderCompetitorSummaryItem
import com.nortatra.uwanjani.adapters.auditors.competitors.models.ItemCompetitorSummary
import com.nortatra.uwanjani.adapters.auditors.holders.HolderAuditSummaryItem
import com.nortatra.uwanjani.adapters.auditors.holders.HolderAuditVisibilityItem
import com.nortatra.uwanjani.adapters.auditors.models.ItemProductAuditSummary
import com.nortatra.uwanjani.adapters.auditors.models.ItemVisibilityAudit
import com.nortatra.uwanjani.adapters.audits.holders.HolderAuditSurveyItem
import com.nortatra.uwanjani.adapters.audits.holders.HolderCompetitorSurveyItem
import com.nortatra.uwanjani.adapters.audits.holders.HolderPOSAuditItem
import com.nortatra.uwanjani.adapters.audits.holders.HolderSurveyableProductItem
import com.nortatra.uwanjani.adapters.audits.models.ItemCompetitorProductSurvey
import com.nortatra.uwanjani.adapters.audits.models.ItemPOSAudit
import com.nortatra.uwanjani.adapters.audits.models.ItemProductAuditSurvey
import com.nortatra.uwanjani.adapters.audits.models.ItemSurveyableProduct

import java.util.ArrayList

/*
    Product Audit item adapter
 */
class AuditItemAdapter(var content: ArrayList<Any>) : SabianAuditProductAdapter(content) {

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; each
     * item class here maps to exactly one code, and a code the superclass also returned would be
     * handled here instead of by the superclass.
     */
    companion object {
        const val ITEM_AUDIT = 201
        const val ITEM_COMPETITOR = 202
        const val ITEM_VISIBILITY_AUDIT = 203
        const val ITEM_AUDIT_SURVEY = 204
        const val ITEM_COMPETITOR_SURVEY = 205
        const val ITEM_POS_AUDIT = 206
        const val ITEM_SURVEYABLE_PRODUCT = 207
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself; the
     * parent is still passed so the root's layout params resolve against it.
     */
    override fun onCreateViewHolder(vGroup: ViewGroup, vType: Int): RecyclerView.ViewHolder {
        val infl = LayoutInflater.from(vGroup.context)
        when(vType) {
            ITEM_AUDIT ->{
                val aV = infl.inflate(R.layout.holder_audit_item_summary, vGroup, false)
                return HolderAuditSummaryItem(vGroup.context, aV)
            }
            ITEM_COMPETITOR ->{
                val cV = infl.inflate(R.layout.holder_audit_competitor_item_summary, vGroup, false)
                return HolderCompetitorSummaryItem(vGroup.context, cV)
            }
            ITEM_VISIBILITY_AUDIT -> {
                val voV = infl.inflate(R.layout.holder_audit_visibility_item, vGroup, false)
                return HolderAuditVisibilityItem(vGroup.context, voV)
            }
            // Survey, competitor survey and surveyable product rows (204, 205, 207) share one
            // layout but keep separate codes, so RecyclerView only recycles a holder into rows of
            // the same holder class and the casts in onBindViewHolder hold.
            ITEM_AUDIT_SURVEY -> {
                val saV = infl.inflate(R.layout.holder_audit_item_survey, vGroup, false)
                return HolderAuditSurveyItem(saV)
            }
            ITEM_COMPETITOR_SURVEY -> {
                val csV = infl.inflate(R.layout.holder_audit_item_survey, vGroup, false)
                return HolderCompetitorSurveyItem(csV)
            }
            ITEM_POS_AUDIT -> {
                val paV = infl.inflate(R.layout.holder_audit_pos_item, vGroup, false)
                return HolderPOSAuditItem(paV)
            }
            ITEM_SURVEYABLE_PRODUCT -> {
                val spV = infl.inflate(R.layout.holder_audit_item_survey, vGroup, false)
                return HolderSurveyableProductItem(spV)
            }
        }
        // Unknown codes are created by the superclass, and onBindViewHolder sends the same codes
        // to its super, so creation and binding stay paired.
        return super.onCreateViewHolder(vGroup, vType)
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run top to bottom and the first matching class wins: for example, an ItemPOSAudit
        // at position 3 returns 206, onCreateViewHolder inflates holder_audit_pos_item into a
        // HolderPOSAuditItem, and onBindViewHolder later routes it to bindPOSAuditItem.
        when {
            contents[position] is ItemProductAuditSummary -> {
                return AuditItemAdapter.ITEM_AUDIT
            }
            contents[position] is ItemCompetitorSummary -> {
                return AuditItemAdapter.ITEM_COMPETITOR
            }
            contents[position] is ItemVisibilityAudit -> {
                return AuditItemAdapter.ITEM_VISIBILITY_AUDIT
            }
            contents[position] is ItemProductAuditSurvey -> {
                return AuditItemAdapter.ITEM_AUDIT_SURVEY
            }
            contents[position] is ItemCompetitorProductSurvey -> {
                return AuditItemAdapter.ITEM_COMPETITOR_SURVEY
            }
            contents[position] is ItemPOSAudit -> {
                return AuditItemAdapter.ITEM_POS_AUDIT
            }
            contents[position] is ItemSurveyableProduct -> {
                return AuditItemAdapter.ITEM_SURVEYABLE_PRODUCT
            }
        }
        // Items of any other class take whatever code the superclass assigns.
        return super.getItemViewType(position)
    }

    /**
     * Each bind helper casts the item at the given position to the class getItemViewType matched
     * for it; the cast holds only while the list still has an item of that class at that position
     * when binding, otherwise it throws ClassCastException.
     */
    private fun bindAuditSurveyItem(holder: HolderAuditSurveyItem, i: Int) {
        val asItem = contents[i] as ItemProductAuditSurvey
        holder.bind(asItem)
    }

    private fun bindSurveyableProductItem(holder: HolderSurveyableProductItem, i: Int) {
        val spItem = contents[i] as ItemSurveyableProduct
        holder.bind(spItem)
    }

    private fun bindCompetitorSurveyItem(holder: HolderCompetitorSurveyItem, i: Int) {
        val csItem = contents[i] as ItemCompetitorProductSurvey
        holder.bind(csItem)
    }

    private fun bindAuditVisibilityItem(holder: HolderAuditVisibilityItem, i: Int) {
        val voItem = contents[i] as ItemVisibilityAudit
        holder.loadItem(voItem)
    }

    private fun bindCompetitorItem(holder: HolderCompetitorSummaryItem, i: Int) {
        val compItem = contents[i] as ItemCompetitorSummary
        holder.loadItem(compItem)
    }

    /**
     * holder.itemViewType is the code RecyclerView stored when the holder was created, so this
     * switch relies on getItemViewType and onCreateViewHolder agreeing for every code.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_AUDIT -> bindAuditItem(holder as HolderAuditSummaryItem, position)
            ITEM_COMPETITOR -> bindCompetitorItem(holder as HolderCompetitorSummaryItem, position)
            ITEM_VISIBILITY_AUDIT -> bindAuditVisibilityItem(holder as HolderAuditVisibilityItem, position)
            ITEM_AUDIT_SURVEY -> bindAuditSurveyItem(holder as HolderAuditSurveyItem, position)
            ITEM_COMPETITOR_SURVEY -> bindCompetitorSurveyItem(holder as HolderCompetitorSurveyItem, position)
            ITEM_POS_AUDIT -> bindPOSAuditItem(holder as HolderPOSAuditItem, position)
            ITEM_SURVEYABLE_PRODUCT -> bindSurveyableProductItem(holder as HolderSurveyableProductItem, position)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    private fun bindPOSAuditItem(holder: HolderPOSAuditItem, position: Int) {
        val poItem = contents[position] as ItemPOSAudit
        holder.bind(poItem)
    }

    private fun bindAuditItem(viewHolder: HolderAuditSummaryItem, position: Int) {
        val pa = contents[position] as ItemProductAuditSummary
        viewHolder.loadItem(pa)
    }

}
