/*
 * A full-screen dialog that records a sales deposit: the amounts deposited and received, expenses,
 * a variance explanation, a warehouse and a payment photo. onCreate creates a working SalesDeposit
 * and wires the views. Text-change listeners write each amount into that working deposit and
 * refresh the read-only variance field from getVariance. submit builds a fresh SalesDeposit from
 * the current field texts and validates it. Only if every check passes does it hand the deposit to
 * the onSubmitAction callback and hide the dialog.
 */
package com.nortatra.uwanjaniE.modules.sales.modals

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.getTermFor
import com.nortatra.uwanjaniE.modules.sales.structures.SalesDeposit
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjani.utilities.BitmapScaler
import org.joda.time.LocalDateTime

class SalesNewDepositModal: Dialog {
    /**
     * Working deposit, used only to compute the displayed variance while the user types; submit
     * replaces it with a new object.
     */
    private var deposit: SalesDeposit? = null
    /**
     * Read once in initElements to label the warehouse button, and again on every submit, so set
     * it before the dialog is first shown.
     */
    var isWarehouseMandatory: Boolean = false

    private var totalSales: Double = 0.0
    private val activity: SabianActivity
    private var onSubmitAction: ((SalesDeposit) -> Unit)? = null
    private val warehouses: List<WareHouse>

    internal lateinit var imageView: ImageView
    /**
     * Last bitmap taken by camera or gallery; submit refuses to proceed while none has been
     * attached.
     */
    internal var paymentImage: Bitmap? = null

    /**
     * totalSales prefills the cash-received field.
     */
    constructor(c: SabianActivity, warehouses : List<WareHouse>, totalSales: Double = 0.0,
                onSubmitAction : ((SalesDeposit) -> Unit)? = null)
            : super(c, R.style.UwanjaniAddReportModalStyle) {

        this.activity = c
        this.warehouses = warehouses
        this.totalSales = totalSales
        this.onSubmitAction = onSubmitAction
    }

    /**
     * Stays null until the user picks an item in the warehouse list, then is copied into the
     * deposit on submit.
     */
    var selectedWarehouse: WareHouse? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before initElements so the prefill and the listeners write into a non-null
        // deposit.
        deposit = SalesDeposit()
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ent_sales_modal_new_deposit)
        initElements()
    }

    private fun initElements() {
        val warehouseTitle = getTermFor(activity, "Warehouse")

        val warehouseLabel = findViewById<SabianCondensedText>(R.id.sct_SalesModalDepositSelectWarehouse)
        warehouseLabel.setText(warehouseTitle)

        val warehouseButton = findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositSelectWarehouse)
        warehouseButton.setText("Select $warehouseTitle")
        // With isWarehouseMandatory false, "Select Warehouse" becomes "Select Warehouse
        // (Optional)", using whatever term getTermFor returns.
        if(!isWarehouseMandatory){
            warehouseButton.setText(warehouseButton.text + " (Optional)")
        }
        warehouseButton.setOnClickListener {
            val modal = SabianListModal(activity)
            modal.setTitle("Select $warehouseTitle")

            for(wareHouse in warehouses){
                // Each warehouse is listed by ID and name and carries the WareHouse object as its
                // value, which the selection listener casts back.
                modal.addListItem(
                    SabianListModal.ListItem(wareHouse.ID, wareHouse.name)
                        .setValue(wareHouse)
                )
            }

            modal.setOnListItemSelectedListener { item, _ ->
                val selected = item.value as WareHouse
                selectedWarehouse = selected
                warehouseButton.setText(selected.name)
            }
            modal.show()
        }


        // Variance is computed, never typed, so its field is disabled.
        findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashVariance).isEnabled = false

        findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashDeposited).setOnTextChangeListener {
            // Empty or unparsable text counts as 0.0, so the variance stays computable mid-typing.
            deposit?.totalDeposited = it.toDoubleOrNull() ?: 0.0
            updateDepositEdit()
        }

        // The prefill runs before the listener is attached, so the deposit's totalReceived is
        // set to the prefilled total directly.
        findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashReceived).setText(totalSales.toPricePlainString())
        // Parsing the same string that was put in the field keeps the stored number equal to the
        // displayed text.
        deposit?.totalReceived = totalSales.toPricePlainString().toDouble()
        findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashReceived).setOnTextChangeListener {
            deposit?.totalReceived = it.toDoubleOrNull() ?: 0.0
            updateDepositEdit()
        }

        findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashExpenses).setOnTextChangeListener {
            deposit?.expenses = it.toDoubleOrNull() ?: 0.0
            updateDepositEdit()
        }

        findViewById<BootstrapButton>(R.id.btn_SalesModalDepositSubmit)
            .setOnClickListener { submit() }

        val imgClose: ImageView = findViewById(R.id.img_ModalClose)
        imgClose.setColorFilter(ContextCompat.getColor(activity, R.color.uwanjani_theme_color))
        imgClose.setImageDrawable(VectorDrawableCompat
            .create(imgClose.resources, R.drawable.vc_close_24dp, null))
        imgClose.setOnClickListener { dismiss() }

        imageView = findViewById(R.id.img_SalesModalDepositCapturePhotoImage)

        val uploadImageView = findViewById<ImageView>(R.id.img_SalesModalDepositCapturePhotoImageButton)
        uploadImageView.setColorFilter(ContextCompat.getColor(activity, R.color.uwanjani_theme_color))
        uploadImageView.setImageDrawable(VectorDrawableCompat
            .create(uploadImageView.resources, R.drawable.vc_add_a_photo_24dp, null))
        findViewById<RelativeLayout>(R.id.rll_SalesModalDepositCapturePhoto).setOnClickListener {
            val sModal = SabianListModal(activity)
            // These ids tag the two menu entries and are matched against item.id when one is
            // chosen.
            val takeImage = 1
            val chooseImage = 2
            sModal.addListItem(SabianListModal.ListItem(takeImage.toLong(), "Take Photo"))
            sModal.addListItem(SabianListModal.ListItem(chooseImage.toLong(), "Choose From Gallery"))
            sModal.setEnableSearch(false)
            sModal.setTitle("Select Option")
            sModal.setOnListItemSelectedListener { item, _ ->
                val selected = item.id.toInt()


                if (selected == takeImage) {
                    // The camera result is scaled with BitmapScaler before being shown and kept.
                    activity.takePicture(10001) { _, file ->
                        val scalledBitmap = BitmapScaler(file, 240).scaled
                        imageView.setImageBitmap(scalledBitmap)
                        paymentImage = scalledBitmap
                    }
                } else if (selected == chooseImage) {

                    // Only the first returned URI is used.
                    activity.choosePicture({ uris ->
                        val imageUri = uris.first()

                        val bitmap = SabianUtilities.getUriToBitmap(context, imageUri)
                        imageView.setImageBitmap(bitmap)
                        paymentImage = bitmap
                        SabianUtilities.WriteLog("Payment image chosen")
                    }, false)
                }
                // The option list closes right after the camera or gallery request starts, before
                // its callback returns an image.
                sModal.dismiss()
            }
            sModal.show()
        }
    }

    /**
     * Shows the working deposit's variance via Double.toString, so a value such as 1500 appears as
     * "1500.0"; with no deposit it shows "0.0".
     */
    private fun updateDepositEdit() {
        val cashVariance = findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashVariance)

        var variance = 0.0
        deposit?.let {
            variance = it.getVariance()
        }
        cashVariance.setText(variance.toString())
    }

    private fun submit() {
        // Built from the field texts, not from the working deposit. An empty deposited or received
        // field becomes -0.01 and fails its check below. An empty expenses field becomes 0.0 and
        // passes, so only a negative expense entry is rejected.
        deposit = SalesDeposit()
        deposit!!.dateCreated = LocalDateTime.now().toString()
        deposit!!.totalDeposited = findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashDeposited).text.toDoubleOrNull() ?: -0.01
        deposit!!.totalReceived = findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashReceived).text.toDoubleOrNull() ?: -0.01
        deposit!!.expenses = findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashExpenses).text.toDoubleOrNull() ?: 0.0

        if(paymentImage != null) {
            // Without an image, setPaymentImage is never called and the paymentImage check below
            // stops the submit.
            deposit!!.setPaymentImage(paymentImage!!, true, 20)
        }

        deposit!!.varianceExplanation = findViewById<SabianButtonText>(R.id.sbt_SalesModalDepositCashVarianceExplain).text
        deposit!!.wareHouse = selectedWarehouse

        // Checks run in order. The first failure shows its message and returns, leaving the dialog
        // open with the entered values. For example, deposited "" gives -0.01 and "Please enter
        // amount deposited".
        if(deposit!!.totalDeposited < 0){
            SabianUtilities.DisplayMessage(context, "Please enter amount deposited")
            return
        }

        if(deposit!!.totalReceived < 0){
            SabianUtilities.DisplayMessage(context, "Please enter amount received")
            return
        }

        if(deposit!!.expenses < 0){
            SabianUtilities.DisplayMessage(context, "Please enter expenses")
            return
        }

        if(deposit!!.paymentImage == null){
            SabianUtilities.DisplayMessage(context, "Please attach payment image")
            return
        }

        // A missing warehouse is rejected only when isWarehouseMandatory is true.
        if(deposit!!.wareHouse == null && isWarehouseMandatory){
            SabianUtilities.DisplayMessage(context, "Please select warehouse")
            return
        }

        onSubmitAction?.invoke(deposit!!)
        // hide rather than dismiss, so the dialog and its field contents remain for a later show.
        hide()
    }

    override fun show() {
        val lp = WindowManager.LayoutParams()
        val window = window!!
        // Starts from the window's current attributes and overrides only width and height.
        lp.copyFrom(window.attributes)
        //This makes the dialog take up the full width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        // Window changes are applied after super.show. Clearing both focus flags lets the dialog's
        // input fields take focus and work with the input method.
        super.show()
        this.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        this.window!!.attributes = lp
        // A transparent window background lets the layout's own container define what is visible.
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The popup animation replays on the modal container on every show.
        val animModal = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show)
        findViewById<RelativeLayout>(R.id.rll_ModalContainer).startAnimation(animModal)
    }
}
