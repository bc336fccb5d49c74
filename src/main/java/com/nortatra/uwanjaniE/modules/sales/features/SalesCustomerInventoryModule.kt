/*
 * Adds a customer-inventory step to the new-customer flow by subscribing an observer to the
 * customer-load action. init stores the context and builds a map from each observable to its
 * observers, initializing and subscribing each one. deInit walks the same map to deinitialize and
 * unsubscribe them. On a view-load action the observer adds a form that edits the first inventory
 * issuable to customers. On a new-customer action it attaches that edited inventory to the
 * customer, so the view action must come first for anything to be attached.
 */
package com.nortatra.uwanjaniE.modules.sales.features

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFloatLabel
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.controls.extensions.setTextChangeListener
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjani.utilities.BitmapScaler
import com.nortatra.uwanjaniE.broadcasters.EActionCustomerLoad
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesNewCustomerActivity
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.inventory.ProductInventory
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCategory
import java.io.IOException
import java.util.Observable

class SalesCustomerInventoryModule : SabianModule() {
    private lateinit var context: Context
    /**
     * Null until initObservers runs, so deInit before init finds no observers to remove through
     * the safe call.
     */
    private var observersList : LinkedHashMap<SabianObserverable, Array<SabianObserver>>?                = null


    /*
    |--------------------------------------------------------------------------
    | Methods for initializing the module
    |--------------------------------------------------------------------------
    |
    | These methods initialize the module
    |
    */


    override fun init(context: Context) {
        this.context = context

        initObservers()
        SabianUtilities.WriteLog("EA Sales Customer Inventory Feature Has Been initialized")
    }

    override fun deInit(context: Context) {
        // The context is refreshed before deInitObservers because each observer's deInit receives
        // it.
        this.context = context

        deInitObservers()
        SabianUtilities.WriteLog("EA The Sales Customer Inventory feature has been deinitialized")
    }



    /*
    |--------------------------------------------------------------------------
    | Methods for setting up the observers
    |--------------------------------------------------------------------------
    |
    | These methods set up the observers
    |
    */

    private fun initObservers() {
        observersList                                                                                       = LinkedHashMap()
        // A single observable with a single observer is registered here.
        observersList!!.put(EActionHelpers.getActionCustomerLoad(), arrayOf(SalesNewCustomerObserver()))


        // Init Observers
        observersList?.forEach {
            val key     = it.key
            val observers

            = it.value

            observers.forEach {
                // Each observer is initialized with the context before it is subscribed, so it is
                // ready before any notification reaches it.
                it.init(context)
                key.addObserver(it)
            }
        }

        SabianUtilities.WriteLog("The sales customer inventory feature has been initialized")
    }

    private fun deInitObservers() {
        observersList?.forEach {
            val key     = it.key
            val observers

            = it.value

            observers.forEach {
                // The map itself is kept, so the same observers are still listed after they are
                // removed.
                it.deInit(context)
                key.deleteObserver(it)
            }
        }
    }



    /*
    |--------------------------------------------------------------------------
    | Method for getting the module ID
    |--------------------------------------------------------------------------
    |
    | These methods get the module ID
    |
    */

    override fun getID(): String {
        // A fixed ID string for this module.
        return "SalesCustomerInventoryModule"
    }



    /*
    |--------------------------------------------------------------------------
    | The Observers
    |--------------------------------------------------------------------------
    |
    | These are the observers
    |
    */

    companion object {
        /**
         * Holds payload, customer and current inventory across notifications, so the inventory
         * chosen during view loading is still there when the new-customer action arrives.
         */
        class SalesNewCustomerObserver : SabianObserver() {
            private var payload: EActionCustomerLoad.Payload?   = null
            private var customer: Customer?                     = null
            /**
             * Set by initView and read by submit; the form listeners write into whichever object
             * it points to when they fire.
             */
            var currentInventory: ProductInventory?             = null

            override fun update(o: Observable?, arg: Any?) {
                // The cast is unchecked, so any other argument, including null, throws here.
                payload = arg as EActionCustomerLoad.Payload
                customer = payload?.customer

                // Actions other than these two are ignored, though payload and customer have
                // already been replaced.
                when (payload?.action) {
                    // Show the inventory fields
                    EActionCustomerLoad.ACTION_LOAD_VIEW -> {
                        initView()
                    }
                    // Attach the inventory to the customer
                    EActionCustomerLoad.ACTION_NEW_CUSTOMER -> {
                        submit()
                    }
                    else -> {}
                }
            }

            private fun initView() {
                val activity = payload?.activity
                // Returns quietly unless the payload's activity is a SalesNewCustomerActivity; the
                // smart cast then allows takePicture and addExtraItem below.
                if (!(activity is SalesNewCustomerActivity)) {
                    return
                }

                // We have an instance of SalesNewCustomerActivity
                // First Init Sales Helper
                val salesHelper = SalesHelper
                // SalesHelper is initialized with the activity before its inventories are read.
                salesHelper.init(payload?.activity!!)
                var inventories: List<ProductInventory> = salesHelper.inventories
                if (inventories.isEmpty()) {
                    SabianUtilities.WriteLog("No inventory")
                    return
                }

                // The two empty checks log different messages: no inventory at all, or none that
                // can be issued to a customer.
                inventories = inventories.filter {
                    it.canBeIssuedToCustomer
                }
                if (inventories.isEmpty()) {
                    SabianUtilities.WriteLog("No issuable inventory")
                    return
                }

                // Currently only display first one
                val inventory   = inventories[0]
                currentInventory = inventory
                val outlets     = inventory?.categories

                val inflater    = LayoutInflater.from(payload?.activity)
                // Inflated without a parent and attached to the activity only at the end through
                // addExtraItem.
                val view        = inflater.inflate(R.layout.ent_layout_new_customer_inventory_item, null)
                val resources   = activity.getResources()
                val womensDrawable = VectorDrawableCompat.create(resources!!, R.drawable.vc_add_a_photo_24dp, null)

                // Inflate camera button
                val imgAdd = view.findViewById(R.id.img_AssignInventoryImageButton) as ImageView
                imgAdd.setImageDrawable(womensDrawable)
                imgAdd.setColorFilter(ContextCompat.getColor(activity, R.color.outlet_photo_add_color))

                // Set inventory title
                val etNoOfItems = view?.findViewById(R.id.sfl_AssignInventoryNumberOfItems) as SabianFloatLabel
                etNoOfItems.setLabel("Number of ${currentInventory?.name}")

                // Set type of inventory title
                val tvInventoryType = view.findViewById(R.id.sct_AssignInventoryTypeOfItem) as SabianCondensedText
                tvInventoryType.setText("Type of ${currentInventory?.name}")


                // Build the category spinner items
                val spinnerItems = ArrayList<SpinnerItem>()
                outlets?.forEach {
                    // Each category becomes a spinner item keyed by its ID converted with toInt,
                    // and it carries the category object so that a selection can return it.
                    spinnerItems.add(SpinnerItem(it.ID.toInt(), it.name, it))
                }

                // Inflate spinner
                val adapter     = SpinnerItemsAdapter(payload?.activity!!, R.layout.view_holder_spinner_item, spinnerItems)
                val spinner     = view.findViewById(R.id.spn_AssignInventoryTypeOfItem) as Spinner
                spinner.setAdapter(adapter)
                spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>, view: View,
                        position: Int, id: Long
                    ) {
                        // Set the category of inventory
                        currentInventory?.category = spinnerItems[position].value as ProductInventoryCategory
                    }
                })

                // Save number of items
                var editText = view.findViewById(R.id.sfl_AssignInventoryNumberOfItems) as SabianFloatLabel
                // Runs on each text change; text that is not an integer stores 0, for example "12"
                // gives 12 while "" or "1a" give 0.
                editText.getEditText().setTextChangeListener {
                    val int     = it.toIntOrNull()
                    currentInventory?.currentStock = int ?: 0
                }

                // Save Serial Number
                editText = view.findViewById(R.id.sfl_AssignInventorySerialNumber) as SabianFloatLabel
                // The serial number is stored as typed, on every change.
                editText.getEditText().setTextChangeListener {
                    currentInventory?.serialNumber = it
                }

                // Capture an inventory photo
                view.findViewById<RelativeLayout>(R.id.ll_AssignInventoryCaptureImage).setOnClickListener {
                    // The callback scales the taken file with BitmapScaler, shows the result, and
                    // stores it on the inventory as a Base64 string. An IOException shows its
                    // message and leaves the stored photo unchanged.
                    activity.takePicture(66) imageTaken@{ _, file ->
                        var outputImage: Bitmap
                        try {
                            val scaler      = BitmapScaler(file, 240)
                            outputImage     = scaler.scaled

                            // Display the image
                            val outlet = view.findViewById(R.id.img_AssignInventoryImage) as ImageView
                            outlet.setImageBitmap(outputImage)

                            currentInventory?.photo = SabianUtilities.getImageToBase64(outputImage, 10)

                            // Display message
                            SabianUtilities.DisplayMessage(activity, "Photo has been taken", SabianToast.MessageType.SUCCESS)

                        } catch (e: IOException) {
                            e.printStackTrace()
                            SabianUtilities.DisplayMessage(activity, e.message)
                        }
                    }
                }

                // Change the title
                val tvImageTitle = view.findViewById(R.id.txt_AssignInventoryImageTitle) as TextView
                // The name falls back to an empty string here, giving "Take  Photo" when it is
                // null.
                val title        = currentInventory?.name ?: ""
                tvImageTitle.text = "Take ${title} Photo \n (Optional)"

                // Set serial number title
                val sflSerialNumber = view.findViewById(R.id.sfl_AssignInventorySerialNumber) as SabianFloatLabel
                sflSerialNumber.setHint("${currentInventory?.name} Serial Number")

                // The finished form is attached to the new-customer screen, and its listeners stay
                // bound to currentInventory.
                activity.addExtraItem(view)
            }

            private fun submit() {
                SabianUtilities.WriteLog("Attaching customer inventory")

                // Existing inventories are cleared first, so the customer ends up with just the
                // current inventory, or none if no view was loaded.
                customer?.clearInventories()
                val inventory = currentInventory
                if (inventory != null) {
                    customer?.addInventory(inventory)
                }
            }


            override fun getID(): String {
                // The ID is the class's toString, for example "class " followed by the class name,
                // so every instance of this observer shares it.
                return this.javaClass.toString()
            }
        }
    }
}
