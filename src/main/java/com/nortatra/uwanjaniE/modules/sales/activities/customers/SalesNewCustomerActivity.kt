/*
 * Collects a new customer's details on one screen and hands them to a view model that validates,
 * submits and reports back through observed live data. onCreate registers observers first, then
 * finds views and attaches listeners, then sets the menu, and only then calls viewModel.init with
 * the intent extras, so whatever the view model publishes during init reaches observers that
 * already exist. Spinner selections, captured images and the typed location name are written into
 * the view model's customer object as they happen, while the text fields are copied into it only
 * when the submit button is pressed. A successful submit returns the saved customer to the caller
 * as JSON and closes the screen.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.customers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.maps.SelectMapActivity
import com.nortatra.uwanjani.operations.NortatraPermissions
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianOutletCategory
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianRole
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.broadcasters.EActionCustomerLoad
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerType
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory
import com.nortatra.uwanjaniE.modules.sales.viewModels.customers.SalesNewCustomerViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

import kotlinx.android.synthetic.main.ent_activity_sales_new_customer.*

class SalesNewCustomerActivity : SalesActivity() {

    companion object {
        /**
         * Extra key under which afterSuccessSubmit stores the customer JSON in the result intent,
         * not a numeric code.
         */
        const val ASSIGN_OUTLET_RESULT_CODE = "newOutlet"

        /**
         * Request code handed to the inherited takePicture call.
         */
        const val TAKE_PICTURE_RESULT_CODE = 101
        const val ASSIGN_OUTLET_REQUEST_CODE = 102
    }


    // Created lazily by sabianViewModels from the application; the customer being built and all
    // loaded option lists live in this view model.
    val viewModel: SalesNewCustomerViewModel by sabianViewModels {
        SalesNewCustomerViewModel(application)
    }

    private lateinit var modulesContainer: ViewGroup
    // Set to true at the end of initElements even when initActionElements threw, and read by the
    // two location setters before they touch views.
    private var hasInitialized: Boolean = false

    // Latest location name and loader title, kept even when they arrive before the views are
    // ready.
    private var locationName = ""
    private var locationLoaderTitle = ""

    // Returns the same Customer instance that the spinners and submitOutlet mutate, so a caller
    // sees the in-progress edits rather than a snapshot.
    fun getCustomer(): Customer {
        return viewModel._customer
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_new_customer)

        // Observers must exist before viewModel.init runs at the end of onCreate, otherwise the
        // first emitted option lists and location states would have nothing to render them.
        initViewModel()
        initElements()

        initMenu()

        viewModel.init(intent.extras)
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    override fun initMenu() {
        super.initMenu()
        supportActionBar!!.title = "New Customer"
    }

    // Any exception from initActionElements is logged and swallowed so the screen still opens,
    // though listeners attached after the failing step are then missing.
    private fun initElements() {
        modulesContainer = ll_NewSalesCustomerExtraContainer

        try {
            initActionElements()
        } catch (E: Exception) {
            SabianUtilities.WriteLog("Ooops ${E.message}")
            E.printStackTrace()
        }
        hasInitialized = true
    }

    // When the base class delivers the current sales person, a load-view action carrying this
    // activity and the live customer is broadcast; addExtraItem is the public entry through which
    // views can be appended to the extra container.
    override fun onCurrentSalesPersonLoad(user: SalesPerson?) {
        super.onCurrentSalesPersonLoad(user)

        // init is called each time, right before the customer-load broadcaster is fetched and
        // triggered.
        EActionHelpers.init()
        EActionHelpers.getActionCustomerLoad().trigger(
            EActionCustomerLoad.buildPayload()
                .setActivity(this)
                .setCanProceed(true)
                .setCustomer(viewModel._customer)
                .setAction(EActionCustomerLoad.ACTION_LOAD_VIEW)
        )
    }

    private fun initViewModel() {
        viewModel.data.observe(this, Observer { initViewModelState(it) })
        // Validation errors pick their display from the throwable: a SabianException with a title
        // opens a modal titled with it, while any other throwable, or one without a title, shows a
        // toast such as "Error : <message>". Non-error statuses are ignored.
        viewModel.validate.observe(this, Observer {
            if (it.status == StateData.DataStatus.ERROR) {
                val throwable = it.response!!.throwable!!
                val message = throwable.message
                var (title, showToast) = when (throwable) {
                    is SabianException -> {
                        if (throwable.hasTitle()) {
                            Pair(throwable.title, false)
                        } else {
                            Pair("Error", true)
                        }
                    }
                    else -> {
                        Pair("Error", true)
                    }
                }
                if (showToast) {
                    SabianUtilities.DisplayMessage(this, "$title : $message")
                } else {
                    SabianUtilities.DisplayModal(this, title, message)
                }
            }
        })

        // ERROR and EMPTY reset the title and set the name to "Unknown"; LOADING only appends a
        // searching note to the title and keeps the previous name; SUCCESS restores the title and
        // shows the description, or an empty string when it is null.
        viewModel.locationDescription.observe(this, Observer {
            val noLocationTitle = getString(R.string.ent_sales_customer_location_title)
            val noLocationName = "Unknown"
            when (it.status) {
                StateData.DataStatus.ERROR, StateData.DataStatus.EMPTY -> {
                    setLocationLoaderTitle(noLocationTitle)
                    setLocationName(noLocationName)
                }
                StateData.DataStatus.LOADING -> {
                    // With a title string T this shows "T (Finding your location...)".
                    val message = "$noLocationTitle (Finding your location...)"
                    setLocationLoaderTitle(message)
                }
                StateData.DataStatus.SUCCESS -> {
                    setLocationLoaderTitle(noLocationTitle)
                    val name = it.response!!.data!!.description
                    setLocationName(name ?: "")
                }
                else -> {
                    print("Fuck you")
                }
            }
        })
        // Each option list arrives separately and rebuilds its own spinner with a fresh adapter
        // and listener every time it is emitted.
        viewModel.customerRoles.observe(this, Observer { initCustomerPositionOptions(it) })

        viewModel.customerTypeCategories.observe(this, Observer { initCustomerTypeCategoryOptions(it) })
        viewModel.customerTypes.observe(this, Observer { initCustomerTypeOptions(it) })
        viewModel.currentRoute.observe(this, Observer { initRegionOptions(it) })
        // The bitmap published after setImage is shown as-is in the preview image.
        viewModel.checkImage.observe(this, Observer { img_NewCustomerImage.setImageBitmap(it) })

        // Opens the map picker with the current coordinates and, when non-empty, the description;
        // the picked result comes back through onActivityResult to viewModel.initResult.
        viewModel.showMap.observe(this, Observer {
            val customerMapIntent = Intent(this, SelectMapActivity::class.java)
            customerMapIntent.putExtra("longitude", it.longitude)
            customerMapIntent.putExtra("latitude", it.latitude)
            if (!SabianUtilities.IsStringEmpty(it.description)) {
                customerMapIntent.putExtra("location", it.description)
            }
            startActivityForResult(customerMapIntent, SelectMapActivity.INTENT_MAP_RESULT_CODE)
        })
        registerDefaultObservers(viewModel)
    }

    // CREATING shows the loading dialog and disables submit; CREATED and ERROR both undo that, so
    // the button is never left disabled after a finished submit. Other statuses do nothing here.
    private fun initViewModelState(data: StateData<Customer>) {
        val response = data.response
        when (data.status) {
            StateData.DataStatus.CREATING -> beforeSubmit()
            StateData.DataStatus.CREATED -> afterSuccessSubmit(response!!)
            StateData.DataStatus.ERROR -> {
                afterFailSubmit(response!!)
                // The second !! is already guaranteed by the call above; this only logs the stack
                // trace and message.
                response!!.throwable?.printStackTrace()
                SabianUtilities.WriteLog("Submit Error ${response.throwable?.message}")

            }
            else -> {}
        }
    }

    private fun initActionElements() {
        val resources = getResources()
        // The drawable may be null, in which case the button simply gets no icon.
        val cameraIcon: VectorDrawableCompat? = VectorDrawableCompat.create(
            resources,
            R.drawable.vc_add_a_photo_24dp,
            null
        )


        img_NewCustomerImageButton.setImageDrawable(cameraIcon)
        img_NewCustomerImageButton.setColorFilter(
            ContextCompat.getColor(this, R.color.outlet_photo_add_color)
        )

        sct_EditGPSCoordinates.visibility = View.VISIBLE
        sct_EditGPSCoordinates.setOnClickListener(View.OnClickListener {
            viewModel.showMap()
        })
        // Manual edits to the location field go straight into the view model with notify set to
        // false.
        sbt_PickGPSCoordinates.setOnTextChangeListener { data ->
            viewModel.setLocationName(data, notify = false)
        }

        val imageDefaultPermissions = NortatraPermissions(this)
        // Without camera permission the click only requests it; onRequestPermissionsResult then
        // starts the capture when it is granted, so the user does not need to tap again.
        ll_NewCustomerCaptureImage.setOnClickListener(View.OnClickListener {
            if (!imageDefaultPermissions.checkPermissionForCamera()) {
                imageDefaultPermissions.requestPermissionForCamera()
                return@OnClickListener;
            }
            takePicture()

        })

        btn_NewCustomerButton.setOnClickListener(View.OnClickListener {
            submitOutlet()
        })
    }

    private fun beforeSubmit() {
        SabianUtilities.showLoadingDialog(this, "Sending. Please wait")
        btn_NewCustomerButton.setEnabled(false)
    }

    private fun afterSuccessSubmit(response: StateData.Response<Customer>) {
        // isOffline only changes the wording; the result and finish steps run the same in both
        // cases.
        val message = if (response.isOffline) {
            "Success. Customer has been added offline successfully"
        } else {
            "Success. Customer has been added successfully"
        }
        btn_NewCustomerButton.setEnabled(true)
        SabianUtilities.hideLoadingDialog()
        SabianUtilities.DisplayMessage(
            this,
            message,
            SabianToast.MessageType.SUCCESS
        )

        // The caller receives the submitted customer serialized with the standard Gson, under
        // ASSIGN_OUTLET_RESULT_CODE, alongside RESULT_OK.
        val intent = Intent()
        intent.putExtra(
            ASSIGN_OUTLET_RESULT_CODE,
            SabianUtilities.GetStandardGson().toJson(response.data!!)
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Re-enables submit and shows the response title and message; the screen stays open so the
    // user can correct and resend.
    private fun afterFailSubmit(response: StateData.Response<Customer>) {
        btn_NewCustomerButton.setEnabled(true)
        SabianUtilities.hideLoadingDialog()
        SabianUtilities.DisplayMessage(this, "${response.title} ${response.message}")
    }

    // Position 0 is a placeholder with id -1 and a null value, so spinner positions are one ahead
    // of the types list; the listener indexes typeList, not types, for that reason.
    private fun initCustomerTypeOptions(types: List<CustomerType>) {
        val typeList = mutableListOf<SpinnerItem>()
        typeList.add(
            SpinnerItem(
                -1,
                "Select Type",
                null
            )
        )
        for (type in types) {
            typeList.add(
                SpinnerItem(
                    type.id,
                    type.name,
                    type
                )
            )
        }

        val adapter = SpinnerItemsAdapter(this, R.layout.view_holder_spinner_item, typeList)

        spn_NewCustomerType.adapter = adapter
        spn_NewCustomerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val item = typeList[position]
                val innerValue = item.value
                // The placeholder's null value fails this check, so choosing it clears the
                // customer's category.
                if (innerValue !is CustomerType) {
                    viewModel._customer.setCategory(null)
                    return
                }

                val type = innerValue as SabianOutletCategory
                viewModel._customer.setCategory(type)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    private fun setLocationName(locationName: String) {
        if (hasInitialized) {
            sbt_PickGPSCoordinates.setText(locationName)
        }

        this.locationName = locationName
    }

    private fun setLocationLoaderTitle(locationLoaderTitle: String) {
        if (hasInitialized) {
            sct_CustomerLocationTitle.text = locationLoaderTitle
        }

        this.locationLoaderTitle = locationLoaderTitle

    }

    // Same placeholder layout as the type spinner: position 0 clears the type category, position n
    // selects outletCategories[n - 1].
    private fun initCustomerTypeCategoryOptions(outletCategories: List<CustomerTypeCategory>) {
        val categoryList = mutableListOf<SpinnerItem>()

        categoryList.add(
            SpinnerItem(
                -1,
                "Select Type Category",
                null
            )
        )
        for (category in outletCategories) {
            categoryList.add(
                SpinnerItem(
                    category.id,
                    category.name,
                    category
                )
            )
        }

        val adapter = SpinnerItemsAdapter(this, R.layout.view_holder_spinner_item, categoryList)

        spn_NewCustomerTypeCategory.adapter = adapter
        spn_NewCustomerTypeCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val item = categoryList[position]
                val noCategory = item.value !is CustomerTypeCategory
                if (noCategory) {
                    viewModel._customer.setTypeCategory(null)
                    return
                }

                val category = item.value as CustomerTypeCategory
                viewModel._customer.setTypeCategory(category)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        }
        // With no categories only the placeholder would exist, so the whole container is hidden.
        ll_NewCustomerTypeCategoryContainer.visibility = if (outletCategories.isEmpty()) View.GONE else View.VISIBLE
    }

    // Unlike the other spinners there is no placeholder, so spinner position n maps directly to
    // outletPositions[n] and a role is always chosen once the spinner reports a selection.
    private fun initCustomerPositionOptions(outletPositions: List<SabianRole>) {
        val positionList = mutableListOf<SpinnerItem>()

        for (position in outletPositions) {
            positionList.add(
                SpinnerItem(
                    position.id,
                    position.name,
                    position
                )
            )
        }

        val adapter = SpinnerItemsAdapter(this, R.layout.view_holder_spinner_item, positionList)

        spn_NewCustomerPosition.adapter = adapter
        spn_NewCustomerPosition.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val place = outletPositions[position]

                viewModel._customer.setRole(place)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    // The spinner holds at most the single current route; a null route leaves it empty and the
    // customer's route ID untouched.
    private fun initRegionOptions(currentRoute: SabianRegion?) {
        val region = mutableListOf<SabianRegion>()
        val positionList = mutableListOf<SpinnerItem>()

        // When creating a customer, use only the currently selected route
        currentRoute?.let { region.add(it) }

        for (place in region) {
            positionList.add(
                SpinnerItem(
                    place.ID.toInt(),
                    place.name,
                    place
                )
            )
        }

        val adapter = SpinnerItemsAdapter(this, R.layout.view_holder_spinner_item, positionList)

        spn_NewCustomerRegion.adapter = adapter
        spn_NewCustomerRegion.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val item = positionList[position]
                val place = item.value as SabianRegion

                viewModel._customer.setRouteID(place.ID)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    // The preview is cleared before capturing so an old image is not shown while the new one is
    // taken; the inherited takePicture hands back the path and file, which setImage turns into the
    // checkImage bitmap.
    private fun takePicture() {
        val newCustomerImage = img_NewCustomerImage
        newCustomerImage.setImageBitmap(null)

        takePicture(SalesNewCustomerActivity.TAKE_PICTURE_RESULT_CODE
        ) { filePath, capturedFile ->
            run {
                viewModel.setImage(filePath, capturedFile)
            }
        }
    }

    // Text fields are read only here, so typing alone never changes the customer; validation and
    // submit outcomes come back through the validate and data observers.
    private fun submitOutlet() {
        viewModel._customer.setName(sfl_CustomerName.text)
        viewModel._customer.setContactPerson(sfl_NewCustomerMobileContactPerson.text)
        viewModel._customer.setContacts(sfl_NewCustomerMobileNumber.text)
        viewModel._customer.setEmail(sfl_NewCustomerEmailAddress.text)
        viewModel._customer.setAlternateContacts(sfl_NewCustomerAlternativeMobileNumber.text)

        viewModel.submit()
    }

    fun addExtraItem(view: View) {
        modulesContainer.addView(view)
    }


    // Cancelled or failed results are dropped; for RESULT_OK the request code is forwarded so the
    // view model can tell a map pick from a captured picture.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        viewModel.initResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grant array is returned early so first() below cannot throw.
        if (grantResults.isEmpty()) {
            return;
        }

        // Only the first grant result is checked, which is enough because the camera request is
        // matched by its request code.
        val cameraAccepted = grantResults.first()
        if (requestCode == NortatraPermissions.CAMERA_PERMISSION_REQUEST && cameraAccepted == PackageManager.PERMISSION_GRANTED) {
            takePicture()
        }
    }

}
