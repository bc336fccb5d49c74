/*
 * Renders one attendance record as a history row showing the outlet name, region, contact person
 * and phone, the outlet photo, and the check-in and check-out times. The constructor first looks
 * up the child views and then tints and sets the fixed icons, so bindXMLComponents must run before
 * prepareUI. Subclasses can override either step because both are protected. bindCheckIn fills the
 * text right away and starts an asynchronous Picasso load, and that load's callback decides
 * whether the photo or the fallback home icon stays visible.
 */
package com.nortatra.uwanjani.adapters.checkins.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.picasso.RoundedImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;

public class HolderCheckInItem extends RecyclerView.ViewHolder {

    protected Context context;

    protected TextView txtCheckIn,
            txtCheckOut,
            txtTitle,
            txtSubTitle,
            txtSubSubSubTitle,
            txtSubSubTitle;
    protected ImageView imgCheckInIcon,
            imgCheckOutIcon,
            imgOutletVector,
            imgOutletImage;
    protected ProgressBar pbImageLoader,
            pbLoader;

    protected SabianAttendance checkIn;


    public HolderCheckInItem(View itemView, Context context) {
        super(itemView);

        this.context = context;

        bindXMLComponents(itemView);
        prepareUI(this.context);
    }

    protected void bindXMLComponents(View itemView) {

        this.imgOutletVector = itemView.findViewById(R.id.img_HolderHistoryOutletImageVector);

        this.txtCheckIn = itemView.findViewById(R.id.sct_HolderHistoryItemCheckIn);
        this.txtCheckOut = itemView.findViewById(R.id.sct_HolderHistoryItemCheckOut);

        this.txtTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletTitle);
        this.txtSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSuperSubTitle);
        this.txtSubSubSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSubSubTitle);
        this.txtSubSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSubTitle);

        this.imgCheckInIcon = itemView.findViewById(R.id.img_HolderHistoryOutletCheckInIcon);
        this.imgCheckOutIcon = itemView.findViewById(R.id.img_HolderHistoryOutletCheckOutIcon);
        this.imgOutletImage = itemView.findViewById(R.id.img_HolderHistoryOutletImage);

        this.pbImageLoader = itemView.findViewById(R.id.pb_HolderHistoryOutletLoader);
    }

    protected void prepareUI(Context context) {

        final VectorDrawableCompat iconCheckIn = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_check_in_24dp, null);
        final VectorDrawableCompat iconCheckOut = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_check_in_24dp, null);

        // setColorFilter on the ImageView tints whatever drawable it shows, so it does not matter
        // that the tint is applied before setImageDrawable.
        imgCheckInIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgCheckOutIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));

        imgCheckInIcon.setImageDrawable(iconCheckIn);
        imgCheckOutIcon.setImageDrawable(iconCheckOut);

        // This tinted home icon is the fallback that the Picasso error callback reveals when the
        // outlet photo cannot be loaded.
        VectorDrawableCompat iconFacility = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_home_24dp, null);
        imgOutletVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgOutletVector.setImageDrawable(iconFacility);
    }

    public void bindCheckIn(final SabianAttendance checkIn) {

        SabianOutlet outlet = checkIn.getOutlet();
        SabianRegion region = checkIn.getRegion();

        // Each subtitle below is built by String.format, with a string resource as the template
        // and one value passed in.
        this.txtTitle.setText(outlet.getName());
        this.txtSubTitle.setText(
                String.format(context.getResources().getString(R.string.history_item_region_title), region.name)
        );
        this.txtSubSubTitle.setText(
                String.format(context.getResources().getString(R.string.history_item_outlet_owner_title), outlet.getContactPerson())
        );
        this.txtSubSubSubTitle.setText(
                String.format(context.getResources().getString(R.string.history_item_outlet_phone), outlet.getContacts())
        );

        // The photo view is made visible before loading because fit() waits until the target has
        // been measured, and a GONE view never is; this also clears a fallback icon left on a
        // reused row by an earlier failed load.
        pbImageLoader.setVisibility(View.VISIBLE);
        imgOutletVector.setVisibility(View.GONE);
        imgOutletImage.setVisibility(View.VISIBLE);
        // fit() with centerCrop scales the image to fill the view's measured size and crops what
        // overflows, and the rounded transform is applied after that.
        Picasso.get()
                .load(outlet.getImage())
                .centerCrop()
                .fit()
                .transform(new RoundedImageTransform(10, 5))
                .into(imgOutletImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        pbImageLoader.setVisibility(View.GONE);
                        imgOutletVector.setVisibility(View.GONE);
                        imgOutletImage.setVisibility(View.VISIBLE);
                    }

                    // Any load failure hides the spinner and swaps the photo for the tinted home
                    // icon.
                    @Override
                    public void onError(Exception e) {
                        pbImageLoader.setVisibility(View.GONE);
                        imgOutletVector.setVisibility(View.VISIBLE);
                        imgOutletImage.setVisibility(View.GONE);
                    }
                });

        // Every "am" or "pm" substring is upper-cased, for example "9:05 am" becomes "9:05 AM";
        // any other occurrence of those letters in the string changes too.
        this.txtCheckIn.setText(checkIn.getCheckInTime(null).replace("am", "AM").replace("pm", "PM"));
        this.txtCheckOut.setText(checkIn.getCheckOutTime(null).replace("am", "AM").replace("pm", "PM"));
    }
}
