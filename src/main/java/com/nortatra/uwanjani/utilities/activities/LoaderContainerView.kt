/*
 * Switches a screen between loading, error and content states by toggling views found by ID under
 * parentContainer. Loader shows an inline loader. FullLoader shows a full overlay and dismisses
 * its error on tap. Both are created lazily by the outer getters and share the outer isRefresh
 * flag. A refresh set by showLoader makes the next unforced showError a toast until hideLoader
 * clears the flag.
 */
package com.nortatra.uwanjani.utilities.activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.common.base.Joiner
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R

class LoaderContainerView(
    private var parentContainer : View,
    private var contentContainer : ViewGroup,
    private var refresher: SwipyRefreshLayout? = null
)
{
    open inner class Loader {
        init {
            // Runs from the constructor, so a subclass override would run before that subclass's
            // own fields are set.
            init()
        }

        protected open fun init() {
            var icon =
                VectorDrawableCompat.create(parentContainer.resources, R.drawable.vc_cloud_off_24dp, null)
            parentContainer.findViewById<ImageView>(R.id.img_OutletsFailed).setImageDrawable(icon)
            parentContainer.findViewById<ImageView>(R.id.img_OutletsFailed).setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))

        }

        open fun showSuccess() {
            hideLoader()
            hideError()
            contentContainer.visibility= View.VISIBLE
        }

        open fun showLoader(title:String? = null) {
            // Dispatches to the overridable two-argument form, so a FullLoader uses its own
            // overlay here too.
            showLoader(title, false)
        }

        open fun showLoader(title:String? = null, isRefresh:Boolean = false) {
            setIsRefresh(isRefresh)
            hideError()
            // During a pull-to-refresh the content stays visible and no inline loader is shown,
            // presumably because the refresher shows progress.
            if(!isRefresh) {
                parentContainer.findViewById<LinearLayout>(R.id.ll_OutletsLoaderContainer).visibility= View.VISIBLE
                contentContainer.visibility= View.GONE

                if(title != null)
                    parentContainer.findViewById<SabianCondensedText>(R.id.sct_OutletsLoaderText).text = title
            }
        }

        open fun hideLoader() {
            // Clearing the flag here means any later showError shows the error view.
            isRefresh = false
            if(refresher != null)
                refresher?.isRefreshing = false

            parentContainer.findViewById<LinearLayout>(R.id.ll_OutletsLoaderContainer).visibility= View.GONE
        }

        open fun showContent() {
            contentContainer.visibility = View.VISIBLE
        }

        open fun showError(title : String?=null, subTitle : String?=null,
                           onClick: ((View) -> Unit)? = null, isForce: Boolean = false, retryText : String? = "Tap To Retry") {
            // While refreshing, the error is only a toast and the content stays up. A title and
            // subtitle of null print as "null : null".
            if(isRefresh && !isForce)
                SabianUtilities.DisplayMessage(context, "$title : $subTitle")
            else {
                contentContainer.visibility = View.GONE

                var container = parentContainer.findViewById<LinearLayout>(R.id.ll_OutletsFailedContainer)

                container.visibility = View.VISIBLE
                if(onClick != null) {
                    container.setOnClickListener { onClick(it) }
                }

                var msg = mutableListOf<String?>()
                msg.add(title ?: "")
                msg.add(subTitle ?: "")

                retryText?.let { msg.add(it) }

                // For example, title "Failed", a null subtitle and the default retry text give
                // "Failed \n  \n Tap To Retry".
                parentContainer.findViewById<SabianCondensedText>(R.id.sct_OutletsFailedText).text = Joiner.on(" \n ").join(msg)
            }
            // Runs after the isRefresh check above, so the flag is reset only once this error has
            // been handled.
            hideLoader()
        }

        open fun hideError() {
            parentContainer.findViewById<LinearLayout>(R.id.ll_OutletsFailedContainer).visibility= View.GONE
        }
    }

    inner class FullLoader : Loader() {
        override fun showSuccess() {
            hideLoader()
            hideError()
            contentContainer.visibility= View.VISIBLE
        }

        /**
         * Unlike Loader, the overlay is shown even when refreshing, and content visibility is left
         * alone.
         */
        override fun showLoader(title:String? , isRefresh:Boolean ) {
            setIsRefresh(isRefresh)
            hideError()
            parentContainer.findViewById<RelativeLayout>(R.id.rll_OutletsFullLoaderContainer).visibility= View.VISIBLE
            if(title != null)
                parentContainer.findViewById<SabianCondensedText>(R.id.sct_OutletsFullLoaderText).text = title
        }

        /**
         * Does not clear isRefresh or stop the refresher, unlike Loader.hideLoader.
         */
        override fun hideLoader() {
            parentContainer.findViewById<RelativeLayout>(R.id.rll_OutletsFullLoaderContainer).visibility= View.GONE
        }

        fun showError(title: String?, subTitle: String?) {
            // Always forced to the error view, with no retry line.
            showError(title, subTitle, null, true, null)
        }

        override fun showError(title : String?, subTitle: String?,
                               onClick: ((View) -> Unit)?, isForce: Boolean, retryText: String?) {
            // The caller's onClick is dropped; tapping the error only hides it.
            super.showError(title, subTitle, { _ -> hideError() }, isForce, retryText)
        }

        override fun hideError() {
            super.hideError()
        }
    }

    fun setIsRefresh(isRefresh: Boolean) : LoaderContainerView {
        this.isRefresh = isRefresh
        return this
    }

    private var loader: Loader? = null
    private var fullLoader: FullLoader? = null
    private var isRefresh: Boolean = false

    private val context : Context = parentContainer.context

    /**
     * Returns the same Loader on every call, so its state persists for the container's life.
     */
    fun getLoader() : Loader {
        if(loader == null)
            loader = Loader()

        return loader!!
    }

    fun getFullLoader(): FullLoader {
        if(fullLoader == null)
            fullLoader = FullLoader()

        return fullLoader!!
    }
}
