/*
 * Shows a full-width dialog where an auditor records one SKU's audit: availability, display,
 * pricing, expiry date, quantity, before and after display photos, and competitor products. The
 * constructor builds competitor summaries from the product's category. onCreate inflates the
 * layout and wires each control so that every user change is written straight into the audit
 * object passed in. Submit hands that same audit to the registered OnAuditCompletedListener and
 * dismisses; Cancel only dismisses, and edits already written to the audit stay. Photos go through
 * the hosting SabianActivity's takePicture, using request codes drawn from the shared PIC_CODE
 * counter.
 */
package com.nortatra.uwanjani.modals.auditors

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.gc.materialdesign.views.ButtonFlat
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.extensions.setOnItemSelectedListener
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.modals.auditors.competitors.SkuCompetitorsListModal
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSummary
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.io.File
import java.io.IOException
import java.util.Calendar

@Deprecated( message = "See MerchanidserActivity")
class AuditSummaryItemModal(c: Context, internal val audit:SabianProductAuditSummary): Dialog(c) {
    private lateinit var vgBodyContainer:ViewGroup
    /**
     * The SKU and product are read from the audit once, at construction, and used by every control
     * below.
     */
    private val sku: SabianProductSku = audit.sku
    private val product: SabianProduct = audit.product
    /**
     * This cast throws ClassCastException when the dialog is built from any other kind of context.
     */
    private val activity = c as SabianActivity
    /**
     * Category may be null, and then the company competitor list stays empty.
     */
    private val category: SabianProductCategory? = product.category

    //List of all company's competitors
    private var companyCompetitors = ArrayList<SabianProductCompetitorSummary>()

    //Audit completion listener
    private var onAuditCompletedListener: OnAuditCompletedListener? = null

    /**
     * Each competitor of the category is wrapped in a summary tagged with the audited product and
     * SKU IDs. It gets a placeholder product carrying the competitor's name and ID, plus a copy of
     * the audited SKU.
     */
    init{
        var competitors = category?.getCompetitorsList() ?: emptyList()
        var auditSkuCompetitors = ArrayList<SabianProductCompetitorSummary>()
        for(competitor in competitors){
            var summ = SabianProductCompetitorSummary(competitor)
            summ.productID = product.ID
            summ.skuID = sku.ID
            summ.product = SabianProduct().setName(competitor.name).setID(competitor.ID)
            // The SKU copy keeps the audited SKU's name, ID and value, and points back to the
            // audited product.
            summ.sku = SabianProductSku().setName(sku.name).setID(sku.ID).setValue(sku.value)
            summ.sku.setProduct(product)
            summ.category = category
            summ.isCustom = true
            summ.setNextLocalID()
            // A summary equal to one already collected, by the summary's own equals, is skipped,
            // so the list holds no repeats.
            if(!auditSkuCompetitors.contains(summ)) {
                auditSkuCompetitors.add(summ)
                SabianUtilities.WriteLog("SB Added $summ yo")
            }
        }
        companyCompetitors = ArrayList<SabianProductCompetitorSummary>()
        companyCompetitors.addAll(auditSkuCompetitors)
    }

    /**
     * Only one listener is held; a later call replaces the earlier one. With none set, Submit just
     * dismisses.
     */
    fun setOnAuditCompletedListener(onAuditCompletedListener:OnAuditCompletedListener){
        this.onAuditCompletedListener = onAuditCompletedListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_modal_audit_item)
        UwanjaniHelper.init(context.applicationContext)
        initElements()
    }

    private fun initElements(){
        // Kept in a field because show() animates this container.
        vgBodyContainer = findViewById<LinearLayout>(R.id.rll_ModalContainer)

        var lblTitle = findViewById<SabianCondensedText>(R.id.sct_ModalTitle)
        // With product "Soda" and SKU "500ml", for example, the title reads "Audit Item For Soda
        // 500ml".
        var title = String.format("Audit Item For %s %s", product.getName(), sku.name)
        lblTitle.text = title

        // The same icon instance is placed on both the before and after image buttons.
        var icon = VectorDrawableCompat.create(context.resources, R.drawable.vc_add_a_photo_24dp, null)
        var productIcon = VectorDrawableCompat.create(context.resources, R.drawable.vc_add_box_24dp, null)

        var imgDisplayImageBefore = findViewById<ImageView>(R.id.img_EntStockItemAuditImageBefore)
        imgDisplayImageBefore.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
        imgDisplayImageBefore.setImageDrawable(icon)

        var imgDisplayImageAfter = findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfter)
        imgDisplayImageAfter.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
        imgDisplayImageAfter.setImageDrawable(icon)

        var imgProductIcon = findViewById<ImageView>(R.id.img_EntStockItemAuditAddCompetitorImage)
        imgProductIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color))
        imgProductIcon.setImageDrawable(productIcon)

        // Each init method reads the audit's current values into its control and attaches a
        // listener that writes changes back.
        initAvailabilities()
        initDisplays()
        initPricing()
        initExpiryEdit()
        initQuantityEdit()
        initDisplayPhotos()
        initCompetitorsAdd()
        // Submit passes on the same mutated audit object. Nothing is checked here before the
        // listener is called.
        var bfSubmit = findViewById<ButtonFlat>(R.id.bf_EntStockItemAuditSubmit)
                .setOnClickListener {
                    onAuditCompletedListener?.onComplete(audit)
                    dismiss()
                }

        // Cancel does not undo values the controls have already written into the audit.
        var bfCancel = findViewById<ButtonFlat>(R.id.bf_EntStockItemAuditCancel)
                .setOnClickListener {
                    dismiss()
                }



    }

    /**
     * Tapping the add-competitor icon merges the company competitors into the SKU's own list,
     * stores that list on the SKU and opens the competitor list dialog. That dialog's callback
     * replaces the audit's competitors with the list it returns.
     */
    private fun initCompetitorsAdd() {
        val showModal = {
            sku.product = product
            SkuCompetitorsListModal(context, sku, { _, list ->
                audit.setCompetitors(list.toTypedArray())
            }).show()
        }

        findViewById<ImageView>(R.id.img_EntStockItemAuditAddCompetitorImage)
                .setOnClickListener {
                    // A null result from the SKU starts an empty list. The contains check below
                    // keeps repeated taps from adding the same company competitor twice.
                    var competitors = sku.getCompetitors(false) ?:ArrayList<SabianProductCompetitorSummary>()

                    //Merge with system competitor
                    for(summ in companyCompetitors){
                        if(!competitors.contains(summ))
                            competitors.add(summ)
                    }

                    sku.setCompetitors(competitors, true)
                    showModal()
        }
    }

    /**
     * The before and after photo tiles follow the same flow: take a new request code, capture,
     * scale, preview, then store on the audit. Each tile also shows any image already stored on
     * the audit.
     */
    private fun initDisplayPhotos(){

        findViewById<ImageView>(R.id.img_EntStockItemAuditImageBefore)
                .setOnClickListener {

                    //increment pic code
                    AuditSummaryItemModal.PIC_CODE++

                    //take a pic
                    val cb: (Uri, File) -> Unit = { _, file ->
                        try {
                            // The captured file is scaled to a target width of 240 before it is
                            // previewed and stored.
                            val targetW = 240
                            val scaler = com.nortatra.uwanjani.utilities.BitmapScaler(file, targetW)
                            val image = scaler.scaled
                            findViewById<ImageView>(R.id.img_EntStockItemAuditImageBeforeHolder).setImageBitmap(image)
                            audit.setDisplayBeforeImage(image, 10)

                        } catch (e:IOException) {
                            // When reading or scaling the file fails, the error is logged and
                            // shown to the user, and the audit keeps its earlier image.
                            e.printStackTrace()
                            SabianUtilities.DisplayMessage(context, e.message)
                        }
                    }
                    // Because PIC_CODE is incremented just before the call, each request gets a
                    // new code; the first tap after start uses 9002.
                    activity.takePicture(AuditSummaryItemModal.PIC_CODE, cb)
                }

        // Restores the before photo when the dialog is opened again for an audit that already has
        // one.
        if(audit.displayBeforeImage != null)
            findViewById<ImageView>(R.id.img_EntStockItemAuditImageBeforeHolder)
                    .setImageBitmap(audit.displayBeforeImage)



        // Same flow as the before photo, writing to the after holder and to the audit's after
        // image.
        findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfter)
                .setOnClickListener {

                    //increment pic code
                    AuditSummaryItemModal.PIC_CODE++

                    //take a pic
                    val cb: (Uri, File) -> Unit = { _, file ->
                        try {
                            val targetW = 240
                            val scaler = com.nortatra.uwanjani.utilities.BitmapScaler(file, targetW)
                            val image = scaler.scaled
                            findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfterHolder).setImageBitmap(image)
                            audit.setDisplayAfterImage(image, 10)

                        } catch (e:IOException) {
                            e.printStackTrace()
                            SabianUtilities.DisplayMessage(context, e.message)
                        }
                    }
                    activity.takePicture(AuditSummaryItemModal.PIC_CODE, cb)
                }

        // Restores a stored after photo in the same way.
        if(audit.displayAfterImage != null)
            findViewById<ImageView>(R.id.img_EntStockItemAuditImageAfterHolder)
                    .setImageBitmap(audit.displayAfterImage)

    }


    /**
     * Initialize the Availabilities selection control
     */
    private fun initAvailabilities(){
        var lastEdit = 0
        var items = ArrayList<SpinnerItem>()
        var i = 0
        var availabilities = audit.getAvailabilities()
        // Item IDs start at 1, while value and label are both the availability string, so spinner
        // positions match list indexes.
        for(availability in availabilities) items.add(SpinnerItem(++i, availability, availability))

        var adapter = SpinnerItemsAdapter(context, items)
        var auditAvailability = audit.available

        //get selected index
        var selectedIndex = if (!SabianUtilities.IsStringEmpty(auditAvailability)) availabilities.indexOf(auditAvailability) else -1


        var spinnerAvailable = findViewById<Spinner>(R.id.spn_EntStockItemAuditAvailable)
        spinnerAvailable.setAdapter(adapter)
        spinnerAvailable.setSelection(selectedIndex)

        //listener
        spinnerAvailable.setOnItemSelectedListener{ position, view -> lastEdit++.let{ _ ->
                //get value & set audit value
                val value = items.get(position).value as String
                // Choosing exactly "No" hides the display, price, expiry, quantity and both photo
                // sections. Any other value shows them again.
                hideOrShowAvailabilityViews(value == "No")
                audit.setAvailable(value)
        }}

    }


    /**
     * Initialize the Displays selection control
     */
    private fun initDisplays(){
        var lastEdit = 0
        var items = ArrayList<SpinnerItem>()
        var i = 0
        var displays = audit.getDisplays()
        // Built the same way as the availability spinner, but selections are written to the
        // audit's display value.
        for(display in displays) items.add(SpinnerItem(++i, display, display))

        var adapter = SpinnerItemsAdapter(context, items)
        var auditDisplay = audit.display

        //get selected index
        var selectedIndex = if (!SabianUtilities.IsStringEmpty(auditDisplay)) displays.indexOf(auditDisplay) else -1


        var spinnerAvailable = findViewById<Spinner>(R.id.spn_EntStockItemAuditDisplay)
        spinnerAvailable.setAdapter(adapter)
        spinnerAvailable.setSelection(selectedIndex)

        //listener
        spinnerAvailable.setOnItemSelectedListener{ position, view -> lastEdit++.let{
                var value = items.get(position).value as String
                audit.setDisplay(value)
        }}
    }

    private fun initPricing(){
        var lastEdit = 0
        var items = ArrayList<SpinnerItem>()
        var i = 0
        var pricings = audit.getPricing()
        for(pricing in pricings) items.add(SpinnerItem(++i, pricing, pricing))

        var auditPricing = audit.pricing

        //get selected index
        var selectedIndex = -1
        // The stored pricing is matched against the list. With no match the index stays -1, and
        // the guard below then leaves the spinner's default selection in place.
        if (!SabianUtilities.IsStringEmpty(auditPricing)) selectedIndex = pricings.indexOf(auditPricing)

        var adapter = SpinnerItemsAdapter(context, items)

        var spinnerPricing = findViewById<Spinner>(R.id.spn_EntStockItemAuditPrice)
        spinnerPricing.setAdapter(adapter)
        if (selectedIndex >= 0) spinnerPricing.setSelection(selectedIndex)

        //listener
        spinnerPricing.setOnItemSelectedListener{ position, view -> lastEdit++.let{ _ ->
                //get value & set audit value
                val value = items.get(position).value as String
                audit.setPricing(value)
        }}
    }

    private fun initExpiryEdit(){
        var sbtExpiry = findViewById<SabianButtonText>(R.id.sbt_EntStockItemAuditExpiry)

        // Holds the last picked date as text for the callback below.
        var localDate:String = ""

        //Add listener
        sbtExpiry.setOnClickListener {

            //init date picker
            val dpd = DatePickerDialog()

            //Create calendar
            var c = Calendar.getInstance()

            //Set callback
            dpd.initialize({
                _: DatePickerDialog?, year: Int, month: Int, day: Int ->
                c.set(Calendar.YEAR, year);
                // The picker's month is zero-based like Calendar's, so it is stored as is.
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);

                //Get the date as string
                localDate = LocalDate.fromDateFields(c.time).toString()
                sbtExpiry.text = localDate

                //Set the date
                audit.setExpiry(localDate)

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))

            //Set min date
            dpd.minDate = c

            dpd.setAccentColor(ContextCompat.getColor(activity, R.color.uwanjani_theme_color))

            //Show date picker
            dpd.show(activity.supportFragmentManager, DateTime.now().toString())

        }
        // Shows the stored expiry when the dialog opens.
        sbtExpiry.text = audit.expiry
    }



    /**
     * The post-increment passes 0 to the first listener call, so that first text change is
     * skipped. After that, text that is not a whole number, including empty text, is stored as 0;
     * for example "12" gives 12 and "abc" gives 0.
     */
    private fun initQuantityEdit(){
        var lastEdit = 0
        var sbtQuantity = findViewById<SabianButtonText>(R.id.sbt_EntStockItemAuditQuantity)

        //Add listener, ignoring the first change
        sbtQuantity.setOnTextChangeListener({ text ->
            lastEdit++.let { previousEdits ->
                if (previousEdits > 0) audit.setQuantity(text.toIntOrNull() ?: 0)
            }
        })

        //Set last value
        sbtQuantity.text = audit.quantity.toString()
    }

    /***
     * Hide/show views depending on whether item is available or not
     */
    internal fun hideOrShowAvailabilityViews(hide:Boolean){
        // Views are looked up on each call, so this needs the content view to be set. The
        // before-image container is a RelativeLayout, unlike the others.
        var views = arrayListOf<View>(
                findViewById<LinearLayout>(R.id.ll_EntStockItemAuditDisplayContainer),
                findViewById<LinearLayout>(R.id.ll_EntStockItemAuditPriceContainer),
                findViewById<LinearLayout>(R.id.ll_EntStockItemAuditExpiryContainer),
                findViewById<LinearLayout>(R.id.ll_EntStockItemAuditQuantityContainer),
                findViewById<LinearLayout>(R.id.ll_EntStockItemAuditImageAfterContainer),
                findViewById<RelativeLayout>(R.id.ll_EntStockItemAuditImageBeforeContainer))

        //Toggle views
        if(hide) views.forEach { it.visibility = View.GONE } else views.forEach { it.visibility = View.VISIBLE }
    }


    interface OnAuditCompletedListener{
        /**
         * Receives the same audit instance the dialog was built with, holding every edit made in
         * the dialog.
         */
        fun onComplete(audit: SabianProductAuditSummary)
    }

    companion object {
        /**
         * Lives in the companion object, so all instances of the dialog share it. It starts at
         * 9001, grows by one with each photo request and is never reset.
         */
        var PIC_CODE = 9001
    }

    override fun show() {
        // Attributes are copied before show and applied after it, making the dialog full width and
        // only as tall as its content.
        var params = WindowManager.LayoutParams()
        params.copyFrom(window!!.attributes)
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // On first show this creates the dialog and runs onCreate, which sets vgBodyContainer
        // before it is animated below.
        super.show()
        // Clearing these flags lets the dialog's fields take focus and bring up the soft keyboard.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        window!!.attributes = params;
        // A transparent window background lets the layout's own background and shape show through.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //Apply animation
        var anim = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show)
        vgBodyContainer.startAnimation(anim)
    }
}
