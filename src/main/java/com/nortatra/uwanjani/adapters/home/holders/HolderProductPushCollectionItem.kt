/*
 * Shows a product list that scrolls sideways inside an outer list row and, when the row model
 * allows it, starts a timer that smooth-scrolls that list back and forth. The init block sets the
 * layout manager once per holder. bindItem runs on every bind: it stops any earlier timer,
 * attaches a new adapter with the row's products, and may then start a new timer. The timer reads
 * the adapter's item count on each tick, so bindItem assigns the adapter before starting it.
 */
package com.nortatra.uwanjani.adapters.home.holders

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.MainContentListAdapter
import com.nortatra.uwanjani.adapters.home.models.PushProductsCollectionItem
import com.nortatra.uwanjani.controls.recyclerview.SmoothScrollLayoutManager

class HolderProductPushCollectionItem(view: View) : RecyclerView.ViewHolder(view) {

    private lateinit var item: PushProductsCollectionItem

    init {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rcl_HolderProductsPushList)
        recyclerView.layoutManager =
            SmoothScrollLayoutManager(
                recyclerView.context,
                RecyclerView.HORIZONTAL,
                false
            )

        // Keep parent scroll containers from stealing horizontal swipes
        recyclerView.setOnTouchListener { v, _ ->
            v.parent.parent.requestDisallowInterceptTouchEvent(true)
            v.parent.parent.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the touch event unconsumed, so the inner list still handles
            // the scroll itself.
            false
        }

    }

    private lateinit var adapter: MainContentListAdapter

    /**
     * Holds the Handler of the running timer so the next bind can cancel its posted runnable; it
     * stays null until the first bind that allows auto-scroll.
     */
    private var tickerHandler: Handler? = null

    fun bindItem(item: PushProductsCollectionItem) {
        // A recycled holder would otherwise keep an earlier timer running next to the new one,
        // both scrolling the same list.
        tickerHandler?.removeCallbacksAndMessages(null)
        this.adapter = MainContentListAdapter()
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.rcl_HolderProductsPushList)
        recyclerView.adapter = adapter

        adapter.submitList(item.getProducts())

        // When auto-scroll is off, no timer runs, because any earlier one was already cancelled
        // above.
        if (item.isAllowAutoScroll) {
            initNewsTickerSmoothAnimScroller()
        }

    }

    // Scrolls back and forth through the items every 2 seconds
    private fun initNewsTickerSmoothAnimScroller() {

        val handler = Handler()
        tickerHandler = handler
        val runnable: Runnable = object : Runnable {
            // count is the position last scrolled to; flag is the direction, and true means
            // forward.
            private var count = 0
            private var flag = true
            override fun run() {
                // The scroll bounces between the ends. With 3 items, count goes 1, 2, 1, 0, 1, 2
                // and so on. With fewer than two items, nothing is scrolled or reposted.
                if (count < adapter.itemCount && adapter.itemCount > 1) {
                    if (count == adapter.itemCount - 1) {
                        flag = false
                    } else if (count == 0) {
                        flag = true
                    }
                    if (flag) {
                        count++
                    } else {
                        count--
                    }
                    itemView.findViewById<RecyclerView>(R.id.rcl_HolderProductsPushList)
                        .smoothScrollToPosition(count)
                    // The runnable reposts itself only from inside this branch, so once the check
                    // fails the loop ends for good.
                    handler.postDelayed(this, 2000)
                }
            }
        }
        // The first scroll happens 2000 ms after bind and goes to position 1.
        handler.postDelayed(runnable, 2000)
    }
}
