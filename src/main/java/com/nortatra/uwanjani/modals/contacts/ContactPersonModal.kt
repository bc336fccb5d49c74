/*
 * Shows a full-screen dialog for one contact, with name, description, photo and phone numbers,
 * from which the user can call or text that contact. onCreate copies the contact's phone fields
 * into telephones and telephone, then initElements finds the views and hands off to
 * bindContactData, which fills the text, adds one row per number, loads the background image and
 * wires the buttons. Both buttons go through doClientAction to pick a number before placeCall or
 * sendMessage runs. An optional listener is told when the dialog opens or closes and when a call
 * or message is started.
 */
package com.nortatra.uwanjani.modals.contacts

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRoundButton
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.operations.NortatraPermissions

/**
 * The type parameter lets the listener receive the caller's own contact type in onCallMade and
 * onMessageOpen, with no cast needed.
 */
class ContactPersonModal<T : ContactPersonModal.ContactPerson>(context: Activity, private val client: T) : Dialog(context, R.style.UwanjaniOutletOwnerModalStyle) {

    private lateinit var imgProfileImage: ImageView
    private lateinit var imgBackImage: ImageView
    private lateinit var btnCall: SabianRoundButton
    private lateinit var btnMessage: SabianRoundButton
    private lateinit var txtTitle: TextView
    private lateinit var txtDescription: TextView
    private lateinit var imgClose: ImageView
    private lateinit var vgMask: ViewGroup
    private lateinit var vgMainContainer: ViewGroup
    private val activity: Activity = context
    /**
     * Every use goes through ?., so when no listener is set the events are skipped.
     */
    private var onContactPersonActionListener: OnContactPersonActionListener<T>? = null
    private lateinit var per: NortatraPermissions
    /**
     * When this array is non-empty it wins over telephone, both for the rows shown and for the
     * number an action uses.
     */
    private var  telephones: Array<String>? = null

    /**
     * onCreate overwrites this from the contact, so a value set before the first show is replaced.
     */
    var telephone = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        // The window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.modal_contact_person)

        per = NortatraPermissions(activity)

        // The numbers are copied once, so later changes to the contact do not reach this dialog.
        telephones = client.contactTelephones
        telephone = client.contactTelephone ?: ""

        initElements()
    }

    private fun initElements(){

        imgProfileImage = findViewById<ImageView>(R.id.sfi_ModalClientProfileImage)
        imgBackImage = findViewById<ImageView>(R.id.sfi_ModalClientBgImage)

        btnCall = findViewById<SabianRoundButton>(R.id.sct_ModalClientButtonCall)
        btnMessage = findViewById<SabianRoundButton>(R.id.sct_ModalClientButtonMessage)

        txtTitle = findViewById<TextView>(R.id.sct_ModalClientTitle)
        txtDescription = findViewById<TextView>(R.id.sct_ModalClientSubTitle)
        vgMask = findViewById<ViewGroup>(R.id.ll_ModalClientBgMask)
        vgMainContainer = findViewById<ViewGroup>(R.id.rll_ModalContactPersonContainer)
        imgClose = findViewById<ImageView>(R.id.img_ModalClientClose)

        val profileDrawable = VectorDrawableCompat.create(context.resources, R.drawable.vc_person_outline_24dp, null)
        val closeDrawable = VectorDrawableCompat.create(context.resources, R.drawable.vc_cancel_24dp, null)

        imgProfileImage.setImageDrawable(profileDrawable)
        imgProfileImage.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_white_color))

        imgClose.setImageDrawable(closeDrawable)
        imgClose.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_white_color))

        // The listener hears onClose before the dialog is dismissed.
        imgClose.setOnClickListener {
            onContactPersonActionListener?.onClose()
            dismiss()
        }

        bindContactData()
    }

    private fun bindContactData(){

        // A missing or empty name is shown as "Anonymous".
        if(SabianUtilities.IsStringEmpty(client.contactName)) {
            txtTitle.text = "Anonymous"
        }else{
            txtTitle.text = client.contactName
        }

        txtDescription.text = client.contactDescription

        // Both buttons are hidden only when neither the array nor the single telephone holds a
        // number.
        if(!clientHasPhone()) {
             btnCall.visibility = View.GONE
             btnMessage.visibility = View.GONE
        }else{
            initContacts()
        }

        // clipToOutline exists only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgBackImage.clipToOutline = true
        }

        // An empty photo is swapped for a fixed URL so Picasso always gets a non-empty path. The
        // load result picks the mask: success gives the alternate gradient and failure gives the
        // plain one.
        val sImageHolder = if(SabianUtilities.IsStringEmpty(client.contactPhoto)) "http://sabian_no_photo.png" else client.contactPhoto
        Picasso.get().load(sImageHolder).centerCrop().fit().placeholder(R.drawable.abstract_stars).into(imgBackImage, object : Callback {
            override fun onSuccess() {
                vgMask.setBackgroundResource(R.drawable.profile_bg_gradient_alt)
            }

            override fun onError(e: Exception) {
                vgMask.setBackgroundResource(R.drawable.profile_bg_gradient)
            }
        })

        btnCall.setOnClickListener {
            doClientAction {
                placeCall(it)
            }
        }

        btnMessage.setOnClickListener {
            doClientAction {
                sendMessage(it)
            }
        }

    }

    /**
     * For example, telephones ["0711","0722"] gives two rows, while a null or empty array with
     * telephone "0733" gives one row.
     */
    private  fun initContacts(){

        val phoneNumbers = ArrayList<String>()

        if (telephones != null && telephones!!.isNotEmpty()) {
            phoneNumbers.addAll(telephones!!.toList())
        }
        else phoneNumbers.add(telephone)

        phoneNumbers.forEach {
            val inflater: LayoutInflater = LayoutInflater.from(context)
            val v: View = inflater.inflate(R.layout.layout_contact_modal_phone_item, null, false)
            val sctPhone = v.findViewById<SabianCondensedText>(R.id.sct_ModalClientPhoneItemTitle)

            sctPhone.text    = it

            // The same container is looked up again on each pass, and every row is added to it.
            val llContainer  = findViewById<LinearLayout>(R.id.ll_ModalClientPhonesContainer)
            llContainer.addView(v)
        }
    }

    /**
     * Picks the number for an action. With a single entry it runs the action at once. With several
     * it opens a "Select Phone" list with search turned off and runs the action on the chosen
     * value's string. With a null or empty array it falls back to telephone, which can be "", and
     * the action then shows its own error.
     */
    private fun doClientAction(action:(phoneNumber: String) -> Unit){
        if (telephones != null && telephones!!.isNotEmpty()) {
            if(telephones!!.size == 1) action(telephones!!.first())
            else {
                val phoneListModal = SabianListModal(context, *telephones!!)
                phoneListModal.setTitle("Select Phone")
                    .setEnableSearch(false)
                phoneListModal.setOnListItemSelectedListener { result, modal ->
                    action(result.value.toString())
                }
                phoneListModal.show()
            }
        }
        else action(telephone)
    }

    /**
     * Returns false when the number is empty or call permission is missing. After asking for
     * permission it does not retry, so the user has to tap again once permission is granted.
     */
    private fun placeCall(phone: String): Boolean{
        if(SabianUtilities.IsStringEmpty(phone)){
            SabianUtilities.DisplayMessage(context, "Phone provided is invalid")
            return false
        }

        if(!per.checkPermissionsForMakingCalls()){
            per.requestPermissionForPhoneCalls()
            return false
        }

        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = Uri.parse("tel:$phone")
        context.startActivity(callIntent)

        // The listener is only told after startActivity returns without throwing.
        onContactPersonActionListener?.onCallMade(client)

        return true
    }

    private fun sendMessage(phone: String): Boolean{
        if(SabianUtilities.IsStringEmpty(phone)){
            SabianUtilities.DisplayMessage(context, "No primary phone provided")
            return false
        }

        // ACTION_VIEW with an sms: URI opens the messaging app with the text prefilled under
        // "sms_body". The user sends from there, so no call-style permission check happens here.
        val sms = Intent(Intent.ACTION_VIEW, Uri.parse("sms:$phone"))
        sms.putExtra("sms_body", client.contactMessageText)
        context.startActivity(sms)

        onContactPersonActionListener?.onMessageOpen(client)

        return true
    }

    /**
     * telephone is checked first, and the array is checked only when it is empty.
     */
    private fun clientHasPhone() = if (telephone.isNotEmpty()) true
    else if (telephones != null && telephones!!.isNotEmpty()) true else false

    /**
     * Returns the dialog itself so calls can be chained.
     */
    fun setOnContactPersonActionListener(onContactPersonActionListener:  OnContactPersonActionListener<T>?): ContactPersonModal<*> {
        this.onContactPersonActionListener = onContactPersonActionListener
        return this
    }

    /**
     * On first use super.show() runs onCreate, which sets vgMainContainer, so the animation has to
     * come after it. The MATCH_PARENT size is applied to the window after it is shown.
     */
    override fun show() {
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        window?.attributes = layoutParams
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val popupAnimation = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show)
        vgMainContainer.startAnimation(popupAnimation)

        onContactPersonActionListener?.onOpen()
    }

    /**
     * Only contactName and contactTelephone have to be implemented, and the rest have defaults.
     * The default message for a contact named "Shop A" is "Hello there Shop A".
     */
    interface ContactPerson{

        val contactName: String

        val contactDescription: String?
            get() = null

        val contactTelephone: String?

        val contactTelephones: Array<String>?
            get() = null

        val contactPhoto: String?
            get() = null

        val contactCoverPhoto: String?
            get() = null

        val contactMessageText: String
            get() = "Hello there $contactName"
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface OnContactPersonActionListener<T : ContactPerson> {
        fun onOpen(){}
        fun onClose(){}
        fun onCallMade(client: T){}
        fun onMessageOpen(client: T){}
    }
}
