/*
 * Backs a create-or-edit customer form: it loads the category lists, the device position and its
 * geocoded description, takes a photo, validates the form and sends the customer to the
 * repository. A single `_customer` is the shared state, and field setters, geocoding callbacks and
 * the map result all write into it. `init` creates the geocoder, and `initSalesParameters` fills
 * the lists and selections that `onSalesParametersLoad` then posts, so those must run in that
 * order. `submit` validates first, and only on success does `startSubmit` encode the photo and
 * create or update.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.customers

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.maps.SelectMapActivity
import com.nortatra.uwanjani.models.utilities.LocationUpdateModel
import com.nortatra.uwanjani.operations.managers.CategoryTypeManager
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRole
import com.nortatra.uwanjani.utilities.BitmapScaler
import com.nortatra.uwanjani.utilities.location.GeoDescriptionTask
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjaniE.broadcasters.EActionCustomerLoad
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesCustomerRepository
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerPosition
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerType
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * The repository can be injected, and a null manager argument makes the matching lazy field build
 * a default one. Warehouse members are delegated to `salesWarehouseViewModelImpl`.
 */
class SalesNewCustomerViewModel (
    app: Application,
    private val repository: SalesCustomerRepository = SalesCustomerRepository(app),
    salesWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesCurrentWarehouseViewModelImpl(),
    customerManager: CustomerManager? = null,
    categoryManager: CategoryTypeManager? = null
): SalesViewModel(app),
    ISalesWarehouseViewModel by salesWarehouseViewModelImpl,
    GeoDescriptionTask.OnGeoDescriptionListener {
    /**
     * Empty until `initSalesParameters` loads the customers filtered by the current route and
     * warehouse.
     */
    var _allCustomers:List<Customer> = listOf()
    /**
     * Must be assigned by `init(customer)`, `setCustomer` or `initSalesParameters` before the
     * image or coordinate setters run, since they write into it.
     */
    lateinit var _customer: Customer
    /**
     * Lazy, so `getUser()` is only called on first use, not during construction.
     */
    val _customerManager by lazy {
        customerManager?:CustomerManager(app,this.getUser())
    }
    val _categoryManager by lazy {
        categoryManager?:CategoryTypeManager(app)
    }

    private lateinit var _geoTask:GeoDescriptionTask
    /**
     * Copies the coordinates into the customer only while the location is editable, with a missing
     * key becoming 0.0. In edit mode the customer keeps its stored position, but the field still
     * changes.
     */
    private var _currentCoordinates:Map<String,Double>? = null
        set(value){
            if(_canEditLocation && value!=null){
                _customer.latitude      = value["latitude"]?:0.0
                _customer.longitude     = value["longitude"]?:0.0
            }
            field=value
        }
    private var _canEditLocation:Boolean = true
    private var _locationChangeSubscription: Disposable?=null

    /**
     * Both read 0.0 when no coordinates have been obtained.
     */
    private val _latitude:Double
        get() = _currentCoordinates?.get("latitude")?:0.0
    private val _longitude:Double
        get() = _currentCoordinates?.get("longitude")?:0.0

    private var _customerTypeCategories = ArrayList<CustomerTypeCategory>()
    private var _customerTypes= ArrayList<CustomerType>()
    private var _customerRoles= ArrayList<SabianRole>()

    /**
     * While false, `initLocationSubscription` returns early and the subscriber ignores events.
     */
    private var _listenToLocationEvents:Boolean = false;
    private var _imageUri: Uri?=null
        set(value){
            _customer.imageUri = value
            field=value
        }
    /**
     * Mirrors the bitmap into the customer and posts it to `checkImage` for display.
     */
    private var _imageBitmap: Bitmap?=null
        set(value){
            _customer.imageBitmap = value
            checkImage.postValue(value)
            field=value
        }
    /**
     * Editing locks the location so an existing customer's coordinates and name are not replaced
     * by the device position or geocoding.
     */
    private var _isEdit = false
        set(value) {
            _canEditLocation        = !value
            field=value
        }

    /**
     * Each pair holds a position in the matching list and the item found there.
     */
    private var _selectedCustomerType:Pair<Int,CustomerType>?=null
    private var _selectedCustomerTypeCategory:Pair<Int,CustomerTypeCategory>?=null
    private var _selectedCustomerRole:Pair<Int,SabianRole>?=null

    var         locationDescription     = StateLiveData<LocationUpdateModel>()
    var         customerTypeCategories  = ViewModelData<List<CustomerTypeCategory>>()
    var         customerTypes           = ViewModelData<List<CustomerType>>()
    var         customerRoles           = ViewModelData<List<SabianRole>>()
    var         showMap                 = ViewModelData<LocationUpdateModel>()
    var         validate                = StateLiveData<Customer>()
    var         checkImage              = ViewModelData<Bitmap>()
    var         customer                = ViewModelData<Customer>()
    val         selectedCustomerType    = ViewModelData<Pair<Int,CustomerType>>()
    val         selectedCustomerTypeCategory= ViewModelData<Pair<Int,CustomerTypeCategory>>()
    val         selectedCustomerRole= ViewModelData<Pair<Int,SabianRole>>()

    val data:StateLiveData<Customer> get()=repository.data

    /**
     * Edit entry point. The customer is set before `init` so that `initSalesParameters` keeps it
     * instead of creating a blank one.
     */
    fun init(customer: Customer){
        _customer=customer
        _isEdit=true
        init()
    }

    /**
     * Replaces the working customer without changing edit mode.
     */
    fun setCustomer(customer: Customer){
        _customer=customer
        this.customer.postValue(customer)
    }

    override fun init() {
        super.init()
        // The geocoder exists only after this, and `onSalesParametersLoad` calls it.
        _geoTask=GeoDescriptionTask(currentApplication,this)
    }

    override fun initSalesParameters() {
        super.initSalesParameters()

        initWarehouse(bundle,this)

        if(!_isEdit) {
            _customer = Customer()
        }

        _customer.user=_currentSalesUser
        // Writes the customer field directly, so the `_imageUri` setter does not run.
        _customer.imageUri=null
        _currentRoute?.let { _customer.RouteID=it.RouteID }
        // Goes through the setter, so a new customer takes the device coordinates here.
        _currentCoordinates=NortatraLocationHelper.getCurrentCoordinates(currentApplication)
        _customerTypes      = _categoryManager.getCategories("customerCategory", CustomerType::class.java).toArrayList()
        _customerTypeCategories = _categoryManager.getCategories("customerTypeCategory", CustomerTypeCategory::class.java).toArrayList()

        // The placeholder is inserted at index 0, which shifts every loaded position by one. For
        // example, the second loaded position ends up at index 2.
        _customerRoles = ArrayList<SabianRole>()
        _customerRoles.addAll(_categoryManager.getCategories("customerPosition", CustomerPosition::class.java))
        _customerRoles.add(0,SabianRole.NO_ROLE.setName("Select Position"))

        // Must follow the list loading above, because it looks items up in those lists.
        if(_isEdit) initEditParameters()

        // Route and warehouse filters are passed only when present, otherwise null.
        _allCustomers = _customerManager.getAll(true,true, _currentRoute?.let { arrayOf(it.ID) }, _currentWarehouse?.let { arrayOf(it.ID) }, false)
        SabianUtilities.WriteLog("Found ${_allCustomers.size} preloaded customers")
    }

    /**
     * Matches by `indexOf`, which uses `equals`. A value that is not found leaves its selection
     * null.
     */
    private fun initEditParameters(){
        _customer.role?.let { role ->
            val index = _customerRoles.indexOf(role)
            if(index>-1) _selectedCustomerRole = Pair(index,_customerRoles[index])
        }
        _customer.outletType?.let { type ->
            val index = _customerTypes.indexOf(type)
            if(index>-1) _selectedCustomerType = Pair(index,_customerTypes[index])
        }
        _customer.typeCategory?.let { type ->
            val index = _customerTypeCategories.indexOf(type)
            if(index>-1) _selectedCustomerTypeCategory = Pair(index,_customerTypeCategories[index])
        }
    }

    /**
     * May post null for any selection that did not match.
     */
    private fun afterInitEditParameters(){
        selectedCustomerRole.postValue(_selectedCustomerRole)
        selectedCustomerType.postValue(_selectedCustomerType)
        selectedCustomerTypeCategory.postValue(_selectedCustomerTypeCategory)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitWarehouse(this)

        customerTypes.postValue(_customerTypes)
        customerTypeCategories.postValue(_customerTypeCategories)
        customerRoles.postValue(_customerRoles)

        // Only a new customer starts geocoding its current position.
        if(_canEditLocation) {
            initLocationSubscription()
            _geoTask.get(_latitude, _longitude)
        }
        if(_isEdit){
            customer.postValue(_customer)
            afterInitEditParameters()
        }
    }

    fun showMap(){
        showMap.postValue(LocationUpdateModel(_customer.latitude,_customer.longitude))
    }

    /**
     * With `notify` false, only the customer's name changes and nothing is posted.
     */
    fun setLocationName(text:String?,addresses:List<Address>?=null,notify:Boolean=true){
        _customer.locationName = text;
        if(notify) this.locationDescription.postSuccess(
            StateData.Response(
                LocationUpdateModel(_latitude, _longitude, _customer.locationName,addresses)
            )
        )
    }

    /**
     * The bitmap is set before the URI, and each setter writes into the customer.
     */
    private fun setImage(uri: Uri?,imgBitmap:Bitmap?){
        this._imageBitmap=imgBitmap
        _imageUri=uri
    }
    /**
     * A null file, or any exception while scaling, is passed to `error` with a message, and the
     * current image is left untouched.
     */
    fun setImage(uri: Uri?,file:File?){
        try {
            if(file==null){return error("Could not obtain photo. Please try again")}
            this.setImage(uri,BitmapScaler(file,240).getScaled())
        } catch (e: IOException) {
            e.printStackTrace()
            error(e.message?:"Unknown Error")
        }catch (e:Exception){
            e.printStackTrace()
            error(e.message?:"Unknown Error")
        }
    }

    /**
     * Validation runs on the IO dispatcher, and the UI coroutine joins it before reading `error`.
     * Only a `SabianException` is captured there. A captured error posts an error state with its
     * title and message, defaulting to "Error". Otherwise the validated customer is posted and
     * submission starts.
     */
    fun submit() {
        validate.postLoading()

        var error: SabianException? = null

        val job     = viewModelScope.launch(ioDispatcher) {
            try{ validate() }
            catch(ex: SabianException){ error=ex }
        }

        viewModelScope.launch(uiDispatcher)  {
            job.join()

            if( error!=null ){
                return@launch validate.postError(StateData.Response(
                    error?.title?:"Error", error?.message?:"Error", error!!))
            }

            validate.postSuccess(StateData.Response(_customer))

            startSubmit()
        }
    }

    /**
     * Rules: the name is required, and an email is checked only if one was given. Two non-empty
     * contacts must differ: identical numbers fail, while a single empty one passes. Once these
     * pass, a new-customer load action carrying this view model and the customer is triggered.
     */
    private fun validate() {
        if(SabianUtilities.IsStringEmpty(_customer.name)){
            throw SabianException("Please fill in customer name")
        }

        if(
            !SabianUtilities.IsStringEmpty(_customer.email) &&
            !SabianUtilities.getEmailValidator().validate(_customer.email)
        ){
            throw SabianException("Please provide a valid email address")
        }


        if(
            !SabianUtilities.IsStringEmpty(_customer.contacts) &&
            !SabianUtilities.IsStringEmpty(_customer.alternateContacts) &&
            _customer.contacts==_customer.alternateContacts
        ){
            throw SabianException("Mobile Phone Number and Alternate Mobile Phone Number cannot be similar. Please provide different contacts")
        }

        EActionHelpers.init()
        EActionHelpers.getActionCustomerLoad()
            .trigger(
                EActionCustomerLoad.buildPayload()
                    .setViewModel(this)
                    .setCanProceed(true)
                    .setCustomer(_customer)
                    .setAction(EActionCustomerLoad.ACTION_NEW_CUSTOMER)
            )

    }

    /**
     * Posts an updating or creating state, then sends the customer. Without a bitmap,
     * `encodedPhoto` is cleared and the send happens at once on the calling thread. With a bitmap,
     * encoding runs on IO first and the send follows on the default dispatcher after the join.
     */
    internal fun startSubmit(){
        val function: () -> Unit = {
            (if (_isEdit) updateCustomer(_customer, true) else createCustomer(_customer))
        }

        if(_isEdit) data.postUpdating() else data.postCreating()

        if(_customer.imageBitmap==null){
            _customer.encodedPhoto=null
            return function()
        }

        val photoDecodeJob = viewModelScope.launch(ioDispatcher){
            try {
                SabianUtilities.WriteLog("Starting image encode...")

                val bitmap=_customer.imageBitmap
                // The quality is 10 when offline and 100 otherwise.
                val compressionQuality=if(isOffline()) 10 else 100

                _customer.encodedPhoto = SabianUtilities.getImageToBase64(bitmap,compressionQuality)

                SabianUtilities.WriteLog("Image encoded successfully")
            }catch (ex:Exception){
                ex.printStackTrace()
                SabianUtilities.WriteLog("Image could not be encoded FNE ${ex.message}")
            }
        }

        viewModelScope.launch(defaultDispatcher) {
            photoDecodeJob.join()
            function()
        }
    }

    /**
     * Create Customer
     */
    private fun createCustomer(customer:Customer, params: MutableMap<String, String>? = null, actions: HashMap<String, IResponseAction>? = null){
        repository.post(customer,params,actions)
    }

    /**
     * Update Customer
     */
    fun updateCustomer(customer: Customer, params: MutableMap<String, String>? = null, actions: HashMap<String, IResponseAction>? = null){
        repository.update(customer,params,actions)
    }

    fun updateCustomer(params: MutableMap<String, String>? = null, actions: HashMap<String, IResponseAction>? = null){
        repository.update(_customer,params,actions)
    }

    fun updateCustomer(customer: Customer, isLight:Boolean = true) {
        repository.update(customer,isLight)
    }

    /**
     * Any earlier subscription is disposed before subscribing again, so each change is handled
     * only once.
     */
    private fun initLocationSubscription() {
        if(
            !_canEditLocation
            ||
            !_listenToLocationEvents

        ) return

        if (_locationChangeSubscription != null) {
            clearLocationSubscription()
        }

        _locationChangeSubscription = NortatraLocationHelper.getOnChange().subscribe { coordinates ->
            if (!_listenToLocationEvents) return@subscribe
            // Goes through the setter, then geocodes the new position.
            _currentCoordinates = coordinates
            _geoTask.get(coordinates["latitude"]!!, coordinates["longitude"]!!)
        }
    }

    private fun clearLocationSubscription() {
        _locationChangeSubscription?.dispose()
        _locationChangeSubscription = null
    }

    /**
     * Disposes the location subscription along with the base class's subscriptions.
     */
    override fun clearEventSubscriptions() {
        super.clearEventSubscriptions()
        clearLocationSubscription()
    }

    override fun onDecoding() {
        locationDescription.postLoading()
    }

    /**
     * Ignored while the location is locked. A non-null empty list posts the empty state, while
     * null or a non-empty list builds a description that falls back to the current location name.
     */
    override fun onDecoded(addresses: List<Address>?) {
        if (_canEditLocation) {
            if(addresses!=null && addresses.isEmpty()){
                locationDescription.postEmpty()
            }else {
                setLocationName(
                    GeoDescriptionTask.getQualifiedDescription(addresses, _customer.locationName?:""), addresses, true
                )
            }
        }
    }

    override fun onDecodeFailed(e: Exception) {
        locationDescription.postError(StateData.Response(e))
    }

    /**
     * Acts only on `RESULT_OK` and an editable location. Any extra that is missing falls back to
     * the customer's current name or coordinates.
     */
    override fun initResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.initResult(requestCode, resultCode, data)

        if(resultCode!= Activity.RESULT_OK) return

        when(requestCode){
            // Location picked on the map
            SelectMapActivity.INTENT_MAP_RESULT_CODE -> {
                if(!_canEditLocation) return

                setLocationName(
                    data!!.getStringExtra("location")?:_customer.locationName
                )
                _customer.longitude = data.getDoubleExtra(
                    "longitude",_customer.longitude)
                _customer.latitude = data.getDoubleExtra(
                    "latitude",_customer.latitude)

                SabianUtilities.WriteLog("Location details have been obtained successfully")
            }
        }
    }

}
