/*
 * Base class for the app's screen ViewModels. It loads the signed-in user and the ViewModel
 * elements on an IO coroutine, then switches to the main dispatcher to publish the user and login
 * state and set up the UI elements. The load and deinit steps are announced to observers through
 * ActionHelpers. The class holds LiveData and event channels that views observe for alerts,
 * messages, errors, email reports, readiness and closing. Subclasses fill in the protected open
 * hooks, which init calls in a fixed order: current user, elements, event subscriptions, then the
 * UI elements once the background work has finished.
 */
package com.nortatra.uwanjani.viewModels.utilities

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.grid.SabianGridModalItem
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniFeedBackEmailProvider
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.utilities.SabianEmailSharer
import com.nortatra.uwanjani.utilities.location.realtime.OnLocationListener
import com.nortatra.uwanjani.viewModels.utilities.elements.Alert
import com.nortatra.uwanjani.viewModels.utilities.elements.GridListAlert
import com.nortatra.uwanjani.viewModels.utilities.elements.ImageAlert
import com.nortatra.uwanjani.viewModels.utilities.elements.ListAlert
import com.nortatra.uwanjani.viewModels.utilities.elements.Loader
import com.nortatra.uwanjani.viewModels.utilities.elements.Notifications
import com.nortatra.uwanjani.viewModels.utilities.elements.Offline
import com.nortatra.uwanjani.viewModels.utilities.elements.Settings
import com.nortatra.uwanjani.viewModels.utilities.elements.Terms
import com.nortatra.uwanjani.viewModels.utilities.elements.actions.ViewModelActions
import com.nortatra.uwanjani.viewModels.utilities.elements.media.Media
import com.nortatra.uwanjani.viewModels.utilities.elements.menus.BottomMenu
import com.nortatra.uwanjani.viewModels.utilities.elements.menus.DrawerMenu
import com.nortatra.uwanjani.viewModels.utilities.elements.permissions.Message
import com.nortatra.uwanjani.viewModels.utilities.elements.permissions.Permissions

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.commons.lang3.exception.ExceptionUtils

/**
 * Also implements OnLocationListener with empty handlers, so subclasses override only the location
 * callbacks they need.
 */
abstract class SabianViewModel(app: Application) : AndroidViewModel(app), OnLocationListener{

    val currentApplication
        get() = getApplication<Application>()


    /**
     * Read from UwanjaniSettings only on first access, for example when sendReport checks whether
     * to attach a stack trace.
     */
    val _settings: SabianAppSettings by lazy {
        UwanjaniSettings.getSettings(currentApplication, false)
    }

    /**
     * The dispatchers are mutable and init reads them when it is called, so replacing them changes
     * where later init work runs.
     */
    var defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    var ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    var uiDispatcher: CoroutineDispatcher = Dispatchers.Main



    /**
     * Set by loadBundle; init(bundle) stores it before any hook runs.
     */
    var bundle: Bundle? = null
    var bottomMenu: BottomMenu = BottomMenu()
    var drawerMenu: DrawerMenu = DrawerMenu()
    var notifications : Notifications = Notifications()
    var terms : Terms = Terms()
    var actions: ViewModelActions = ViewModelActions()
    val offline: Offline = Offline(app)
    val permissions: Permissions = Permissions(app)
    val loader: Loader = Loader()
    val deviceSettings: Settings = Settings()
    val media: Media = Media()

    protected var _currentUser: SabianUser? = null
    internal var _isUserLoggedIn: Boolean = false

    /**
     * Lazy, so it is built on first use; onCleared touches it, so it gets built at clearing even
     * if nothing used it before.
     */
    val locationUpdate : LocationViewModelUpdater by lazy {
        LocationViewModelUpdater(currentApplication.applicationContext, this)
    }


    open fun init(){

        // Written by the IO coroutine and read by the UI coroutine only after join, so the UI side
        // sees whatever the background step stored.
        var error: SabianException? = null

        // Only SabianException is caught here; any other exception escapes this coroutine and is
        // not turned into a fatalError post.
        var init = viewModelScope.launch(ioDispatcher) {
            try {
                initCurrentUser()
                initViewModelElements()
                initEventSubscriptions()

                // The init-load observers fire on the IO dispatcher, before any UI step has run.
                callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_INIT)
            } catch (e: SabianException) {
                error = e
            }
        }

        viewModelScope.launch(uiDispatcher) {
            // Waiting here keeps every UI step behind the background work: the user is posted only
            // after initCurrentUser has set it.
            init.join()
            // On a background failure only fatalError is posted; the user, login flag, UI elements
            // and element-load observers are skipped.
            error?.let { fatalError(it) } ?: run {
                postCurrentUser()
                // Posts the raw flag, unlike the protected isUserLoggedIn() method, which also
                // requires a non-null user.
                isUserLoggedIn.postValue(_isUserLoggedIn)
                initUIElements()
                callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_ELEMENTS)
            }
        }
    }

    /**
     * Returns false without running init when loadBundle rejects the bundle; the base loadBundle
     * always accepts.
     */
    fun init(bundle: Bundle?): Boolean{
        if (!loadBundle(bundle))
            return false

        init()
        return true
    }

    /**
     * Override this method to initiate PERSISTENT values from the bundle
     */
    open fun loadBundle(bundle: Bundle?): Boolean{
        this.bundle = bundle
        return true
    }

    /**
     * For setup of ViewModel elements, i.e. Loaders, Terms, Core Stuff
     */
     @Throws(SabianException::class)
     protected open fun initViewModelElements() {
         // Runs on the IO dispatcher; the matching terms.show() happens later on the UI dispatcher
         // in initUIElements.
         terms.init()
     }

    /**
     * For setup of UI elements or back end UI ready init.
     * i.e. If there's a need to wait for UI or Observers to do ready setup,
     * this is where to do it.
     */
    protected open fun initUIElements() {
        terms.show()
    }

    /**
     * For Event Subscription of ViewModel
     * Augment them and make sure you clear
     * them in [clearEventSubscriptions]
     */
    protected open fun initEventSubscriptions() {
    }

    /**
     * Called from init on the IO dispatcher, and NortatraHelper is initialised before it is
     * queried.
     */
    fun initCurrentUser() {
        NortatraHelper.init(currentApplication)
        _currentUser = NortatraHelper.getCurrentUser()
        _isUserLoggedIn = NortatraHelper.isUserLoggedIn()
    }

    fun postCurrentUser(){
        currentUser.postValue(_currentUser)
    }

    fun callLoadObservers(type: Int) {
        // Passes this ViewModel as the source, with the type telling observers whether it is init,
        // element loading or deinit.
        ActionHelpers.getActionViewModelLoad().trigger(this, type)
    }

    fun getUser(): SabianUser? {
        return _currentUser
    }

    protected fun isUserLoggedIn(): Boolean {
        // Both must hold: a true flag with no loaded user still counts as logged out.
        return _isUserLoggedIn && getUser() != null
    }

    protected fun isOffline(): Boolean {
        return !SabianUtilities.IsNetworkOn(currentApplication)
    }

    /**
     * Live Data For Current User
     * Call [init] to initiate value of [currentUser]
     */
    var currentUser : MutableLiveData<SabianUser> = MutableLiveData()

    //region Data Available to View ---------------------------------------------------------------------------
    var error : ViewModelEvent<SabianException> = ViewModelEvent()
    val emailReport: ViewModelEvent<SabianEmailSharer> = ViewModelEvent()
    var message: ViewModelEvent<Message> = ViewModelEvent()
    var fatalError: ViewModelEvent<SabianException> = ViewModelEvent()
    /**
     * Plain ViewModelData, unlike the ViewModelEvent channels around it.
     */
    var isUserLoggedIn: ViewModelData<Boolean> = ViewModelData()

    var alert: ViewModelEvent<Alert> = ViewModelEvent()
    var listAlert: ViewModelEvent<ListAlert> = ViewModelEvent()
    val gridAlert: ViewModelEvent<GridListAlert> = ViewModelEvent()
    val imageAlert: ViewModelEvent<ImageAlert> = ViewModelEvent()
    val close: ViewModelEvent<Boolean> = ViewModelEvent()
    var onReady: ViewModelData<Boolean> = ViewModelData()
    //endregion

    protected open fun postReady(isReady: Boolean = true){
        // The hook runs before the post and is called even when isReady is false.
        onReady()
        onReady.postValue(isReady)
    }

    protected open fun onReady(){}

    fun fatalError(exception: SabianException) {
        fatalError.postValue(exception)
    }

    fun fatalError(error: String){
        fatalError.postValue(SabianException(error))
    }

    fun error(exception: SabianException) {
        error.postValue(exception)
    }

    fun error(error: String) {
        this.error.postValue(SabianException(error))
    }

    /**
     * Builds the report and posts it for the view to send; it is not sent here. With e null the
     * first line reads "Error : null".
     */
    fun sendReport(e: Throwable?, statusCode: Int) {

        var user = _currentUser
        val feedback = UwanjaniFeedBackEmailProvider(currentApplication, user)
        // The true argument is passed to getFeedBackEmails as is, and the result is turned into
        // the array the sharer expects.
        val emails = feedback.getFeedBackEmails(true).toTypedArray()
        val email = SabianEmailSharer()
            .setEmailRecipients(emails)
            .setType("plain/text")
            .setSubject(currentApplication.getString(R.string.sync_error_title))
            .setBody("")
            .addBodyLine("Error : " + e?.message)
            .addBodyLine("Status Code : $statusCode")

        // The user ID and names section is added only when a user was loaded by initCurrentUser.
        if (user != null){
            email.addBodyLine("")
            email.addBodyLine("User ID : " + user.UserID)
                .addBodyLine("Names : " + user.getNames())
        }

        // The version line reads the VersionName and VersionCode keys from this map; a missing key
        // prints as null.
        val app = NortatraSystem.getAppVersion(currentApplication)
        val device = NortatraSystem.getDeviceDetails()
        email.addBodyLine("")
            .addBodyLine("Device : $device")
            .addBodyLine("App Version : " + app["VersionName"] + " (" + app["VersionCode"] + ")")

        // The stack trace is attached unless the settings turn it off
        if (_settings.general?.alwaysAttachStackTraceToErrorReport ?: true) {
            email.addBodyLine("")
            email.addBodyLine("StackTrace : " + ExceptionUtils.getStackTrace(e))
        }

        // postValue makes it safe to call from a background thread; observers receive it on the
        // main thread.
        this.emailReport.postValue(email)
    }

    open fun initResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * A missing label falls back to "Okay" or "Cancel". Null callbacks become no-op lambdas, so
     * the view can always invoke both. Each callback is handed this ViewModel.
     */
    fun alert(message: String, title: String = "Alert", onConfirm: ((SabianViewModel) -> Unit)? = null, onCancelAction: ((SabianViewModel) -> Unit)? = null, okayText: String? = null, cancelText: String? = null){

        alert.postValue(Alert(title, message, okayText ?: "Okay", cancelText ?: "Cancel", {
            if (onConfirm != null){
                onConfirm(this)
            }
        }, {
            if (onCancelAction != null){
                onCancelAction(this)
            }
        }))
    }

    /**
     * The ListAlert constructor takes the select action before the search flag, the reverse of
     * this method's parameter order.
     */
    fun listAlert(title: String, items: List<SabianListModal.ListItem>, allowSearch: Boolean = true, onSelectAction: (SabianListModal.ListItem) -> Unit){
        listAlert.postValue(ListAlert(title, items, onSelectAction, allowSearch))
    }

    /**
     * Wraps the arguments in a GridListAlert and posts it through the overload below.
     */
    fun gridAlert(title: String, spanCount: Int, items: ArrayList<SabianGridModalItem>){
        gridAlert(GridListAlert(title, spanCount, items))
    }

    fun gridAlert(gridListAlert: GridListAlert){
        gridAlert.postValue(gridListAlert)
    }

    fun imageAlert(imageAlert: ImageAlert){
        this.imageAlert.postValue(imageAlert)
    }

    /**
     * @param url image Resource
     * @param asUrl true if [url] string is web url. False if its file path.
     */
    fun imageAlert(url: String, asUrl: Boolean = true){
        imageAlert(ImageAlert(url, asUrl))
    }

    /**
     * Same as the URL overload, but shows an in-memory bitmap.
     */
    fun imageAlert(bitmap: Bitmap){
        imageAlert(ImageAlert(bitmap))
    }

    /**
     * The type defaults to SUCCESS. Message takes the title before the type, the reverse of this
     * method's order.
     */
    fun message(message: String, type: SabianToast.MessageType = SabianToast.MessageType.SUCCESS,
                              title: String? = null){
        this.message.postValue(Message(message, title, type))
    }

    /**
     * Posts a close request; success defaults to true so the view can tell a normal close from a
     * failed one.
     */
    fun close(success: Boolean = true) {
        close.postValue(success)
    }

    override fun onCleared() {
        // Subclass subscriptions and location updates are released before the deinit observers
        // fire, and super.onCleared runs last.
        clearEventSubscriptions()
        locationUpdate.clear()
        callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DEINIT)
        super.onCleared()
    }

    /**
     * Clear Event Subscriptions
     */
    protected open fun clearEventSubscriptions(){
    }

    /**
     * Empty by default; subclasses that use locationUpdate override this to receive coordinates.
     */
    override fun onLocationChanged(latitude: Double, longitude: Double) {

    }

    /**
     * Empty by default, so a location failure is ignored unless a subclass overrides this.
     */
    override fun onLocationFailed(ex: Exception?) {

    }

    /**
     * Adds the current user's ID and company ID to the given parameters
     */
    protected open fun attachUserParameters(params: HashMap<String, String>) {
        // The keys are overwritten. With no current user both values become the text "null", since
        // concatenating a null gives that string.
        params["UserID"] = "" + _currentUser?.UserID
        params["CompanyID"] = "" + _currentUser?.companyID
    }
}
