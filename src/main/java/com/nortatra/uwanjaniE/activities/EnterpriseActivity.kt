package com.nortatra.uwanjaniE.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.controls.picasso.CircleImageTransform
import com.dorbevan.utilities.SabianErrorView
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionNotificationLoad
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.SabianDrawerMenu
import com.nortatra.uwanjani.sockets.models.RouteChangeEventItem
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.elements.menus.BottomMenuUpdatePayload
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.operations.BottomMenu
import com.nortatra.uwanjaniE.operations.EnterpriseDrawerMenu
import com.nortatra.uwanjaniE.viewModels.EProductsViewModel

/**
 * Enterprise Activity Class
 *
 * Provides common operations for all enterprise driven SabianActivities
 * Child activities can implement additional operations
 * implements the abstract methods based on behaviour model required
 * @see SabianActivity
 */
abstract class EnterpriseActivity : SabianActivity() {

    /**
     * Sab Error View to be used for displaying error messages in form of
     * Full Screen view
     */
    protected var errorView: SabianErrorView? = null

    /**
     * Profile holder layout element in the Main Menu
     *
     * Holds the view element that show the profile circle image of the current
     * user
     */
    protected var profileHolder: ViewGroup? = null

    /**
     * Bottom Menu Element for the activity
     */
    protected var bottomMenu: BottomMenu? = null

    /**
     * Holds the drawer menu for the activity
     */
    protected var enterpriseDrawerMenu: EnterpriseDrawerMenu? = null

    /**
     * These lists start empty and are replaced as whole objects on each category emission, never
     * appended to.
     */
    protected open var skuList: ArrayList<SabianProductSku> = ArrayList<SabianProductSku>()
    protected open var productList: ArrayList<SabianProduct> = ArrayList<SabianProduct>()
    open var categories: ArrayList<SabianProductCategory> = ArrayList<SabianProductCategory>()

    protected lateinit var productsViewModel : EProductsViewModel

    protected var onOfflineProductsLoadListener: OnOfflineProductsLoadListener? = null
        @JvmName("assignOnOfflineProductsLoadListener") set

    fun setOnOfflineProductsLoadListener(listener: OnOfflineProductsLoadListener?) {
        onOfflineProductsLoadListener = listener
    }
    protected var successLaunch: Boolean = true

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        // initViewModel must run before init, because productsViewModel is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        initViewModel()
        productsViewModel.init()
    }

    private fun initViewModel() {
        this.productsViewModel = ViewModelProviders.of(this).get(EProductsViewModel::class.java)
        // Observers are tied to this activity's lifecycle, so callbacks stop once it is destroyed.
        this.productsViewModel.categoryProductSku.observe(this, Observer { value ->
            categories = value.categories
            productList = value.products
            skuList = value.skus
            SabianUtilities.WriteLog("Done loading offline products Total products ${productList.size} Total SKUs ${skuList.size}")

            // A registered listener takes over all feedback. Without one, the activity shows the
            // loading dialog on LOADING and hides it on completion or error, so those two branches
            // must stay paired.
            if (onOfflineProductsLoadListener != null) {
                onOfflineProductsLoadListener?.onAfterOfflineLoad()
            } else {
                SabianUtilities.hideLoadingDialog()
                SabianUtilities.DisplayMessage(this@EnterpriseActivity, "Products loaded successfully", SabianToast.MessageType.SUCCESS)

            }
        })
        productsViewModel.getData().observe(this, Observer { state: StateData<ArrayList<SabianProductCategory>> ->
            val stateResponse = state.response
            when (state.status) {
                StateData.DataStatus.LOADING -> {
                    if (onOfflineProductsLoadListener != null) {
                        onOfflineProductsLoadListener?.onBeforeOfflineLoad()
                    } else {
                        SabianUtilities.showLoadingDialog(this@EnterpriseActivity, "Loading products")

                    }
                    SabianUtilities.WriteLog("Starting to load offline products");
                }
                StateData.DataStatus.SUCCESS -> {
                    val data = stateResponse!!.data!!
                    // The raw list is handed back to the view model rather than assigned here. The
                    // categories, products and SKUs fields are replaced only when the category
                    // observer above fires.
                    productsViewModel.init(data)
                }
                StateData.DataStatus.ERROR -> {
                    val title = stateResponse!!.title
                    val message = stateResponse.message
                    // Falls back to a SabianException built from the title and message, so onError
                    // always receives a non-null Throwable.
                    val e: Throwable = stateResponse.throwable ?: SabianException(title, message)
                    if (onOfflineProductsLoadListener != null) {
                        onOfflineProductsLoadListener?.onError(e);
                    } else {
                        SabianUtilities.hideLoadingDialog()
                        SabianUtilities.DisplayMessage(this@EnterpriseActivity, "Could not load products : $title : $message");
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * Each lifecycle trigger calls super first, then raises its own fixed page event.
     */
    override fun onLoadTrigger() {
        super.onLoadTrigger()
        triggerPageEvent(EActionActivityLoad.ACTIVITY_LOAD_CREATE)
    }

    override fun onUITrigger() {
        super.onUITrigger()
        this.triggerPageEvent(EActionActivityLoad.ACTIVITY_LOAD_UI)
    }

    override fun onDestroyTrigger() {
        super.onDestroyTrigger()
        this.triggerPageEvent(EActionActivityLoad.ACTIVITY_LOAD_DESTROY)
    }

    override fun onStartTrigger() {
        super.onStartTrigger()
        this.triggerPageEvent(EActionActivityLoad.ACTIVITY_LOAD_START)
    }

    override fun onStopTrigger() {
        super.onStopTrigger()
        this.triggerPageEvent(EActionActivityLoad.ACTIVITY_LOAD_STOP)
    }

    /**
     * gets the Enterprise side menu
     * Creates the enterprise side menu if it has not been created yet
     * @return the enterprise side menu for the activity
     */
    override fun getDrawerMenu(): SabianDrawerMenu {
        // Created lazily on first request, then the same instance is returned on every later call.
        if (enterpriseDrawerMenu == null) {
            enterpriseDrawerMenu = EnterpriseDrawerMenu()
            // Subclasses read the inherited drawerMenu field: it names the same menu.
            drawerMenu = enterpriseDrawerMenu
        }

        return enterpriseDrawerMenu!!
    }

    /**
     * Operates the back press operation of the device
     * Closes the bottom menu pop-up window if it is open instead of
     * navigating the user back
     */
    override fun onBackPressed() {
        if (bottomMenu != null) {
            val open = bottomMenu?.isPopUpWindowOpen()
            // A back press first closes an open bottom menu pop-up and is consumed. Only when no
            // pop-up is open, or there is no bottom menu, does normal back navigation run.
            if (open!!) {
                bottomMenu?.closePopUpWindow()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Updates the header portion of the currently loaded drawer.
     */
    protected open fun updateProfileHeader() {
        //Write the profile information
        profileHolder = findViewById<RelativeLayout>(R.id.rll_HolderMainProfileHolder)
        // Both outcomes hide the progress bar. Success shows the loaded image, and failure shows
        // the placeholder holder image instead.
        val profileCallback = object : Callback {
            override fun onSuccess() {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                findViewById<ProgressBar>(R.id.pb_LayoutMenuProgress).visibility = View.GONE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImageHolder).visibility = View.VISIBLE
                findViewById<SabianFitImage>(R.id.sfi_LayoutMenuImage).visibility = View.GONE
            }
        }

        val photoUrl = currentUser?.photoUrl
        if (photoUrl == null) {
            profileCallback.onError(Exception("No profile photo"))
        } else {
            Picasso
                    .get()
                    .load(photoUrl)
                    .centerCrop()
                    .fit()
                    .transform(CircleImageTransform())
                    .into(findViewById<ImageView>(R.id.sfi_LayoutMenuImage), profileCallback)
        }
        // Shows an empty title when there is no current user or first name.
        findViewById<SabianCondensedText>(R.id.scc_LayoutHomeProfileTitle).text = currentUser?.firstname ?: ""
    }

    /**
     * Defines the default observers within the Sabian application active model
     * Register starting observers for activities that are locked within the enterprise factory
     */
    override fun registerDefaultObservers(viewModel: SabianViewModel) {
        super.registerDefaultObservers(viewModel);

        //Add the observer for the menu item
        viewModel.bottomMenu.menuItems.observe(this, Observer<Map<String, BottomMenuItem>> { observed ->
            //Transform the menu to an array list of menus
            val modifiedObservations = ArrayList(observed.values)
            if (bottomMenu != null) {
                bottomMenu?.refreshMenus(modifiedObservations)
            }
        })

        //Add the observer for the last state of the menu item
        viewModel.bottomMenu.selectedMenuItem.observe(this, Observer<BottomMenuUpdatePayload> { observed ->
            if (bottomMenu != null) {
                // The payload must carry both a key and an item. Nothing happens while no bottom
                // menu exists.
                bottomMenu!!.executeMenuKey(observed.key!!, observed.item!!)
            }
        })

        // Updates are applied one by one in array order. They are dropped, not queued, when no
        // bottom menu exists yet.
        viewModel.bottomMenu.updatedMenuItems.observe(this, Observer<Array<BottomMenuUpdatePayload>> { observed ->
            for (menu in observed) {
                if (bottomMenu != null) {
                    bottomMenu?.updateMenu(menu.key!!, menu.item!!)
                }
            }
        })

        // Deletions need only the key and follow the same no-menu rule as updates.
        viewModel.bottomMenu.deletedMenuItems.observe(this, Observer<Array<BottomMenuUpdatePayload>> { observed ->
            for (menu in observed) {
                if (bottomMenu != null) {
                    bottomMenu?.deleteMenu(menu.key!!)
                }
            }
        })
    }

    /**
     * Initializes the elements on the activity implementation
     * Initialize the menu items for the activity
     */
    override fun initMenu() {
        super.initMenu()
        //Reset the current default app name
        supportActionBar!!.setTitle("")

        //Initialize the element
        if (initBottomMenu()) {
            //Load the active key from the cache if it exist
            initBottomMenuKeys()
        }

        //Trigger the menu initation observer
        this.triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_MENU)

    }

    /**
     * Initializes the bottom menu of the activity
     * @return true if the bottom menu context is active
     */
    protected open fun initBottomMenu(): Boolean {
        val horizontalLayout = findViewById<RecyclerView>(R.id.rcl_HorizontalLayout)
        bottomMenu = BottomMenu(this, horizontalLayout)
        bottomMenu?.initMenu()
        return true
    }

    /**
     * Loads the current active bottom menu key that should be displayed when the activity is launched
     */
    protected open fun initBottomMenuKeys() {
        //Keys to be loaded optionally when extended
    }

    /**
     * Display a full screen error view on the Enterprise activity
     * Should be used to show full screen messages when triggering errors from the system
     * Its important to note that its location is relative to the parent container
     * @see setParentContainer
     *
     * @param title: error title
     * @param subTitle: error subtitle
     * @param onClickAction: optional callback to call when the error button is clicked
     * @param isForce: shows the full screen view when true, otherwise a simple message
     * @param buttonText: text of the error button
     */
    protected fun showError(title: String, subTitle: String, onClickAction: ((SabianErrorView) -> Unit)?, isForce: Boolean = false, buttonText: String = "Retry") {
        if (isForce) {
            try {
                errorView = SabianErrorView(this)
                // The error view is placed inside mainContainer, so its position depends on that
                // container.
                errorView!!.setParentContainer(mainContainer)
                errorView?.setErrorTitle(title)
                errorView?.setErrorSubTitle(subTitle)
                // The retry button and buttonText apply only when an action is given. Otherwise
                // the button is hidden and buttonText is ignored.
                if (onClickAction != null) {
                    errorView?.setErroButtonText(buttonText)
                    errorView?.setOnErrorButtonListener { onClickAction(it) }
                    errorView?.setShowRetryButton(true)
                } else {
                    errorView?.setShowRetryButton(false)
                }

                errorView?.showError()
            } catch (ex: Exception) {
                ex.printStackTrace()
                SabianUtilities.WriteLog("SabianError could not display the message as expected ${ex.message}")
                // Retries with isForce false, which only shows a toast message, so the recursion
                // stops after one level.
                showError(title, subTitle, null, false);
            }
        } else {
            SabianUtilities.DisplayMessage(this, "${title} : ${subTitle}")
        }
    }

    /**
     * Hides the error view on the current activity if it is set
     */
    protected open fun hideError() {
        errorView?.hideError()
    }

    override fun notifyRouteChanged(ev: RouteChangeEventItem?) {

        // Runs before actionNotificationLoad is used to build and trigger the payload.
        ActionHelpers.init()

        val routeChangeAction: (() -> Unit) = {

            SabianUtilities.DisplayModal(this, getString(R.string.route_changed_title), getString(R.string.route_changed_sub_title), null, null)
        }

        //Trigger the action
        ActionHelpers.getActionNotificationLoad().trigger(ActionNotificationLoad.buildPayload()
                .setContext(this)
                .setActivity(this)
                .setCanProceed(true)
                .setPublishedInActivity(true)
                .setItem(ev)
                .setNotificationType("routeChange")
                .setProceedAction(routeChangeAction))

        //Trigger then action immediately
        if (ActionHelpers.getActionNotificationLoad().payload.isCanProceed()) {
            routeChangeAction()
        }
    }

    /**
     * Without a listener, the load feedback comes from the loading dialog and toast messages.
     */
    protected fun loadEnterpriseProducts() {
        productsViewModel.get()
    }

    /**
     * Attempt to load the basic information from the enterprise
     * The listener is only set if none has been set yet
     * @param listener: callbacks for the offline products load
     */
    fun loadEnterpriseProducts(listener: OnOfflineProductsLoadListener) {
        // The first listener wins. Later calls still start a load but keep the earlier listener,
        // and nothing here clears it.
        if (onOfflineProductsLoadListener == null) {
            onOfflineProductsLoadListener = listener
        }
        loadEnterpriseProducts()
    }

    /**
     * Every callback has an empty default, so implementers override only the ones they need.
     */
    interface OnOfflineProductsLoadListener {
        fun onBeforeOfflineLoad() {}
        fun onAfterOfflineLoad() {}
        fun onError(e: Throwable) {}
    }

    override fun initCurrentUserFromActivity() {
        //Do nothing to prevent from interfering with the populated user
    }

}
