/*
 * Shows the stock a warehouse is to receive, lets the user filter it through the menu search,
 * confirm the items in a modal with a signature and remarks, and then post them. Data from the
 * view model drives the screen. Loading the warehouse triggers a fetch, and the fetched data is
 * handed back to the view model. The list is filled from the content stream. The proceed button
 * starts confirmation, which opens the modal, and the modal's confirm action posts. The shared
 * wasCreating flag tells the error branch whether a failure came from loading or from submitting.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.operations.SabianAppMenu
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.warehouse.adapters.WarehouseStockListAdapter
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.WarehouseStockViewModel
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.WareHouse

class WarehouseReceiveStockActivity: WarehouseActivity() {
    private val stockViewModel by    sabianViewModels {
        WarehouseStockViewModel(application)
    }

    /**
     * Set from the confirm modal just before submit and passed to post.
     */
    var signature:Bitmap?=null
    var remarks:String?=null
    private var confirmModal: StoreConfirmStockModal<ProductStock>? =null

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.ent_warehouse_activity_receive)
        // Observers are attached before init(intent.extras) so that the states it produces are
        // handled here.
        initViewModel()
        initMenu()
        initElements()

        stockViewModel.init(intent.extras)
    }

    /**
     * Every warehouse load refetches the stock list.
     */
    override fun onWarehouseLoad(wareHouse: WareHouse?) {
        super.onWarehouseLoad(wareHouse)
       load()
    }
    //region viewmodel
    private var wasCreating:Boolean=false
    private fun initViewModel(){
        stockViewModel.data.observe(this,{
            val data = it.response
            when(it.status){
                StateData.DataStatus.LOADING->{
                    hideError()
                    SabianUtilities.showLoadingDialog(this,"Loading stock","Please wait")
                }
                StateData.DataStatus.SUCCESS->{
                    SabianUtilities.hideLoadingDialog()
                    // Hands the response's data back to the view model's init.
                    stockViewModel.init(data!!.data!!)
                }
                StateData.DataStatus.CREATING->{
                    wasCreating=true
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this,"Sending Data","Please wait")
                }
                StateData.DataStatus.CREATED->{
                    wasCreating=false
                    SabianUtilities.hideLoadingDialog()
                    afterSuccess()
                    SabianUtilities.DisplayMessage(this,"Items have been confirmed", SabianToast.MessageType.SUCCESS)
                    // With no modal open the screen stays; otherwise it closes with RESULT_OK so
                    // the caller can react to the received stock.
                    if(confirmModal!=null){
                        if (confirmModal!!.isShowing) {
                            confirmModal!!.dismiss()
                        }
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
                StateData.DataStatus.ERROR->{
                    val title=data!!.title
                    val message=data.message
                    SabianUtilities.hideLoadingDialog()
                    // A failed fetch shows the error panel with a retry that calls load, while a
                    // failed post shows a toast such as "Error : Timeout" and re-enables the modal
                    // for another try.
                    if(!wasCreating){
                        showError(title,message,{ load() },true)
                    }
                    else {
                        SabianUtilities.DisplayMessage(this,"$title : $message")
                        afterFailSubmit()
                    }
                    wasCreating=false
                }
                else->{}
            }
        })

        // The first emission creates the adapter and attaches it to the list, and later emissions
        // reuse it and redraw the whole list.
        stockViewModel.content.observe(this,{ data->
            if(stockAdapter!=null) {
                stockAdapter!!.setContents(data)
                stockAdapter!!.notifyDataSetChanged()
            }
            else {
                stockAdapter= WarehouseStockListAdapter(data)
                findViewById<RecyclerView>(R.id.rcl_WarehouseReceiveItems).apply {
                    adapter=stockAdapter
                }

            }
            // An empty result still gets an adapter, then the error panel offers a reload.
            if(data.isEmpty()){
                showError("0 items","No items found in stock",{ load() },true)
            }
        })

        // Search results replace the adapter contents without touching the content stream; if no
        // adapter exists yet they are ignored. An empty result shows the panel with no retry
        // action.
        stockViewModel.search.observe(this,{
            if(it.status==StateData.DataStatus.SUCCESS){
                val content=it.response!!.data!! as ArrayList<ProductStock>
                stockAdapter?.setContents(content)
                stockAdapter?.notifyDataSetChanged()
                if(content.isEmpty()){
                    showError("0 items","No items found in stock",null,true)
                }
                else hideError()
            }
        })

        stockViewModel.confirmedItems.observe(this,{
            // Each emission builds a new modal and replaces the earlier reference, so later enable
            // and disable calls act on the newest one.
            confirmModal= StoreConfirmStockModal(this,it)
            confirmModal!!.setOnConfirmAction { mod ->
                signature=mod.signature
                remarks=mod.remarks
                submit()
            }
            confirmModal!!.show()
        })

        stockViewModel.validate.observe(this,{
            val data=it.response
            // A failed validation ends the submit state and re-enables the modal, as a failed post
            // does.
            if(it.status== StateData.DataStatus.ERROR){
                wasCreating=false
                afterFailSubmit()
                SabianUtilities.DisplayMessage(this,"${data!!.title} ${data.message}")
            }
        })

        registerDefaultObservers(stockViewModel)
    }
    //endregion

    //region view elements
    private var stockAdapter: WarehouseStockListAdapter?=null
    private fun initElements(){
        mainContainer= findViewById<LinearLayout>(R.id.ll_WarehouseReceiveContainer)

        findViewById<RecyclerView>(R.id.rcl_WarehouseReceiveItems).apply {
            layoutManager= SabianFlexibleScrollLayoutManager(this@WarehouseReceiveStockActivity,1,false).setCanScrollVertically(true)

            addItemDecoration(
                SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin))
                    .setApplyTopAndBottom(true)
            )
            setHasFixedSize(false)
        }


        findViewById<SabianButtonFloat>(R.id.sbl_WarehouseReceiveItemsProceed).apply {
            setImageVector(R.drawable.vc_check_24dp,R.color.uwanjani_white_color)
            // The items to confirm come back through confirmedItems, which opens the modal.
            setOnClickListener {
                stockViewModel.confirm(true)
            }
        }

    }
    //endregion

    //region search
    private fun search(text:String){
        stockViewModel.search(text)
    }
    //endregion

    override fun initMenu() {

        appMenu.apply {
            setAllowSearch(true)
            // Search is configured before super.initMenu(). A null query is searched as an empty
            // string.
            setOnSearchListener(object : SabianAppMenu.OnSearchListener {
                override fun onSearchOpen() {}
                override fun onSearch(text: String?) {
                    search(text ?: "")
                }

                override fun onSearchClose() {}
            })
        }

        super.initMenu()
    }

    override fun getMenuTitle(wareHouse: WareHouse?): String {
        // For a warehouse named "Central" this gives "Receive Items : (Central)". A null warehouse
        // or name gives the plain title.
        return if(wareHouse!=null && wareHouse.name!=null) "Receive Items : (${wareHouse.name!!})"
        else "Receive Items"
    }

    internal fun load(){
        stockViewModel.get()
    }

    private fun afterFailSubmit(){
        if(confirmModal!=null){
            confirmModal!!.setEnabled(true)
        }
    }

    /**
     * The modal is re-enabled even on success, though CREATED then dismisses it.
     */
    private fun afterSuccess(){
        if(confirmModal!=null){
            confirmModal!!.setEnabled(true)
        }
    }

    private fun beforeSubmit(){
        if(confirmModal!=null){
            confirmModal!!.setEnabled(false)
        }
    }

    internal fun submit(){
        // The flag is set before posting so that any ERROR during the post is reported as a submit
        // failure, not as a load failure.
        wasCreating=true
        beforeSubmit()
        stockViewModel.post(remarks,signature)
    }

}
