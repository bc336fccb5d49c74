/*
 * Binds a header entry to the drawer header layout: a title, an optional subtitle, an edit button
 * and a profile picture. For the picture, a remote image is loaded with Picasso into a circular
 * container, falling back in turn to the resource image, then the title's first letter, then the
 * default thumbnail. Without a remote image, a Uri is decoded into a round bitmap. Otherwise the
 * thumbnail shows the resource image. All views are looked up once in the constructor, and
 * setSource may run again each time the holder is rebound.
 */
package com.nortatra.uwanjani.adapters.drawer.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.dorbevan.controls.SabianFitImage;
import com.dorbevan.controls.circles.SabianCircleContainer;
import com.dorbevan.controls.picasso.CircleImageTransform;
import com.dorbevan.utilities.SabianUtilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerHeaderSource;

public class DrawerHeaderHolder extends RecyclerView.ViewHolder {

    TextView titleText;
    TextView subTitleText;
    BootstrapCircleThumbnail img;
    SabianFitImage editBtnImage;

    DrawerHeaderSource source;
    View view;
    Context context;

    SabianCircleContainer sccImageContainer;
    SabianFitImage imgProfile;
    ProgressBar pbImageLoader;
    TextView txtProfileText;

    public DrawerHeaderHolder(View itemView, Context context) {
        super(itemView);
        view = itemView;
        this.context = context;
        // The context must be assigned first, because init_elements uses it to build the edit
        // icon.
        init_elements();
        sccImageContainer = (SabianCircleContainer) view.findViewById(R.id.scc_DrawerHolderImageContainer);
        imgProfile = (SabianFitImage) view.findViewById(R.id.sfi_DrawerHolderImage);
        pbImageLoader = (ProgressBar) view.findViewById(R.id.pb_DrawerHolderImageLoader);
        txtProfileText = (TextView) view.findViewById(R.id.sct_DrawerHolderImageText);
    }

    private void init_elements(){
        titleText = (TextView) findViewById(R.id.txt_UserNames);
        subTitleText = (TextView) findViewById(R.id.txt_UserDescription);
        img = (BootstrapCircleThumbnail) findViewById(R.id.bct_CycleUserImage);
        editBtnImage = (SabianFitImage) findViewById(R.id.sfi_CycleUserEdit);
        Drawable draw = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_sabian_mode_edit_24dp, null);
        editBtnImage.setImageDrawable(draw);
    }

    public void setSource(final DrawerHeaderSource source){
        this.source = source;
        titleText.setText(source.getTitle());
        subTitleText.setText(source.getSubTitle());
        // The thumbnail always gets the resource image first. The remote and Uri branches below
        // hide it again when they supply a picture.
        img.setImage(source.getImageRes());
        // This branch only hides the thumbnail. It is made visible again only by the last fallback
        // in the Picasso error path.
        if(!source.isDisplayImage()){
            img.setVisibility(View.GONE);
        }

        // With no subtitle, the title is centred horizontally by changing its existing layout
        // params in place. This cast requires the title's parent to be a LinearLayout.
        if(SabianUtilities.IsStringEmpty(source.getSubTitle())){
            subTitleText.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }
        // Without a listener, the edit button keeps any listener set by an earlier bind.
        if(source.getEditClickListener() != null){
            editBtnImage.setOnClickListener(source.getEditClickListener());
        }

        // The remote image wins over the Uri. The progress bar stays visible until Picasso reports
        // back through the callback, and both outcomes hide it.
        if(source.getImage() != null){
            SabianUtilities.WriteLog("Image loaded nigga");
            img.setVisibility(View.GONE);
            sccImageContainer.setVisibility(View.VISIBLE);
            // centerCrop with fit sizes the request to imgProfile's measured bounds before the
            // circle transform rounds it.
            Picasso.get().load(source.getImage())
                    .centerCrop()
                    .fit()
                    .transform(new CircleImageTransform())
                    .into(imgProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbImageLoader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            pbImageLoader.setVisibility(View.GONE);
                            // Fall back to the resource image, then the title's first letter, then the default thumbnail
                            if(source.getImageRes() > -1){
                                // A resource id above -1 counts as set. Any value of -1 or lower
                                // moves on to the title-letter fallback.
                                Picasso.get().load(source.getImageRes())
                                        .centerCrop()
                                        .fit()
                                        .transform(new CircleImageTransform())
                                        .into(imgProfile);
                            }else{
                                if(!SabianUtilities.IsStringEmpty(source.getTitle())){
                                    txtProfileText.setVisibility(View.VISIBLE);
                                    imgProfile.setVisibility(View.GONE);
                                    // Shows only the first character of the title, so a title of
                                    // "Uwanjani" shows "U".
                                    txtProfileText.setText(source.getTitle().substring(0, 1));
                                }else {
                                    img.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

        }else if(source.getUri() != null){
            // The Uri is decoded right here, with no asynchronous load, so the progress bar is
            // hidden at once.
            Bitmap myImg = SabianUtilities.getRoundBitmapImage(context, source.getUri());
            imgProfile.setImageBitmap( myImg );
            img.setVisibility(View.GONE);
            sccImageContainer.setVisibility(View.VISIBLE);
            pbImageLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves ids within this item's view only, and init_elements relies on it.
     */
    public View findViewById(int id){
        return this.view.findViewById(id);
    }

}
