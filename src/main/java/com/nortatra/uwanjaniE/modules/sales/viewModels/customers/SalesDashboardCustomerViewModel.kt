package com.nortatra.uwanjaniE.modules.sales.viewModels.customers

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toIndexes
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardAction
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesAttendanceViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesViewModelImpl
import kotlinx.coroutines.launch

/**
 * Attendance and customer calls are delegated to salesAttendanceViewModelImpl, which is built by
 * default on the same salesViewModelImpl passed to SalesViewModel, so both share one sales state.
 */
open class SalesDashboardCustomerViewModel(
    app: Application,
    salesViewModelImpl:ISalesViewModel = SalesViewModelImpl(),
    private val salesAttendanceViewModelImpl: SalesAttendanceViewModelImpl =
        SalesAttendanceViewModelImpl(
            app,
            salesViewModelImpl
        )
): SalesViewModel(app,salesViewModelImpl),
    ISalesAttendanceViewModel by salesAttendanceViewModelImpl,
    ISalesCustomerViewModel by salesAttendanceViewModelImpl{



    //region Properties

    private val _items = mutableMapOf<String, DashboardAction>()//Should be ordered but LinkedHashMap for easier access
    private val _content = ArrayList<DashboardAction>()
    /**
     * Posted with the same _content list instance, so later in-place changes show up in it.
     */
    var content = ViewModelData<ArrayList<DashboardAction>>()//Combination of ordered items and values from _items


    var selectedItem = ViewModelData<Pair<String,DashboardAction>>()//Each DashBoardItem will have this (to ensure that user selection can be catered for)

    /**
     * Pair of the item's index in _content and its updated action, so the view can rebind a single
     * row.
     */
    var updatedItem = ViewModelData<Pair<Int,DashboardAction>>()

    companion object{
        public const val ITEM_CHECK_IN_ID = "checkin"
        public const val ITEM_CHECK_OUT_ID = "checkout"
    }
    //endregion

    //region Initialization

    /**
     * To be called on [initSalesParameters]
     */
    private fun initDashboardItems(){
        //Clear previous items
        _items.clear()
        _content.clear()

        //Prepare dashboard items
        loadDashboardItems()

        callLoadObservers(ActionViewModelLoad.VIEWMODEL_LOAD_DATA)
        //Update content
        _content.addAll(_items.values.toList())

        //Sort content
        if(_content.size > 1) {
            // sortBy is stable, so items with equal position keep their registration order from
            // the insertion-ordered map.
            _content.sortBy { it.position }
        }

    }


    /**
     * Called by [initDashboardItems] to be used by derived classes. This will prepare the ordered list of "actions" for this viewModel to be displayed in the view
     */
    protected open fun loadDashboardItems(){
        //Register a CheckIn item
        registerDashboardItem(
            10,
            DashboardAction(
                ITEM_CHECK_IN_ID,
                "Check In",
                R.drawable.vc_check_in_24dp
            ).setIsSuccess( //Set illustration
                isSuccess = _currentCustomer?.lastAttendanceWasCheckIn() ?: false
            )
                .setOnClickAction({//Respective action
                    proceedToCheckIn()
                }, applyToDisabled = true)
        )


        registerDashboardItem(
            40,
            DashboardAction(
                ITEM_CHECK_OUT_ID,
                "Check Out",
                R.drawable.vc_check_in_24dp)
                .setIsSuccess(//Set illustration
                isSuccess = _currentCustomer?.lastAttendanceWasCheckOut() ?: false
            )
                .setOnClickAction({//Respective action
                    proceedToCheckOut()
                }, applyToDisabled = true)
        )

    }

    //endregion

    //region Overrides

    override fun initSalesParameters() {
        // Items are built after attendance init because loadDashboardItems reads _currentCustomer
        // for the success flags.
        super.initSalesParameters()
        //Initialize customer attendance parameters
        initAttendance(bundle, this)
        //Initialize dashboard items
        initDashboardItems()
    }

    /**
     * Content is posted only after attendance setup completes, so bound ViewHolders see the final
     * item states.
     */
    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()

        //Initialize customer attendance parameters
        afterInitAttendance(this)

        //Update content to update any internal observers on the respective ViewHolders (in case they are already bound)
        content.postValue(_content)
        //Update location
        locationUpdate.start()


    }


    //endregion

    //region Items

    fun registerDashboardItem(ID:String,action:DashboardAction){
        action.ID = ID
        // Registering an existing ID replaces the earlier action.
        _items[ID] = action
    }

    fun registerDashboardItem(action:DashboardAction){
        // Keys the item by the action's own ID.
        registerDashboardItem(action.ID,action)
    }

    /**
     * Position sets display order, e.g. check-in at 10 sorts before check-out at 40.
     */
    fun registerDashboardItem(position:Int,action:DashboardAction){
        action.position = position
        registerDashboardItem(action.ID,action)
    }


    fun registerDashboardItem(ID: String,position:Int,action:DashboardAction){
        action.position = position
        registerDashboardItem(ID,action)
    }

    fun selectDashboardItem(ID: String){
        val action = _items[ID]
        if(action == null) {
            return
        }

        // Unknown IDs are ignored and nothing is posted.
        selectedItem.postValue(Pair(ID,action))
    }

    //endregion

    //region Dashboard Item Success Update


    override fun finalize(attendance: SabianAttendance) {
        salesAttendanceViewModelImpl.finalize(attendance)
        //Update dashboard items
        if(attendance.isCheckIn || attendance.isCheckOut){
            // A check-in or check-out attendance refreshes the dashboard items here, after the
            // delegate has finalized it.
            updateItemsAfterAttendance(attendance)
        }

    }


    //endregion

    //region Location Updates


    override fun onLocationChanged(latitude: Double, longitude: Double) {
        super.onLocationChanged(latitude, longitude)
        onAttendanceLocationChange(latitude, longitude)
    }

    //endregion

    //region Life Cycle

    override fun onCleared() {

        // Attendance resources are released before the base class clears its own.
        onAttendanceDestroy()

        super.onCleared()
    }

    //endregion

    //region attendance update


    private fun updateItemsAfterAttendance(attendance:SabianAttendance,itemsAreEnabled:Boolean = true){
        //Keep a temporary list of updates whenever they are carried out
        val tempUpdates = arrayListOf<Pair<Int,DashboardAction>>()

        //1. Update the dashboard items in the background thread
        val checklistUpdateJob = viewModelScope.launch(ioDispatcher) {
            //1.1 Go through the dashboard items and mark the attendance the user just posted as successful
            val successUpdate = DashboardAction().setIsEnabled(false).setIsSuccess(true)
            // Every other item is reset to not-success, with enabled set by itemsAreEnabled.
            val enableUpdate = DashboardAction().setIsEnabled(itemsAreEnabled).setIsSuccess(false)
            //This is the attendance item the user just submitted
            val successItemID = if(attendance.isCheckOut) ITEM_CHECK_OUT_ID else ITEM_CHECK_IN_ID
            // Matching uses DashboardAction equality against an action built from the ID alone, so
            // every item equal to it gets the success state.
            val successItem = DashboardAction(successItemID)

            //Get the respective indexes
            val successIndexes = _content.filter {
                it == successItem }.toIndexes()

            //Define all the items we have to reset (ones which are NOT this attendance item)
            val disableIndexes = _content.filter { it != successItem }.toIndexes()

            // copyFrom mutates the instances already held in _content, so content reflects the
            // change at once; tempUpdates only tells the view which rows to rebind.
            for (i in successIndexes){
                //Update content value and append to temporary updates to later  communicate changes to the view
                _content[i].copyFrom(successUpdate)
                tempUpdates.add(Pair(i,_content[i]))
            }

            for (i in disableIndexes){
                //Update content value and append to temporary updates to later communicate changes to the view
                _content[i].copyFrom(enableUpdate)
                tempUpdates.add(Pair(i,_content[i]))
            }

        }


        //2. Update UI after checklist update
        viewModelScope.launch(uiDispatcher) {
            //2.1 Wait for checklist to be updated
            checklistUpdateJob.join()
            //2.2 Loop through temporary updates and update the view
            for(i in tempUpdates){
                // Runs after join, so tempUpdates is complete before any update is posted.
                updatedItem.postValue(i)
            }

        }

    }


    //endregion

    //region Content Updates

    /**
     * Called to fully update the details of an [DashboardAction] in [_content]
     * @param newAction -> The respective update
     *
     */
    fun updateDashboardItemAsync(ID:String,newAction: DashboardAction){

        //Prepare variables to be used to propagate data
        var isUpdated = false
        // Read only when isUpdated is true, which is set only after this is assigned.
        lateinit var updatedData: Pair<Int, DashboardAction>

        //1st run Content Updates on IO Thread
        val job = viewModelScope.launch (ioDispatcher){
            //Prepare updated content
            val data = updateDashboardItem(ID,newAction)
            if(data != null){
                updatedData = data
                isUpdated = true
            }
        }

        //2nd On Success update live data
        viewModelScope.launch(uiDispatcher) {
            //wait for update to finish
            job.join()
            //Update the content as well as indexes. Content will be used by the adapter
            if(isUpdated) {
                updatedItem.postValue(updatedData)
            }

        }
    }

    /**
     * Called to fully update the details of an [DashboardAction] in [_content]
     * @param newAction -> The respective update
     *
     */
    private fun updateDashboardItem(ID:String,newAction: DashboardAction): Pair<Int, DashboardAction>? {
        // The target ID is written onto newAction so indexOf can match the existing item by
        // equality.
        newAction.ID = ID
        // Find index
        val i = _content.indexOf(newAction)
        // Check if item actually exists
        if(i <= -1){
            //Item not found, log it
            SabianUtilities.WriteLog("No id for action $ID id is $i")
            // A missing item posts nothing, since updateDashboardItemAsync only posts when data is
            // non-null.
            return null
        }
        // Update item
        _content[i].copyFrom(newAction)
        return Pair(i,_content[i])
    }



    //endregion


}
