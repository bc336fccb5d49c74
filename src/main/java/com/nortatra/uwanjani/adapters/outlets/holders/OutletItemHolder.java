/*
 * Shows one SabianOutlet in a recycler row: its name, its contacts, its contact person, a remote
 * image and a trailing marker. The constructor finds the views and builds the three vector icons
 * once. Each loadOutlet call then resets every image and tint to its default, starts an
 * asynchronous Picasso load, and lets the callback switch between the loader, the photo and the
 * fallback home icon. Because rows are reused, each bind has to reset all of this state rather
 * than assume a fresh view.
 */
package com.nortatra.uwanjani.adapters.outlets.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.dorbevan.controls.picasso.RoundedImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.structures.SabianOutlet;

@Deprecated
public class OutletItemHolder extends RecyclerView.ViewHolder {

    Context context;
    TextView txtTitle;
    TextView txtSubTitle;
    TextView txtSuperSubTitle;
    ImageView imgImage;
    ImageView imgVector;
    ProgressBar pbImageLoader;
    ImageView imgChecked;

    FontAwesomeText ftAccess;

    VectorDrawableCompat vcHome;
    VectorDrawableCompat vcChecked;
    VectorDrawableCompat vcChevron;

    /**
     * Both values go straight to RoundedImageTransform on every image load.
     */
    private int transformRadius = 10;
    private int transformMargin = 5;

    public OutletItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        txtTitle = itemView.findViewById(R.id.sct_ViewHolderOutletTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_ViewHolderOutletSubTitle);
        txtSuperSubTitle = itemView.findViewById(R.id.sct_ViewHolderOutletSuperSubTitle);

        imgImage = itemView.findViewById(R.id.img_ViewHolderOutletImage);
        imgVector = itemView.findViewById(R.id.img_ViewHolderOutletImageVector);
        pbImageLoader = itemView.findViewById(R.id.pb_ViewHolderOutletLoader);
        imgChecked = itemView.findViewById(R.id.img_ViewHolderOutletChecked);

        ftAccess = itemView.findViewById(R.id.fat_ViewHolderOutletIcon);

        // The drawables are created once per holder and shared by every bind, so binding a row
        // does not parse the vector resources again.
        vcHome = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_home_24dp, null);
        vcChecked = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_check_circle_white_24dp, null);
        vcChevron = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_chevron_right_24dp, null);
    }

    public void loadOutlet(SabianOutlet outlet){

        //True Defaults Set Here
        imgVector.setImageDrawable(vcHome);
        imgChecked.setImageDrawable(vcChevron);

        imgVector.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.outlet_light_dark));

        // Exactly one of these runs when the request finishes. A success shows the loaded photo.
        // An error hides the photo slot and falls back to the home vector that was set above.
        Callback imageCallBack = new Callback() {
            @Override
            public void onSuccess() {
                pbImageLoader.setVisibility(View.GONE);
                imgVector.setVisibility(View.GONE);
                imgImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                pbImageLoader.setVisibility(View.GONE);
                imgVector.setVisibility(View.VISIBLE);
                imgImage.setVisibility(View.GONE);

            }
        };

        // The image view stays VISIBLE while loading because fit() waits until the target has been
        // measured, and a GONE view would not get a size.
        pbImageLoader.setVisibility(View.VISIBLE);
        imgVector.setVisibility(View.GONE);
        imgImage.setVisibility(View.VISIBLE);
        Picasso.get().load(outlet.getImage()).centerCrop().fit()
                .transform(new RoundedImageTransform(transformRadius, transformMargin)).into(imgImage, imageCallBack);
        txtTitle.setText(outlet.getName());
        txtSubTitle.setText("Contacts : " + outlet.getContacts());
        txtSuperSubTitle.setText(outlet.getContactPerson());

        // Only checked outlets change the marker: the chevron set above is swapped for the check
        // icon, tinted with the theme colour.
        if(outlet.isChecked()){
            imgChecked.setImageDrawable(vcChecked);
            imgChecked.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        }
    }
}
