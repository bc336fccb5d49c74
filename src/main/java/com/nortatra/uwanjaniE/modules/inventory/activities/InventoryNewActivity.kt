/*
 * Builds the form for entering a new inventory record: each editor, spinner, date picker and the
 * photo picker writes straight into one shared catalog object as the user changes it, so that
 * object always holds the latest input. Category selection rebuilds the type spinner from the
 * chosen category's types. The submit button runs validate(), which checks only name and cost, and
 * then hands off to a fresh SubmitHandler. That handler serializes the catalog with the user and
 * company IDs into form parameters and posts them when the network is on. It finishes the activity
 * only when the server answers with a JSON true.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities

import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.edittext.DecimalDigitsInputFilter
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.BitmapScaler
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCategory
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStockStatus
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryType
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.File
import java.io.IOException
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.LocalDate

class InventoryNewActivity : InventoryActivity() {
    /**
     * Assigned in onCreate before initElements runs, because every listener set up there writes
     * into it and SubmitHandler serializes it as it stands at submit time.
     */
    lateinit var catalog: ProductInventoryCatalog

    companion object {
        /**
         * Passed to takePicture as the request code when the image is tapped.
         */
        const val PHOTO_TAKE_INTENT: Int = 0x2F3A
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        catalog = ProductInventoryCatalog()
        // Must run before initElements, which reads InventoryHelper.categories, conditions and
        // statuses to fill the spinners.
        InventoryHelper.init(this.applicationContext)
        this.setContentView(R.layout.ent_inventory_activity_new_inventory)
        this.initMenu()
        this.initElements()
    }

    /**
     * Wires every input to a catalog field; nothing is read back from the views at submit time, so
     * a field with no listener here never reaches the server.
     */
    private fun initElements() {
        val drawable = VectorDrawableCompat.create(this.resources, R.drawable.vc_add_a_photo_24dp, null)
        val button = this.findViewById<ImageView>(R.id.img_EntNewInventoryImageButton)
        button.setImageDrawable(drawable)
        button.setColorFilter(
                ContextCompat.getColor(
                        this,
                        R.color.uwanjani_theme_color
                )
        )

        val imageView = this.findViewById<ImageView>(R.id.img_EntNewInventoryImage)
        imageView.setOnClickListener {
            // The callback receives the saved photo file; the scaled bitmap is both shown in the
            // view and encoded into catalog.photo, so the photo travels inside the catalog JSON
            // rather than as a separate upload.
            this@InventoryNewActivity.takePicture(PHOTO_TAKE_INTENT) { _: Uri, photoFile: File ->
                try {
                    val scaledBitmap = BitmapScaler(photoFile, 240).scaled
                    imageView.setImageBitmap(scaledBitmap)

                    this.catalog.photo = SabianUtilities.getImageToBase64(
                            scaledBitmap,
                            50
                    )
                    SabianUtilities.DisplayMessage(
                            this@InventoryNewActivity,
                            "Image has been set",
                            SabianToast.MessageType.SUCCESS
                    )

                } catch (ex: IOException) {
                    // Only IOException is caught, so catalog.photo keeps its previous value when
                    // reading or scaling the file fails.
                    ex.printStackTrace()
                    SabianUtilities.DisplayMessage(
                            this@InventoryNewActivity,
                            ex.message
                    )
                }
            }
        }

        val sbt_Remarks = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryRemarks)
        this.activateEditor(sbt_Remarks) { text: String, button: SabianButtonText ->
            this.catalog.remarks = text
        }

        val sbt_Code = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryCode)
        this.activateEditor(sbt_Code) { text: String, button: SabianButtonText ->
            this.catalog.code = text
        }

        val sbt_Name = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryName)
        this.activateEditor(sbt_Name) { text: String, button: SabianButtonText ->
            this.catalog.name = text
        }

        // The filter is set on the inner edit text before the editor is activated, so it limits
        // what can be typed into the cost field.
        this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryCost).editText.filters =
                arrayOf<InputFilter>(DecimalDigitsInputFilter(7, 2))
        val sbt_Cost = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryCost)
        this.activateEditor(sbt_Cost) { text: String, button: SabianButtonText ->
            val cost = text.toDoubleOrNull()
            if (cost != null)
                this.catalog.cost = SabianUtilities.roundOf(cost, 2, true)
            else
                this.catalog.cost = SabianUtilities.roundOf(-1.0, 2, true)
        }

        val sbt_CurrentStock = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryCurrentStock)
        this.activateEditor(sbt_CurrentStock) { text: String, button: SabianButtonText ->
            val stock = text.toIntOrNull()
            // Non-integer text stores -1; validate() does not check stock, so -1 can be submitted.
            if (stock != null)
                this.catalog.currentStock = stock
            else
                this.catalog.currentStock = -1
        }

        val sbt_SerialNumber = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventorySerialNumber)
        this.activateEditor(sbt_SerialNumber) { text: String, button: SabianButtonText ->
            this.catalog.serialNumber = text
        }

        // Fills the type selector with the types of the currently selected category
        val activateType = {
            val spn_Type = this.findViewById<Spinner>(R.id.spn_EntNewInventoryType)
            this.activateSelector(
                    spn_Type,
                    ArrayList<Any>(this.catalog.category.types.toList()),
                    { item: SpinnerItem, itemPosition: Int ->
                        this.catalog.type = item.value as ProductInventoryType
                    },
                    { entity: Any ->
                        entity as ProductInventoryType
                        // The SpinnerItem keeps the type object itself as its value, so the
                        // selection handler can cast it back without a lookup.
                        SpinnerItem(entity.ID.toInt(), entity.name, entity)
                    }
            )
        }
        // Runs once against the catalog's initial category, and again from the category handler
        // each time the user picks a category, so the type list always matches the current
        // catalog.category.
        activateType()

        val spn_Category = this.findViewById<Spinner>(R.id.spn_EntNewInventoryCategory)
        this.activateSelector(
                spn_Category,
                ArrayList<Any>(InventoryHelper.categories),
                { item: SpinnerItem, itemPosition: Int ->
                    this.catalog.category = item.value as ProductInventoryCategory
                    // Replaces the type spinner's items and listener with the new category's
                    // types; when the spinner reports its initial selection, catalog.type is set
                    // from the new list.
                    activateType()
                },
                { entity: Any ->
                    entity as ProductInventoryCategory
                    SpinnerItem(entity.ID.toInt(), entity.name, entity)
                }
        )

        val spn_Condition = this.findViewById<Spinner>(R.id.spn_EntNewInventoryCondition)
        this.activateSelector(
                spn_Condition,
                ArrayList<Any>(InventoryHelper.conditions),
                { item: SpinnerItem, itemPosition: Int ->
                    this.catalog.condition = (item.value as ProductInventoryCondition).name
                },
                { entity: Any ->
                    entity as ProductInventoryCondition
                    SpinnerItem(entity.ID.toInt(), entity.name, entity)
                }
        )

        val spn_Status = this.findViewById<Spinner>(R.id.spn_EntNewInventoryStatus)
        this.activateSelector(
                spn_Status,
                ArrayList<Any>(InventoryHelper.statuses),
                { item: SpinnerItem, itemPosition: Int ->
                    this.catalog.stockStatus = (item.value as ProductInventoryStockStatus).name
                },
                { entity: Any ->
                    entity as ProductInventoryStockStatus
                    SpinnerItem(entity.ID.toInt(), entity.name, entity)
                }
        )

        val spn_IsInsured = this.findViewById<Spinner>(R.id.spn_EntNewInventoryIsInsured)
        this.activateSelector(
                spn_IsInsured,
                arrayListOf("Yes", "No") as ArrayList<Any>,
                { item: SpinnerItem, itemPosition: Int ->
                    this.catalog.isInsured = (item.value as String) == "Yes"
                },
                { entity: Any ->
                    entity as String
                    // Plain strings have no ID, so the string's hash code serves as the item ID.
                    SpinnerItem(entity.hashCode(), entity, entity)
                }
        )

        val spn_CanBeIssuedToCustomer = this.findViewById<Spinner>(R.id.spn_EntNewInventoryCanBeIssuedToCustomer)
        this.activateSelector(
                spn_CanBeIssuedToCustomer,
                arrayListOf("Yes", "No") as ArrayList<Any>,
                { item: SpinnerItem, itemPosition: Int ->
                    this.catalog.canBeIssuedToCustomer = (item.value as String) == "Yes"
                },
                { entity: Any ->
                    entity as String
                    SpinnerItem(entity.hashCode(), entity, entity)
                }
        )

        // Created once per initElements, so every reopening of the insurance picker starts at the
        // last date chosen, or at today before any choice.
        val calendar = Calendar.getInstance()
        calendar.time = LocalDate.now().toDate()

        val sbt_InsuranceExpiryDate = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryInsuranceExpiryDate)
        sbt_InsuranceExpiryDate.setOnClickListener {
            val datePickerDialog = DatePickerDialog()
            datePickerDialog.initialize(
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        calendar.set(Calendar.YEAR, year)
                        // The picker's month is zero-based like Calendar.MONTH, so it is stored
                        // unchanged; picking the third month sets MONTH to 2.
                        calendar.set(Calendar.MONTH, monthOfYear)
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        // Joda's LocalDate.toString gives the ISO yyyy-MM-dd form, which is what
                        // the catalog stores and the button displays.
                        this.catalog.insuranceExpiryDate = LocalDate.fromDateFields(calendar.time).toString()
                        sbt_InsuranceExpiryDate.setText(this.catalog.insuranceExpiryDate.toString())
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            )
            val accentColor = sbt_InsuranceExpiryDate.resources.getColor(R.color.uwanjani_theme_color)
            datePickerDialog.setAccentColor(accentColor)
            // The tag is the current time, so each show uses a different fragment tag.
            datePickerDialog.show(supportFragmentManager, DateTime.now().toString())
        }

        // Unlike the insurance picker, one dialog instance is reused and re-initialized on each
        // click with the last chosen next-service date.
        val nextServiceDatePickerDialog = DatePickerDialog()
        val nextServiceCalendar = Calendar.getInstance()
        val sbt_NextServiceDate = this.findViewById<SabianButtonText>(R.id.sbt_EntNewInventoryInsuranceNextServiceDate)
        sbt_NextServiceDate.setOnClickListener {
            nextServiceDatePickerDialog.initialize(
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        nextServiceCalendar.set(Calendar.YEAR, year)
                        nextServiceCalendar.set(Calendar.MONTH, monthOfYear)
                        nextServiceCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        // Same conversion as the insurance date: the calendar's date is stored in
                        // yyyy-MM-dd form.
                        this.catalog.nextServiceDate = LocalDate.fromDateFields(nextServiceCalendar.time).toString()
                        sbt_NextServiceDate.setText(this.catalog.nextServiceDate.toString())
                    },
                    nextServiceCalendar.get(Calendar.YEAR),
                    nextServiceCalendar.get(Calendar.MONTH),
                    nextServiceCalendar.get(Calendar.DAY_OF_MONTH)
            )
            val accentColor = sbt_NextServiceDate.resources.getColor(R.color.uwanjani_theme_color)
            nextServiceDatePickerDialog.setAccentColor(accentColor)
            nextServiceDatePickerDialog.show(supportFragmentManager, DateTime.now().toString())
        }


        val btn_Submit = this.findViewById<BootstrapButton>(R.id.btn_EntNewInventorySubmit)
        btn_Submit.setOnClickListener {
            this.submit()
        }
    }

    /**
     * Turns each raw item into a SpinnerItem in the same order, so a spinner position indexes
     * straight into selectorValues; the selection callback gets the converted item, whose value is
     * the original entity.
     */
    private fun activateSelector(selector: Spinner, items: ArrayList<Any>, onItemSelected: ((item: SpinnerItem, itemPosition: Int) -> Unit), validate: ((entity: Any) -> SpinnerItem)) {
        val selectorValues = arrayListOf<SpinnerItem>()
        selectorValues.filter { it == null }
        items.forEach {
            selectorValues.add(validate.invoke(it))
        }
        val spinnerItemsAdapter = SpinnerItemsAdapter(this, selectorValues)

        // The listener is attached before the adapter, so the selection the spinner reports once
        // it has items goes through this handler.
        selector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = selectorValues[position]
                onItemSelected.invoke(item, position)
            }

            // Left empty, so the catalog keeps whatever value was selected last.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        selector.adapter = spinnerItemsAdapter
    }

    /**
     * Passes the editor along with the new text so handlers can reach the view; the handlers here
     * only write the text into the catalog.
     */
    private fun activateEditor(editor: SabianButtonText, onTextChanged: (text: String, button: SabianButtonText) -> Unit) {
        editor.setOnTextChangeListener { text ->
            onTextChanged.invoke(text, editor)
        }
    }


    /**
     * Returns false on the first failing check and shows its message; an empty name is checked
     * before cost, so only one message appears at a time.
     */
    private fun validate(): Boolean {
        if (SabianUtilities.IsStringEmpty(this.catalog.name)) {
            SabianUtilities.DisplayMessage(this, "Please provide name")
            return false
        }
        // A cost that was never parsed from the cost editor keeps the catalog's default; text that
        // fails to parse becomes -1.0 and fails here.
        if (this.catalog.cost < 0) {
            SabianUtilities.DisplayMessage(this, "Please provide valid cost")
            return false
        }
        return true
    }

    private fun submit() {
        if (this.validate()) {
            // A new handler per submit starts with empty params, which prepareParams then fills.
            SubmitHandler().load()
        }
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    override fun initMenu() {
        super.initMenu()
        val actionBar = this.supportActionBar
        // The title is "New " followed by the capitalized global term for "Inventory".
        actionBar?.setTitle(String.format("New %s", EnterpriseHelper.getGlobalTermFor("Inventory").capitalize()))
    }

    inner class SubmitHandler {
        /**
         * Form fields for the POST; prepareParams overwrites the same four keys on each call, so a
         * retry from the error modal sends the catalog as it stands then.
         */
        private val params: HashMap<String, String> = HashMap()

        fun load() {
            if (!SabianUtilities.IsNetworkOn(this@InventoryNewActivity)) {
                // Offline submission only shows a message; the catalog is not stored, and the
                // activity stays open with its input intact.
                this.loadOffline()
            }
            else {
                this.loadOnline()
            }
        }

        private fun prepareParams() {
            // With no current user, both IDs are sent as empty strings rather than omitted.
            this.params["UserID"] = (this@InventoryNewActivity.currentUser?.UserID ?: "").toString()
            this.params["CompanyID"] = (this@InventoryNewActivity.currentUser?.companyID ?: "").toString()
            this.params["DeviceTime"] = DateTime.now().toString()

            val standardGson = SabianUtilities.GetStandardGson()
            // The whole catalog, including the base64 photo and the date strings, is sent as one
            // JSON string under the "catalog" key.
            this.params["catalog"] = standardGson.toJson(this@InventoryNewActivity.catalog)
        }

        /**
         * The Retry button runs onRetry; the cancel action is null, so cancelling only closes the
         * modal.
         */
        fun showError(title: String, body: String, onRetry: () -> Unit) {
            SabianUtilities.DisplayModal(
                    this@InventoryNewActivity,
                    title,
                    body,
                    "Retry",
                    "Cancel",
                    { onRetry.invoke() },
                    null
            )
        }

        private fun loadOnline() {
            this.prepareParams()
            val sabianOnlineHandler = SabianOnlineHandler(
                    this@InventoryNewActivity,
                    "https://apps.example/uwanjani/api/v1/enterprise/inventory?action=add",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                            // Hidden again in both onSuccessLoad and onErrorLoad, so the loading
                            // dialog never outlives the request.
                            SabianUtilities.showLoadingDialog(this@InventoryNewActivity, "Submitting", "Please wait")
                        }

                        override fun onSuccessLoad(response: String?) {
                            SabianUtilities.hideLoadingDialog()
                            try {
                                // The body must be a JSON boolean; a body that is not valid JSON
                                // makes Gson throw, which lands in the catch below just like an
                                // explicit false.
                                val responseModel = SabianUtilities.GetStandardGson().fromJson(
                                        response,
                                        Boolean::class.java
                                )
                                if (responseModel == true) {
                                    SabianUtilities.DisplayMessage(
                                            this@InventoryNewActivity,
                                            "Submitted Successfully",
                                            SabianToast.MessageType.SUCCESS
                                    )
                                    // Closing the screen is the only success path; the entered
                                    // data is not kept after this.
                                    this@InventoryNewActivity.finish()
                                }
                                else {
                                    // A false or null result is turned into an exception so every
                                    // failure ends up in the one catch block with its retry modal.
                                    throw SabianException(String.format("Error %s", response))
                                }
                            } catch (ex: Exception) {
                                // Retry calls load() again, which rechecks the network before
                                // posting, so a retry made while offline shows the offline message
                                // instead.
                                this@SubmitHandler.showError(
                                        "Error",
                                        "Error occurred while submitting the data. Please try again",
                                        { this@SubmitHandler.load() }
                                )
                                SabianUtilities.WriteLog("Error occurred while submitting ${ex.message}")
                                ex.printStackTrace()
                            }
                        }

                        // Unlike a failed parse, a request error only shows the title and response
                        // text with no retry option; the user must tap submit again.
                        override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                            SabianUtilities.hideLoadingDialog()
                            SabianUtilities.DisplayMessage(
                                    this@InventoryNewActivity,
                                    String.format("%s : %s", title, errorResponse)
                            )
                            SabianUtilities.WriteLog(errorResponse.toString())
                        }

                    }
            ).setParams(this.params)
            sabianOnlineHandler.post()
        }

        private fun loadOffline() {
            SabianUtilities.DisplayMessage(this@InventoryNewActivity, "You are offline")
        }
    }
}
