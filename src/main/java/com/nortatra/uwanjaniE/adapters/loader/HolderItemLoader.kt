/*
 * Binds a loader row by writing the ItemLoader's text into the view's label; nothing else about
 * the item is shown.
 */
package com.nortatra.uwanjaniE.adapters.loader

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R

class HolderItemLoader(c : Context, v : View) : RecyclerView.ViewHolder(v){

    fun bindLoader(item : ItemLoader){

        this.itemView.findViewById<SabianCondensedText>(R.id.sct_LoadMoreText).text = item.text

    }
}
