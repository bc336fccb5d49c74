/*
 * Shows a full-screen dialog that edits a cloned working copy of an outlet and hands the saved
 * result back through onEditAction. The order of calls is fixed: onCreate inflates layoutRes and
 * fills the views from the copy, then onStart registers the observers and requests usage data,
 * which fills the category and role spinners. Submit copies the fields back onto the copy,
 * validates it and sends it to the outlet view model. The wasCreating flag lets only events from
 * this dialog's own update close the dialog or show messages, and onStop removes both observers. A
 * photo option list changes the copy's encoded photo and image URI, or marks its image for
 * deletion.
 */
package com.nortatra.uwanjani.modals.outlets

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.controls.SabianFloatLabel
import com.dorbevan.controls.picasso.CircleImageTransform
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.setImage
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianOutletCategory
import com.nortatra.uwanjani.structures.SabianRole
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.viewModels.OutletViewModel
import com.nortatra.uwanjani.viewModels.ProductUsageDataViewModel

/**
 * Subclasses can swap layoutRes and hiddenFields and override the open hooks. T's clone() must
 * return a T, because init casts the clone straight to T.
 */
open class EditOutletModal<T: SabianOutlet> (protected var activity: SabianActivity, protected var mOutlet: T, protected var onEditAction: (T) -> Unit):
    Dialog(activity, R.style.UwanjaniSmoothModal) {

    /**
     * Both observers are stored so that onStop can remove them. They are registered with the
     * activity as lifecycle owner, so closing the dialog alone does not detach them.
     */
    protected var outletObserver: Observer<StateData<SabianOutlet>>? = null
    protected var usageObserver: Observer<StateData<OnlineSyncData>>? = null

    /**
     * These are set only by the spinner listeners. While they are null, submit leaves the outlet's
     * existing category or role untouched.
     */
    protected var selectedCategory: SabianOutletCategory? = null
    protected var selectedRole: SabianRole? = null

    /**
     * This is true from submit or UPDATING until afterUpdate. While it is false, UPDATED and ERROR
     * events are ignored, so states not caused by this dialog's update neither close it nor show
     * toasts.
     */
    protected var wasCreating = false

    /**
     * onCreate reads this value, so a subclass must set it before the dialog is created, for
     * example in its own init.
     */
    protected var layoutRes = R.layout.layout_modal_edit_outlet

    /**
     * Each dialog builds its own instance from the application rather than getting a shared one
     * from a provider.
     */
    protected val usageDataViewModel: ProductUsageDataViewModel by lazy {
        ProductUsageDataViewModel(activity.application)
    }

    protected val outletViewModel: OutletViewModel by lazy {
        OutletViewModel(activity.application)
    }

    /**
     * This is the working copy that every edit goes to, so mOutlet is not changed by this class.
     * After a successful update it is replaced by a clone of the outlet the server returned.
     */
    lateinit var outlet: T
        protected set

    protected var outletCategories: ArrayList<SabianOutletCategory> = ArrayList()
    protected var roles: ArrayList<SabianRole> = ArrayList()

    protected var photoOptionsModal: SabianListModal? = null

    /**
     * A LinkedHashMap keeps the insertion order, so the list shows the options in this order. The
     * label strings are also the lookup keys in showPhotoOptions, so a label must match its key
     * exactly.
     */
    protected val photoOptions: HashMap<String, () -> Unit> by lazy{
        LinkedHashMap<String,  () -> Unit>().apply{
            put("Choose From Gallery"){
                // Only the first file delivered to the callback is processed.
                activity.choosePicture( { files ->
                    this@EditOutletModal.processPhoto(files.first())
                }, false)
            }
            put("Take Picture"){
                activity.takePicture(101, { uri, _ ->
                    this@EditOutletModal.processPhoto(uri)
                })
            }
            put("Remove Photo"){
                this@EditOutletModal.deletePhoto()
            }
        }
    }

    private val circleImageTransform: CircleImageTransform by lazy { CircleImageTransform() }

    /**
     * initElements sets this at its end. The usage-data handlers return early until then, because
     * they look up spinner views that exist only after setContentView.
     */
    protected var hasInitialized = false

    protected lateinit var closeButton: ImageView
    protected lateinit var submitButton: View

    protected lateinit var rolesSpinnerAdapter: SpinnerItemsAdapter
    protected lateinit var categoriesSpinnerAdapter: SpinnerItemsAdapter

    protected lateinit var profileImage: ImageView

    protected lateinit var vgBody: ViewGroup

    /**
     * This is lazy so that findViewById runs after the layout is inflated. The views are only set
     * to GONE, so submit still reads their labels, which keep the values prefilled from the
     * outlet.
     */
    protected open val hiddenFields: Array<View> by lazy{
        arrayOf<View>(findViewById<LinearLayout>(R.id.ll_ModalEditOutletTypeCategoryContainer),
            findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletAlternativeMobileNumber),
            findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletEmailAddress))
    }

    init{
        // Editing a clone means dismissing the dialog without a successful update leaves the
        // caller's object unchanged.
        outlet = mOutlet.clone() as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before any content is added, so this
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // setting content view layout
        setContentView(layoutRes)

        // This must come after setContentView, because every lookup inside needs the inflated
        // layout.
        initElements()
    }

    protected open fun initElements(){
        vgBody = findViewById<RelativeLayout>(R.id.rll_ModalContainer)

        findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletName).text = outlet.name
        findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletEmailAddress).text = outlet.email
        findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletAlternativeMobileNumber).text = outlet.alternateContacts
        findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletMobileContactPerson).text = outlet.contactPerson
        findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletMobileNumber).text = outlet.contacts

        submitButton = findViewById<BootstrapButton>(R.id.btn_ModalEditOutletUpdate)
        submitButton.setOnClickListener {
            submit()
        }

        profileImage = findViewById<SabianFitImage>(R.id.sfi_ModalEditOutletImage)
        profileImage.run {
            // A local URI is set only by processPhoto in this dialog, and it is preferred over the
            // stored image.
            if (outlet.getImageUri() != null) {
                setImage(
                    outlet.getImageUri(),
                    null, circleImageTransform
                )
            } else {
                setImage(
                    outlet.getImage(),
                    null, circleImageTransform
                )
            }
        }

        findViewById<BootstrapButton>(R.id.btn_ModalEditOutletChangeImage).setOnClickListener {
            showPhotoOptions()
        }

        closeButton = findViewById(R.id.img_ModalClose)
        closeButton.run {
            setColorFilter(ContextCompat.getColor(activity, R.color.uwanjani_theme_color));
            setImageDrawable(VectorDrawableCompat.create(activity.resources, R.drawable.vc_close_24dp, null))
            setOnClickListener {
                dismiss()
            }
        }

        hiddenFields.forEach {
            it.visibility =View.GONE
        }

        // Set last so the spinner setup triggered by usage data cannot run against views that are
        // not ready.
        hasInitialized=true

    }
    protected open fun initViewModels(){
        initUsageDataViewModel()
        initOutletViewModel()
    }

    protected open fun initUsageDataViewModel() {
        // LOADING shows the loader even before initialization. SUCCESS assumes both the response
        // and its data are non-null.
        usageObserver = Observer {
            val response = it.response
            when (it.status) {
                StateData.DataStatus.LOADING -> showOptionsLoader()
                StateData.DataStatus.SUCCESS -> {
                    if(!hasInitialized){
                        return@Observer
                    }
                    hideOptionsLoader()
                    initUsageData(response!!.data!!)
                }
                StateData.DataStatus.ERROR -> {
                    if(!hasInitialized){
                        return@Observer
                    }
                    hideOptionsLoader()
                    SabianUtilities.DisplayMessage(
                        context,
                        response!!.title + " : " + response.message
                    )
                }
                else -> {}
            }
        }
        // Registered against the activity's lifecycle, so this observer only gets updates while
        // the activity is started.
        usageDataViewModel.getData().observe(activity, usageObserver!!)
    }

    protected open fun initOutletViewModel() {
        outletObserver = Observer {
            val response = it.response
            when (it.status) {
                // beforeUpdate sets wasCreating as well, so an update started by another path
                // still counts as pending here.
                StateData.DataStatus.UPDATING -> {
                    wasCreating = true
                    beforeUpdate()
                }
                StateData.DataStatus.UPDATED -> {
                    if (wasCreating){
                        SabianUtilities.DisplayMessage(context,
                            "Customer updated successfully",
                            SabianToast.MessageType.SUCCESS
                        )
                        // The working copy is replaced by the server's version, so onEditAction
                        // receives the saved values rather than the local edits.
                        this.outlet = response!!.data!!.clone() as T
                        afterUpdate(true)
                    }
                }

                StateData.DataStatus.ERROR -> {
                    if (wasCreating){
                        val title = response!!.title
                        val message = response.message

                        // Only the first action is offered. The Cancel button passes null, so
                        // choosing it just closes the modal.
                        if (response.hasActions()) {
                            val action = response.actions!!.first()
                            SabianUtilities.DisplayModal(
                                activity,
                                title,
                                message,
                                action.title,
                                "Cancel",
                                {
                                    action.responseAction.handle()
                                },
                                null
                            )
                        } else {
                            SabianUtilities.DisplayMessage(
                                context,
                                "$title : $message"
                            )
                        }

                        // A failure re-enables submit and keeps the dialog open, so the user can
                        // correct the input and retry.
                        afterUpdate(false)
                    }
                }
                else -> {}
            }
        }
        outletViewModel.getData().observe(activity, outletObserver!!)
    }

    protected open fun unInitViewModels(){
        unInitUsageViewModel()
        unInitOutletViewModel()
    }

    /**
     * The null check makes removal safe to repeat, since onStop may run more than once over the
     * dialog's life.
     */
    protected open fun unInitUsageViewModel(){
        if( usageObserver != null) {
            usageDataViewModel.getData().removeObserver(usageObserver!!)
            usageObserver = null
        }
    }
    protected open fun unInitOutletViewModel(){
        if( outletObserver != null) {
            outletViewModel.getData().removeObserver(outletObserver!!)
            outletObserver = null
        }
    }

    /**
     * Any earlier list modal is dismissed and dropped first, so only one photo list is ever shown.
     * Selecting an item looks up its action by title in photoOptions.
     */
    private fun showPhotoOptions() {
        if(photoOptionsModal != null){
            if(photoOptionsModal!!.isShowing){
                photoOptionsModal!!.dismiss()
            }
            photoOptionsModal = null
        }
        photoOptionsModal = SabianListModal(activity).setEnableSearch(false).setTitle("Select Option")
        photoOptions.keys.forEachIndexed  { i, key ->
            photoOptionsModal?.addListItem(SabianListModal.ListItem(key))
        }
        photoOptionsModal?.setOnListItemSelectedListener{ item, i ->
            photoOptions[item.title]?.invoke()
        }
        photoOptionsModal?.show()
    }


    /**
     * Both lists are rebuilt from scratch on every response. A null outletTypes or outletPositions
     * leaves the matching spinner empty.
     */
    protected open fun initUsageData(data: OnlineSyncData) {
        if(!hasInitialized){
            return
        }

        outletCategories = ArrayList()
        if(data.outletTypes != null){
            outletCategories.addAll( data.outletTypes!!.toList() )
        }

        roles = ArrayList()
        if(data.outletPositions != null){
            roles.addAll( data.outletPositions!!.toList() )
        }

        initOutletTypeOptions()
        initRolesOptions()
    }

    protected open fun initOutletTypeOptions(){
        if(!hasInitialized){
            return
        }

        var outletType =  this.outlet.outletType
        // The spinner items are mapped in list order, so a spinner position indexes directly into
        // outletCategories.
        val optionsData = outletCategories.map{
            SpinnerItem(it.getID(), it.getName())
        }
        // For example, if the outlet's type equals the third category, the index is 2. If the type
        // is null or not found by equals, no selection is applied.
        var selectedIndex =  if(outletType == null) null else outletCategories.indexOf(outletType).let{
            if(it == -1){
                null
            }else{
                it
            }
        }

        categoriesSpinnerAdapter = SpinnerItemsAdapter(activity, R.layout.view_holder_spinner_item, optionsData)
        val sp  = findViewById<Spinner>(R.id.spn_ModalEditOutletType);
        sp.adapter = categoriesSpinnerAdapter;
        sp.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                selectedCategory = outletCategories[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        if(selectedIndex != null){
            // Posting delays setSelection until the spinner has processed its new adapter. The
            // listener then records the matching category.
            sp.post {
                sp.setSelection(selectedIndex)
            }
        }
    }

    protected open fun initRolesOptions(){
        if(!hasInitialized){
            return
        }

        var role =  outlet.role
        val optionsData = roles.map{
            SpinnerItem(it.getID(), it.getName())
        }
        // This matches the role the same way as the category: by equals, with null or a missing
        // role giving no preselection.
        var selectedIndex =  if(role == null) null else roles.indexOf(role).let{
            if(it == -1){
                null
            }else{
                it
            }
        }

        rolesSpinnerAdapter = SpinnerItemsAdapter(activity, R.layout.view_holder_spinner_item, optionsData)
        val sp  = findViewById<Spinner>(R.id.spn_ModalEditOutletRole);
        sp.adapter = rolesSpinnerAdapter;
        sp.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {
                selectedRole = roles[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        if(selectedIndex != null){
            // The selection is deferred in the same way as for categories, so selectedRole comes
            // from the listener.
            sp.post {
                sp.setSelection(selectedIndex)
            }
        }
    }

    /**
     * If the URI cannot be turned into a bitmap, a message is shown and the outlet is left
     * untouched. The base64 encoding runs before any field is assigned, so a failure there also
     * leaves the outlet unchanged.
     */
    fun processPhoto(uri: Uri){
        var image = SabianUtilities.getUriToBitmap(context, uri)
        if (image == null) {
            SabianUtilities.DisplayMessage(
                context,
                "Could not obtain message. Please try again"
            )
            return
        }
        try{
            val photo = SabianUtilities.getImageToBase64(image, 10);
            // Both the encoded data and the URI are stored. initElements prefers imageUri, so the
            // new photo is what would show on reopening from this copy.
            outlet.encodedPhoto = photo
            outlet.imageUri = uri
            profileImage.run {
                setImage(uri,
                    null, circleImageTransform
                )
            }
        }catch( _: Exception){
            SabianUtilities.DisplayMessage(
                context,
                "Could not obtain message. Please try again"
            )
        }
    }

    /**
     * This does nothing when the outlet has no image. Otherwise it clears all three image sources,
     * keeps the old image in lastImage and sets the delete flag on the copy.
     */
    fun deletePhoto(){
        if(!outlet.hasImage() ){
            return
        }
        outlet.encodedPhoto = null
        outlet.lastImage = outlet.image
        outlet.setImage(null)
        outlet.imageUri = null
        outlet.setRequiresImageDelete(true)

        profileImage.run {
            setImageBitmap(null)
        }
    }

    private fun showOptionsLoader() {
        SabianUtilities.showLoadingDialog(context, "Loading customer information")
    }

    private fun hideOptionsLoader() {
        SabianUtilities.hideLoadingDialog()
    }

    /**
     * The submit button is disabled while the request is pending, which prevents a second update
     * from being sent.
     */
    protected open fun beforeUpdate() {
        SabianUtilities.showLoadingDialog(context, "Updating", "Please wait")
        submitButton.isEnabled  = false
        wasCreating = true
    }

    /**
     * Success calls onEditAction with the updated copy before dismissing. Failure only restores
     * the controls.
     */
    protected open fun afterUpdate(isSuccess: Boolean = false) {
        SabianUtilities.hideLoadingDialog()
        submitButton.isEnabled  = true
        wasCreating = false

        if(isSuccess){
            onEditAction(outlet)
            dismiss()
        }
    }

    protected open fun load() {
        usageDataViewModel.get(HashMap<String, String>())
    }

    /**
     * All five labels are copied, hidden ones included. Category and role are applied only when a
     * spinner has reported a selection.
     */
    protected open fun submit(){
        outlet.name = findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletName).getText()
        outlet.contacts = findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletMobileNumber).getText()
        outlet.alternateContacts = findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletAlternativeMobileNumber).getText()
        outlet.email = findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletEmailAddress).getText()
        outlet.contactPerson = findViewById<SabianFloatLabel>(R.id.sfl_ModalEditOutletMobileContactPerson).getText()

        if ( selectedCategory != null) {
           outlet.setCategory(selectedCategory!!)
        }
        if ( selectedRole != null) {
           outlet.role = selectedRole!!
        }

        // A validation failure shows the exception's message and sends no request.
        try {
            validate()
        } catch (e: Exception) {
            SabianUtilities.DisplayMessage(context, e.message)
            return
        }
        // The flag is raised before update so that the observer processes the states this request
        // produces.
        wasCreating = true
        update()
    }

    /**
     * A name is required. An email is optional, but a non-empty one must pass the email validator;
     * a failure is thrown as a SabianException and caught by submit.
     */
    protected open fun validate() {
        if (SabianUtilities.IsStringEmpty(outlet.name)) {
            throw SabianException("Please provide customer name")
        }
        if (!SabianUtilities.IsStringEmpty(outlet.email)) {
            if (!SabianUtilities.getEmailValidator().validate(outlet.email)) {
                throw SabianException("Please provide a valid email address")
            }
        }
    }

    protected open fun getUsageData(){
        // An empty parameter map is sent, so the request carries no filters.
        usageDataViewModel.get(HashMap<String, String>())
    }

    protected open fun update(){
        outletViewModel.update(outlet, HashMap<String, String>(),activity.defaultResponseActions)
    }

    override fun onStart() {
        super.onStart()

        // The observers are attached before the request, so the LOADING and result states are
        // delivered to them.
        initViewModels()
        getUsageData()
    }

    override fun onStop() {
        // The observers are removed before the superclass stops, which keeps a late response from
        // reaching a closing dialog.
        unInitViewModels()
        super.onStop()
    }
    override fun show() {
        // The attributes are copied before super.show, then resized to full screen and applied to
        // the window afterwards.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        super.show()
        // Clearing these flags lets the dialog take focus and bring up the soft keyboard for its
        // text fields.
        window!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        window!!.setAttributes(lp)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val popupAnimation =
            AnimationUtils.loadAnimation(context, R.anim.modal_popup_show)
        // vgBody is assigned in initElements, which the first super.show triggers through
        // onCreate, so the animation must start after it.
        vgBody.startAnimation(popupAnimation)
    }
}
