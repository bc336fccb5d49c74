/*
 * Holds a report row's texts, key and optional tap callback, with chained setters so one can be
 * built in a single expression.
 */
package com.nortatra.uwanjaniE.adapters.reports

import com.dorbevan.utilities.SabianUtilities

class ReportItem(var title:String,var subTitle:String)
{
    var ID:Long = -1
    var key:String = ""
    var onClickListener:((item:ReportItem)->Unit)? = null

    init {
        // The ID defaults to the current timestamp from SabianUtilities; setID overrides it.
        this.ID = SabianUtilities.GetCurrentTimestamp()
    }

    fun setID(ID:Long):ReportItem
    {
        this.ID = ID

        return this
    }

    fun setKey(key:String):ReportItem
    {
        this.key = key

        return this
    }

    fun setOnClickListener(onClickListener:(item:ReportItem)->Unit):ReportItem
    {
        this.onClickListener = onClickListener

        return this
    }

    /**
     * Equality and hashCode use only ID, so title, subtitle and key are ignored.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
        {
            return true
        }
        if (javaClass != other?.javaClass)
        {
            return false
        }

        other as ReportItem

        return (this.ID == other.ID)
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }
}
