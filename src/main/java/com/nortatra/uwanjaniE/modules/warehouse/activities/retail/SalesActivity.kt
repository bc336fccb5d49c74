/*
 * Base screen for a single sales person. When the view model is an IWarehouseSalesViewModel, each
 * salesPerson value is stored in salesUser and then passed to onSalesUserLoaded, which retitles
 * the action bar. updateProfileHeader reads salesUser whenever it runs, so the header shows the
 * last value observed before that call.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities.retail

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.controls.picasso.CircleImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.activities.EnterpriseActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources.IWarehouseSalesViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

abstract class SalesActivity : EnterpriseActivity() {
    companion object {
        const val PARAM_USER_ID = "intentUserID"
        const val PARAM_USER_NAME = "intentUserName"
        const val PARAM_USER_IMAGE = "intentUserImage"
        const val PARAM_USER_REGION = "intentRegion"
    }

    /**
     * Null until the first emission, and set back to null if the live data emits null.
     */
    protected var salesUser: SalesPerson? = null

    /**
     * Runs after every emission. The title comes from salesUser, which the observer has just set
     * to the same value as user, so overrides should call super to keep the title updated.
     */
    protected open fun onSalesUserLoaded(user: SalesPerson?) {
        changeMenuTitle(salesUser)
    }

    override fun registerDefaultObservers(viewModel: SabianViewModel) {
        super.registerDefaultObservers(viewModel)
        if (viewModel is IWarehouseSalesViewModel) {
            // LiveData calls this on the main thread for each new value while the activity is at
            // least started.
            viewModel.salesPerson.observe(this as LifecycleOwner, Observer {
                salesUser = it

                onSalesUserLoaded(salesUser)
            })
        }
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    /**
     * A null person or null names gives an empty title rather than the text "null".
     */
    protected open fun getMenuTitle(salesPerson: SalesPerson?): String {
        return salesPerson?.names ?: ""
    }

    protected open fun changeMenuTitle(salesPerson: SalesPerson?) {
        val menuTitle = getMenuTitle(salesPerson)

        supportActionBar?.title = menuTitle
    }

    override fun updateProfileHeader() {
        val holderCommonHeader = findViewById<ViewGroup>(R.id.rll_HolderMainProfileHolder)

        // Stores the header group in the base activity's profileHolder.
        profileHolder = holderCommonHeader

        val callback: Callback = object : Callback {
            // Hides the spinner and the placeholder image, then shows the loaded circular photo.
            override fun onSuccess() {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.VISIBLE
            }

            // Shows the placeholder image instead of the photo.
            override fun onError(e: Exception) {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.VISIBLE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.GONE
            }
        }

        // Picasso's centerCrop needs target dimensions, and fit() supplies them from the measured
        // view.
        // With no photo address Picasso never calls back, so the placeholder is shown directly.
        if (salesUser?.photoUrl == null) callback.onError(Exception("No profile photo"))
        else Picasso.get()
            .load(salesUser?.photoUrl)
            .centerCrop()
            .fit()
            .transform(CircleImageTransform())
            .into(findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage), callback)

        // Uses firstname, while the action bar title uses names.
        findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle).text = salesUser?.firstname ?: ""
    }
}
