/*
 * Row holder for an outlet history list. The constructor finds the row's views once and sets
 * tinted vector icons for the location, the type action and a home placeholder. bindOutlet fills
 * the texts from a SabianOutlet and loads the outlet image asynchronously with Picasso. The loader
 * spinner, image view and placeholder are switched before the load and again in its callback, so
 * after the load finishes exactly one of image or placeholder is visible.
 */
package com.nortatra.uwanjani.adapters.outlets;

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

public class HolderOutletHistory extends RecyclerView.ViewHolder {

    protected ImageView imgLocationIcon;
    protected TextView txtSubSubTitle;
    protected TextView txtOutletType;
    protected TextView txtOutletPosition;
    protected TextView txtTitle;
    protected TextView txtSubTitle;

    protected ImageView imgOutletImage;
    protected ImageView imgOutletVector;
    protected ImageView imgTypeAction;
    protected final TextView txtSubSubSubTitle;
    protected ProgressBar pbLoader;
    protected ProgressBar pbImageLoader;

    protected SabianAttendance checkIn;
    protected Context context;

    /**
     * The context is kept because bindOutlet also needs it for format strings.
     */
    public HolderOutletHistory(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imgOutletVector = itemView.findViewById(R.id.img_HolderHistoryOutletImageVector);
        txtOutletPosition = itemView.findViewById(R.id.sct_HolderHistoryItemOutletPosition);
        txtOutletType = itemView.findViewById(R.id.sct_HolderHistoryItemOutletType);
        txtTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletTitle);
        // Field names and layout ids do not line up: txtSubTitle holds the view with the
        // SuperSubTitle id, and the two lines below swap SubTitle and SubSubTitle, so bindOutlet's
        // region text lands in the SuperSubTitle view.
        txtSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSuperSubTitle);
        txtSubSubSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSubSubTitle);
        txtSubSubTitle = itemView.findViewById(R.id.sct_HolderHistoryOutletSubTitle);
        imgLocationIcon = itemView.findViewById(R.id.img_HolderHistoryOutletLocationIcon);
        imgTypeAction = itemView.findViewById(R.id.img_HolderHistoryOutletTypeIcon);
        imgOutletImage = itemView.findViewById(R.id.img_HolderHistoryOutletImage);
        pbImageLoader = itemView.findViewById(R.id.pb_HolderHistoryOutletLoader);

        // These icons do not depend on the outlet, so they are set once here and left untouched by
        // bindOutlet.
        VectorDrawableCompat vcLocationIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_business_24dp, null);
        VectorDrawableCompat vcTypeAction = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_compare_arrows_24dp, null);
        imgLocationIcon.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgTypeAction.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgLocationIcon.setImageDrawable(vcLocationIcon);
        imgTypeAction.setImageDrawable(vcTypeAction);

        // The home vector is the fallback shown when the outlet image fails to load.
        VectorDrawableCompat vcHome = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_home_24dp, null);
        imgOutletVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgOutletVector.setImageDrawable(vcHome);

    }





    /**
     * outlet.region, outletPosition and outletType are dereferenced without checks, so each must
     * be non-null.
     */
    public void bindOutlet(SabianOutlet outlet)
    {
        SabianRegion region = outlet.region;

        // Set title
        txtTitle.setText(outlet.getName());
        // Each string resource is a format pattern filled with a single value, here the region
        // name.
        txtSubTitle.setText(String.format(context.getResources().getString(R.string.history_item_region_title), region.name));
        txtSubSubTitle.setText(String.format(context.getResources().getString(R.string.history_item_outlet_owner_title), outlet.getContactPerson()));
        txtSubSubSubTitle.setText(String.format(context.getResources().getString(R.string.history_item_outlet_phone), outlet.getContacts()));

        // Set image
        pbImageLoader.setVisibility(View.VISIBLE);
        // Together with showing the spinner, this resets a reused row to the loading state before
        // the new image request starts.
        imgOutletVector.setVisibility(View.GONE);
        imgOutletImage.setVisibility(View.VISIBLE);
        // fit() sizes the image to the view's measured bounds and centerCrop fills them; the
        // transform gets radius 10 and margin 5, matching the values OutletsListAdapter uses.
        Picasso.get().load(outlet.getImage()).centerCrop().fit().transform(new RoundedImageTransform(10,5)).into(imgOutletImage, new Callback() {
            @Override
            public void onSuccess() {
                pbImageLoader.setVisibility(View.GONE);
                imgOutletVector.setVisibility(View.GONE);

                imgOutletImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                // On failure the spinner and image view are hidden and the home placeholder is
                // shown in their place.
                pbImageLoader.setVisibility(View.GONE);
                imgOutletVector.setVisibility(View.VISIBLE);

                imgOutletImage.setVisibility(View.GONE);
            }
        });

        // Set outlet details
        txtOutletPosition.setText(outlet.outletPosition.getName());
        // Position and type each display the name of their object.
        txtOutletType.setText(outlet.outletType.getName());
    }
}
