/*
 * Shows one PhotoItem as a centre-cropped thumbnail with a red remove button. The constructor sets
 * up the button icon once. Each bind picks an image library and a source, rewires the button to
 * the current item's listener, and sets the button's visibility from the item's delete flag.
 */
package com.nortatra.uwanjani.adapters.photos.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;

public class PhotoItemHolder extends RecyclerView.ViewHolder {

    private ImageView img;
    private ImageView imgClose;
    private Context context;

    public PhotoItemHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.context = context;

        img = itemView.findViewById(R.id.img_HolderQuestionPhotoItem);
        imgClose = itemView.findViewById(R.id.img_HolderQuestionPhotoItemRemove);

        imgClose.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.vc_cancel_24dp, null));
        imgClose.setColorFilter(ContextCompat.getColor(context, R.color.color_error));
    }

    public void loadItem(final PhotoItem item){

        // With Picasso the first non-null source wins, in the order file, then uri, then string.
        // With Glide the file is never consulted: the uri is used if present, and otherwise the
        // string.
        if(!item.isUseGlide()){
            if(item.getFile() != null){
                Picasso.get().load(item.getFile()).centerCrop().fit().into(img);
            }else if(item.getUri() != null){
                Picasso.get().load(item.getUri()).centerCrop().fit().into(img);
            }else{
                Picasso.get().load(item.getSource()).centerCrop().fit().into(img);
            }
        }else{
            RequestOptions options = new RequestOptions();
            // Unlike the Picasso branch there is no fit(); the only option applied is centre
            // cropping.
            options.centerCrop();

            if(item.getUri() != null){
                Glide.with(context).load(item.getUri()).apply(options).into(img);
            }else{
                Glide.with(context).load(item.getSource()).apply(options).into(img);
            }
        }

        // A new listener is set on every bind so that a recycled row reports the item it shows
        // now, not the one it was first bound to. A null listener makes the tap do nothing.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.getOnImageActionListener()!=null){
                    item.getOnImageActionListener().onImageClose(item);
                }
            }
        });

        // Both branches are needed because a reused row keeps whatever visibility an earlier item
        // left on it.
        if(!item.isAllowDelete()){
            imgClose.setVisibility(View.GONE);
        }else{
            imgClose.setVisibility(View.VISIBLE);
        }
    }
}
