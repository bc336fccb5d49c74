/*
 * On creation wraps each of the sku's competitors in an ItemCompetitorSummary, shows them in a
 * list through AuditItemAdapter, and builds a title, the list and a Done button in code. The
 * adapter gets a new list holding the same item objects that Done later reads for isSelected and
 * price. Done collects the checked ones, writes each price into its competitor's sku, passes them
 * to onSelected and closes the dialog.
 */
package com.nortatra.uwanjani.modals.auditors.competitors

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.adapters.auditors.AuditItemAdapter
import com.nortatra.uwanjani.adapters.auditors.competitors.models.ItemCompetitorSummary
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary

/**
 * Lists a sku's competitors, each with a check box and its price; Done hands the checked ones, with
 * the prices entered, to onSelected.
 */
class SkuCompetitorsListModal(
    context: Context,
    private val sku: SabianProductSku,
    private val onSelected: (SabianProductSku, List<SabianProductCompetitorSummary>) -> Unit
) : Dialog(context) {

    private val items = ArrayList<ItemCompetitorSummary>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must come before content is set, so it runs ahead of super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // getCompetitors may return null, leaving the list empty and Done handing on an empty
        // list.
        sku.getCompetitors(false)?.forEach { items.add(ItemCompetitorSummary().setCompetitor(it)) }

        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = AuditItemAdapter(ArrayList<Any>(items))
        }
        val done = Button(context).apply {
            text = "Done"
            setOnClickListener {
                // Each checked item's price is copied onto its competitor's sku before the
                // competitor is returned, so the summaries passed on carry the entered prices; a
                // competitor with no sku gets no price. The !! relies on setCompetitor above
                // having given each item its competitor.
                val selected = items.filter { it.isSelected }.map { item ->
                    item.competitor!!.also { it.sku?.price = item.price }
                }
                onSelected(sku, selected)
                dismiss()
            }
        }
        val page = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "Competitors : ${sku.name}" })
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(done)
        }
        setContentView(page)
        // Setting the layout after setContentView makes the dialog fill the screen instead of
        // wrapping its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
