/*
 * View holder for one audit entry in an admin history list. It builds on the audit holder, which
 * also receives the selection listener, and adds the auditing user's photo and name. Picasso loads
 * the photo as a circle and toggles the spinner, image and placeholder views from its callbacks. A
 * null audit, user or photo URL falls back to a person vector and the text "Unknown".
 */
package com.nortatra.uwanjani.adapters.admin.audits.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.picasso.CircleImageTransform
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.audits.holders.HolderAuditItem
import com.nortatra.uwanjani.structures.SabianAudit

class HolderAdminHistoryAuditItem(view: View, context: Context) : HolderAuditItem(view, context) {
	private val imgProfile: ImageView
	private val imgHolder: ImageView
	private val txtProfile: SabianCondensedText
	private val pbProfileLoader: ProgressBar
	/**
	 * Person vector reused as the fallback image on load failure and when there is no URL, created
	 * once per holder.
	 */
	private val vcProfileReplace: VectorDrawableCompat

	init {
		imgProfile = itemView.findViewById(R.id.img_HolderHistoryOutletProfileImage)
		imgHolder = itemView.findViewById(R.id.img_HolderHistoryOutletProfileImageHolder)
		txtProfile = itemView.findViewById(R.id.sct_HolderHistoryOutletProfileTitle)
		pbProfileLoader = itemView.findViewById(R.id.pb_HolderHistoryOutletProfileImage)

		// Throws during construction if the vector resource cannot be created; the white tint is
		// applied once here and kept across rebinds.
		vcProfileReplace = VectorDrawableCompat.create(context.resources, R.drawable.vc_person_24dp, null)!!
		imgHolder.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_white_color))
	}

	override fun bindAudit(audit: SabianAudit?, onAuditItemSelectedListener: SabianAudit.OnAuditItemSelectedListener?) {
		// The superclass binds first with the same possibly null audit, so the lines below only
		// add the profile part.
		super.bindAudit(audit, onAuditItemSelectedListener)
		// Loads only when audit, user and photoUrl are all non-null; the let block yields Unit, so
		// run handles only a null somewhere in that chain.
		audit?.user?.photoUrl?.let {
			Picasso.get().load(it).centerCrop().fit().transform(CircleImageTransform()).into(imgProfile, object : Callback {
				override fun onSuccess() {
					pbProfileLoader.visibility = View.GONE
					imgProfile.visibility = View.VISIBLE
					imgHolder.visibility = View.GONE
				}

				override fun onError(e: Exception?) {
					pbProfileLoader.visibility = View.GONE
					imgProfile.visibility = View.GONE
					imgHolder.visibility = View.VISIBLE
					imgHolder.setImageDrawable(vcProfileReplace)
				}
			})

			// The !! relies on user having just been read as non-null through the same chain.
			txtProfile.text = audit.user!!.getNames()
		} ?: run {
			// Cancels any request left from an earlier binding of this recycled view and hides the
			// spinner, since no load will finish to hide it.
			Picasso.get().cancelRequest(imgProfile)
			pbProfileLoader.visibility = View.GONE
			imgProfile.setImageDrawable(vcProfileReplace)
			txtProfile.text = "Unknown"
		}
	}
}
