/*
 * Wraps a third-party SignaturePad in an inflated layout with a cover overlay, a placeholder icon,
 * and close and check icons. Tapping the cover exposes the pad. The pad's start, signed and clear
 * callbacks switch the icons, store the latest bitmap in signature and forward events to an
 * optional OnSignatureListener. The check icon reports the saved signature, and the close icon
 * clears the pad, which in turn resets the overlay. reset and setSignatureImage detach the pad
 * listener while they change the pad's content, then reattach a fresh one on the next
 * message-queue run.
 */
package com.nortatra.uwanjani.controls

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.beardedhen.androidbootstrap.FontAwesomeText
import com.github.gcacace.signaturepad.views.SignaturePad
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R

class SabianSignaturePad : FrameLayout {

    private lateinit var view : View
    private lateinit var closeIcon : View
    private lateinit var checkIcon : View
    private lateinit var imgSignatureIcon : ImageView
    private lateinit var signatureCover : ViewGroup
    private lateinit var signaturePad: SignaturePad
    private lateinit var vgSignaturePlaceholder : ViewGroup
    private var onSignListener : OnSignatureListener? = null
    /**
     * Set by onSigned or setSignatureImage, and set to null by resetSignElements; the check icon
     * reports onSaved only while this is non-null.
     */
    var signature : Bitmap? = null

    /**
     * Only onSigning must be implemented; onSaved and onClear default to doing nothing.
     */
    interface OnSignatureListener {
        fun onSigning(signatureView: View, signature : Bitmap?)
        fun onSaved(signatureView: View, signature : Bitmap?) {}
        fun onClear(signatureView: View) {}
    }

    constructor(context: Context) : super(context) {
        initElements()

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs) {
        initElements()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr : Int) : super(context,attrs) {
        initElements()
    }


    private fun isSignatureVisible() : Boolean {
        return !signaturePad.isEmpty
    }

    /**
     * Returns a new listener object on each call, so init, reset and setSignatureImage can all
     * attach their own.
     */
    private fun getListener(): SignaturePad.OnSignedListener{
        return object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                showSaveElements()
            }

            override fun onSigned() {
                // Stores the bitmap before notifying, so the listener and a later check tap see
                // the same value.
                signature = signaturePad.getSignatureBitmap()
                checkIcon.visibility = View.VISIBLE
                onSignListener?.onSigning(this@SabianSignaturePad, signature)
            }

            /**
             * Also fires when the close icon clears the pad, which brings back the cover and
             * placeholder and hides both icons.
             */
            override fun onClear() {
                resetSignElements()
                SabianUtilities.WriteLog("Signature has been cleared")

                this@SabianSignaturePad.onSignListener?.onClear(this@SabianSignaturePad)
            }

        }
    }

    fun setOnSignListener(onSignListener : OnSignatureListener?){
        this.onSignListener = onSignListener
    }

    /**
     * The layout is inflated without attaching, its children are looked up and wired, and only
     * then is it added to this layout.
     */
    private fun initElements() {
        //Init view ...
        view = LayoutInflater.from(context).inflate(R.layout.control_sabian_signature, this, false)
        initSignatureItems()
        addView(view)
    }

    fun clear() {
        signaturePad.clear()
    }

    /**
     * With the listener detached, clearing the pad does not reach onClear, so the client gets no
     * clear event and the UI is reset directly instead.
     */
    fun reset() {
        signaturePad.setOnSignedListener(null)
        signaturePad.clear()
        resetSignElements()

        /**
         * Restore the signature pad listener on the next run
         */
        signaturePad.post { signaturePad.setOnSignedListener(getListener()) }
    }

    /**
     * Returns this for chaining. A null image resets only the overlay, icons and signature, and
     * leaves the pad's drawing as it is.
     */
    fun setSignatureImage(image : Bitmap?) : SabianSignaturePad {
        signature = image

        if (image != null) {
        /**
         * Remove the signature pad listener
         */
            signaturePad.setOnSignedListener(null)

            signaturePad.setSignatureBitmap(signature)

            // Shows the loaded image with only the close icon visible; the check icon stays hidden
            // until the next onStartSigning.
            hideCover()
            showCancelElements()

            /**
             * Restore the signature pad listener on the next run
             */
            signaturePad.post { signaturePad.setOnSignedListener(getListener()) }
        } else {
            resetSignElements()
        }

        return this
    }

    private fun resetSignElements() {
        signature = null
        vgSignaturePlaceholder.visibility = View.VISIBLE
        signatureCover.visibility = View.VISIBLE
        closeIcon.visibility = View.GONE
        checkIcon.visibility = View.GONE
    }

    private fun showSaveElements() {
        checkIcon.visibility = View.VISIBLE
        closeIcon.visibility = View.GONE
    }

    private fun showCancelElements() {
        checkIcon.visibility = View.GONE
        closeIcon.visibility = View.VISIBLE
    }

    private fun showCover() {
        vgSignaturePlaceholder.visibility = View.VISIBLE
        signatureCover.visibility = View.VISIBLE
    }

    private fun hideCover() {
        vgSignaturePlaceholder.visibility = View.GONE
        signatureCover.visibility = View.GONE
    }

    /**
     * Reads the pad itself rather than signature, so the two can disagree; for example, after
     * setSignatureImage(null) the pad may still hold strokes.
     */
    fun isEmpty() : Boolean {
        return signaturePad.isEmpty

    }

    private fun initSignatureItems() {
        closeIcon = view.findViewById<FontAwesomeText>(R.id.fat_ControlSignatureCloseIcon)
        checkIcon = view.findViewById<FontAwesomeText>(R.id.fat_ControlSignatureCloseIconConfirm)
        imgSignatureIcon = view.findViewById(R.id.img_ControlSignatureIcon)
        vgSignaturePlaceholder = view.findViewById<LinearLayout>(R.id.ll_ControlSignatureIconContainer)
        signaturePad = view.findViewById(R.id.sgn_ControlSignaturePad)
        signatureCover = view.findViewById<RelativeLayout>(R.id.rll_ControlSignaturePadCoverContainer)

        val vectorDrawableCheck = VectorDrawableCompat.create(
            resources,
            R.drawable.vc_edit_white,
            null
        )

        imgSignatureIcon.setColorFilter(ContextCompat.getColor(context, R.color.outlet_list_sub_title_color))
        imgSignatureIcon.setImageDrawable(vectorDrawableCheck)

        closeIcon.setOnClickListener { signaturePad.clear() }

        // Covers the pad again and hides the check icon. Unlike onSigning, onSaved receives
        // signaturePad rather than this view.
        checkIcon.setOnClickListener {
            signatureCover.visibility = View.VISIBLE
            it.visibility = View.GONE
            val signature = signature
            if (signature != null) {
                closeIcon.visibility = View.VISIBLE
                onSignListener?.onSaved(signaturePad, signature)
            }
        }
        // Hides the placeholder and the cover so the pad underneath can take touches.
        signatureCover.setOnClickListener {
            if (vgSignaturePlaceholder.visibility == View.VISIBLE)
                vgSignaturePlaceholder.visibility = View.GONE

            it.visibility = View.GONE
        }

        // Attached last because its callbacks use the icon and cover fields assigned above.
        signaturePad.setOnSignedListener(getListener())
    }

}
