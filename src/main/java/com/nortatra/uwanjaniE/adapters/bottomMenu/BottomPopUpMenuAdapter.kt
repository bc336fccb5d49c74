/*
 * Builds the rows of a bottom pop-up menu from BottomMenuItem entries. Each row shows a title, a
 * tinted icon and an optional notification counter in a circle. Views are reused by keeping their
 * child lookups in a Holder stored as the view's tag.
 */
package com.nortatra.uwanjaniE.adapters.bottomMenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.circles.SabianCircleContainer
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem

/**
 * The layout id -1 is never used, because getView inflates its own layout.
 */
class BottomPopUpMenuAdapter(c: Context, private var list: ArrayList<BottomMenuItem>): ArrayAdapter<BottomMenuItem>(c, -1, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var holder = Holder()
        val view: View

        if (convertView != null) {
            view = convertView
            // A recycled view already carries the Holder filled in when it was inflated, so its
            // lateinit fields are set.
            holder = convertView.tag as Holder
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.ent_holder_bottom_menu_popup_item,parent,false)
            holder.txtTitle = view.findViewById(R.id.txt_HorizontalMenuText)
            holder.txtNotification = view.findViewById(R.id.txt_HorizontalMenuNotifText)
            holder.circle = view.findViewById(R.id.scc_HorizontalMenuNotifContainer)
            holder.imgImage = view.findViewById(R.id.img_HorizontalMenuImage)
            holder.vgMain =   view.findViewById(R.id.ll_HorizontalMenuImage)
            view.tag = holder
        }

        val item = list[position]
        holder.txtTitle.text = item.title
        // menuIconColor is passed to getColor as a color resource id, and -1 falls back to the
        // theme color.
        holder.imgImage.setColorFilter(ContextCompat.getColor(holder.imgImage.context, if (item.menuIconColor != -1) item.menuIconColor else R.color.uwanjani_theme_color))

        //Load the vector imageRes
        when {
            // Clearing the drawable in the else branch stops a recycled row from showing the
            // previous item's icon.
            item.isVector && item.imageRes != -1 -> holder.imgImage.setImageDrawable(VectorDrawableCompat.create(holder.imgImage.context.resources,item.imageRes,null))
            else -> holder.imgImage.setImageDrawable(null)
        }

        // Both branches set visibility, because a recycled row may still show the counter from an
        // earlier item.
        if (item.isHasNotification) {
            holder.circle.visibility = View.VISIBLE
            holder.txtNotification.text = item.notificationCounter.toString()
        } else  holder.circle.visibility = View.GONE


        return view
    }

    private inner class Holder {
        lateinit var txtTitle: TextView
        lateinit var imgImage: ImageView
        lateinit var txtNotification: TextView
        lateinit var circle: SabianCircleContainer
        lateinit var vgMain: View
    }

}
