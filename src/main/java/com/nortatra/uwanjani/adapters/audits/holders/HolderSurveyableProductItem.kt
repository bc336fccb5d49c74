/*
 * Binds one surveyable product row in a RecyclerView. The constructor sets up the horizontal
 * action list and the check icon once, and bind fills the title, subtitle, price, action list and
 * check mark from an ItemSurveyableProduct. Each bind sets every view in both branches, because a
 * recycled holder still shows the previous row's state.
 */
package com.nortatra.uwanjani.adapters.audits.holders

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.models.ItemSurveyableProduct
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter

class HolderSurveyableProductItem(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Created once per holder and reused on every bind whose item is checked.
     */
    private var vcChecked : VectorDrawableCompat? = null

    private var actionAdapter : StockListAdapter? = null

    init {

        // The layout manager and margin decoration are set here, not in bind, because adding a
        // decoration on every rebind would stack the margins.
        initActionList()

        this.vcChecked = VectorDrawableCompat.create(
            itemView.context.resources,R.drawable.vc_check_circle_white_24dp,null)
        // The tint is set once on the ImageView and applies to whatever drawable bind later puts
        // into it.
        itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked).setColorFilter(
            ContextCompat.getColor(itemView.context,R.color.uwanjani_theme_color))

    }

    private fun initActionList(){
        val rc_actions = itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions)
        rc_actions.layoutManager = LinearLayoutManager(itemView.context,LinearLayoutManager.HORIZONTAL,
            false)
        rc_actions.addItemDecoration(SabianRecyclerHorizontalMargin(R.dimen.ent_stock_item_margin))
    }

    fun bind(item : ItemSurveyableProduct) {

        val surveyable = item.product
        // A missing product or missing field falls back to empty text.
        var title = surveyable?.surveyableTitle ?: ""
        var subTitle = surveyable?.surveyableDescription ?: ""

        //with a category, the category title heads the item and the product title goes below
        val category = surveyable?.surveyableCategory
        if (null != surveyable && null != category){
            title = category.surveyableTitle
            subTitle = surveyable.surveyableTitle ?: ""
        }

        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemTitle).text = title
        itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemSubTitle).text = subTitle
        val price = surveyable?.surveyablePrice
        if (null != surveyable && null != price){
            // Price and currency are joined by one space, so 12.5 and "USD" give "12.5 USD". A
            // null currency leaves "12.5 " with a trailing space.
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditPrice).text = String.format("%s %s",price,surveyable.surveyableCurrency ?: "")
        }else{
            itemView.findViewById<SabianCondensedText>(R.id.sct_EntStockItemAuditPrice).text = ""
        }

        //add actions
        val hasActions = item.actions.isNotEmpty()
        val rc_actions = itemView.findViewById<RecyclerView>(R.id.rcl_AuditItemSurveyActions)
        // The list is hidden rather than emptied when there are no actions.
        rc_actions.visibility = if (hasActions) View.VISIBLE else View.GONE

        if (hasActions) {
            // Copies the actions into a fresh ArrayList<Any> for a new StockListAdapter on each
            // bind with actions.
            val dat: ArrayList<Any> = arrayListOf()
            for (action in item.actions){
                dat.add(action)
            }

            actionAdapter = StockListAdapter(dat)
            rc_actions.adapter = actionAdapter
        }



        //add check object
        val checked = itemView.findViewById<ImageView>(R.id.img_AuditItemSurveyChecked)
        if (item.isChecked){
            checked.setImageDrawable(vcChecked)
            checked.visibility = View.VISIBLE
        }else {
            // Clearing the drawable as well as hiding the view keeps a recycled row from showing a
            // stale check.
            checked.setImageDrawable(null)
            checked.visibility = View.GONE
        }



    }
}
