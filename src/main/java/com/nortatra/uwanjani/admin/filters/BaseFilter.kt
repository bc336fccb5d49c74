/*
 * Base class for admin filter options. init must run before getView or getFilter, because context
 * and filterOptions are lateinit. Subclasses call beforeViewDisplay and afterViewDisplay around
 * building their view, which notifies the optional listener.
 */
package com.nortatra.uwanjani.admin.filters

import android.content.Context
import android.view.View

import java.util.HashMap

abstract class BaseFilter
{
    protected lateinit var context: Context
    protected lateinit var filterOptions: HashMap<String, String>

    private var onViewDisplayListener: OnViewDisplayListener? = null

    abstract fun getFilter(): HashMap<String, String>

    abstract fun getID(): String

    abstract fun getView(): View?

    open fun init(context: Context, filterOptions: HashMap<String, String>)
    {
        this.filterOptions = filterOptions
        this.context = context
    }

    // Passing null, which is the default, removes the current listener.
    fun setOnViewDisplayListener(onViewDisplayListener: OnViewDisplayListener? = null)
    {
        this.onViewDisplayListener = onViewDisplayListener
    }

    protected fun beforeViewDisplay()
    {
        onViewDisplayListener?.onBefore()
    }

    protected fun afterViewDisplay()
    {
        onViewDisplayListener?.onAfter()
    }

    interface OnViewDisplayListener
    {
        fun onBefore()
        fun onAfter()
    }
}
