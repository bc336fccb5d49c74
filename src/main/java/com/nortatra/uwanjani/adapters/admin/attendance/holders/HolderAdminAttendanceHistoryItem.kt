/*
 * View holder for one attendance record in an admin history list. It builds on the check-in holder
 * and adds the user's profile picture and name. The picture is loaded with Picasso, cropped to a
 * circle, and swapped for a person vector when loading fails or there is no URL.
 */
package com.nortatra.uwanjani.adapters.admin.attendance.holders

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
import com.nortatra.uwanjani.adapters.checkins.holders.HolderCheckInItem
import com.nortatra.uwanjani.structures.SabianAttendance

class HolderAdminAttendanceHistoryItem(itemView: View, context: Context) : HolderCheckInItem(itemView, context) {
	private val imgProfile: ImageView
	private val imgHolder: ImageView
	private val txtProfile: SabianCondensedText
	private val pbProfileLoader: ProgressBar
	/**
	 * Created once per holder and reused as the fallback image both on load error and when no
	 * photo URL exists.
	 */
	private val vcProfileReplace: VectorDrawableCompat


	init {
		imgProfile = itemView.findViewById(R.id.img_HolderHistoryOutletProfileImage)
		imgHolder = itemView.findViewById(R.id.img_HolderHistoryOutletProfileImageHolder)
		txtProfile = itemView.findViewById(R.id.sct_HolderHistoryOutletProfileTitle)
		pbProfileLoader = itemView.findViewById(R.id.pb_HolderHistoryOutletProfileImage)

		// The !! throws during construction if the vector resource cannot be created.
		vcProfileReplace = VectorDrawableCompat.create(context.resources, R.drawable.vc_person_24dp, null)!!
		imgHolder?.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_white_color))
	}

	override fun bindCheckIn(checkIn: SabianAttendance) {
		super.bindCheckIn(checkIn)

		// Loads only when both user and photoUrl are non-null. A user without a photoUrl still
		// takes the run branch and shows "Unknown", not the user's names. The let block ends in an
		// assignment and yields Unit, so run never fires after a load.
		checkIn.user?.photoUrl?.let {
			// On success the loaded image replaces the spinner and the placeholder; on error the
			// white-tinted person vector is shown instead.
			Picasso.get().load(it).centerCrop().fit().transform(CircleImageTransform()).into(imgProfile, object : Callback {
				override fun onSuccess() {
					imgProfile.visibility = View.VISIBLE
					pbProfileLoader.visibility = View.GONE
					imgHolder.visibility = View.GONE
				}

				override fun onError(e: Exception?) {
					pbProfileLoader.visibility = View.GONE
					imgProfile.visibility = View.GONE
					imgHolder.visibility = View.VISIBLE
					imgHolder.setImageDrawable(vcProfileReplace)
				}
			})

			// The !! relies on user having just been read as non-null in the chain above.
			txtProfile.text = checkIn.user!!.getNames()
		} ?: run {
			// Cancelling keeps a request started for an earlier binding of this recycled view from
			// later filling it with another user's photo.
			Picasso.get().cancelRequest(imgProfile)
			imgProfile.setImageDrawable(vcProfileReplace)
			txtProfile.text = "Unknown"
		}
	}
}
