/*
 * Binds the activity's badge image and title text view into a top-bar cart control. Construction
 * clears the action bar title, loads the cart icon tinted white and sets the counter to zero,
 * which hides the badge.
 */
package com.nortatra.uwanjaniE.operations

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.activities.EnterpriseActivity

import ru.nikartm.support.ImageBadgeView

class TopCartMenuHandler(private val activity: EnterpriseActivity, onCartClickAction : ((View, TopCartMenuHandler) -> Unit)? = null) {
    var onCartClickAction : ((View, TopCartMenuHandler) -> Unit)? = null
        set(value) {
            // The listener reads the property at click time, so it calls whichever action is
            // current and does nothing while that action is null.
            imageCounter.setOnClickListener {
                this.onCartClickAction?.invoke(imageCounter, this)
            }
            field = value
        }

    var icon:  Int = -1
        set(value) {
            // -1 means no icon, and the image is left unchanged.
            if(value != -1){
                val drawable : Drawable? = VectorDrawableCompat.create(this.activity.resources, value, null)
                imageCounter.setColorFilter(ContextCompat.getColor(this.activity, R.color.uwanjani_white_color))
                imageCounter.setImageDrawable(drawable)
            }

            field = value
        }

    private val imageCounter : ImageBadgeView = this.activity.findViewById<ImageBadgeView>(R.id.ibv_LayoutMenuImageCounter)

    private val txtTitle : TextView = this.activity.findViewById<SabianCondensedText>(R.id.sct_LayoutMenuText)

    /**
     * Comes after the view lookups because the setters it triggers use imageCounter; the declared
     * initializers of onCartClickAction and icon do not run their setters.
     */
    init {
        this.onCartClickAction = onCartClickAction
        init()
    }

    fun hideIcon() {
        this.imageCounter.visibility = View.GONE
    }

    fun showIcon() {
        this.imageCounter.visibility = View.VISIBLE
    }

    private fun init(){
        this.activity.supportActionBar?.title = ""
        this.icon = R.drawable.vc_add_shopping_cart_24dp
        this.setCounter(0)
    }

    fun setCounter(counter : Int){
        imageCounter.setBadgeValue(counter)
        // A count of 0 or less hides the number, while a count of 3 shows 3.
        imageCounter.setShowCounter(counter > 0)
    }
    var title : String
        get() = txtTitle.text.toString()
        set(value) {
            txtTitle.text = value
        }
}
