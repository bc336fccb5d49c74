/*
 * Shows one image as the body of a SabianModal. The image comes straight from a bitmap or is
 * fetched by Picasso from a URL, and the okay button is relabelled to close the modal.
 */
package com.dorbevan.modals;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A modal showing one image, from a bitmap or a URL.
 */
public class SabianImageModal extends SabianModal {

    private final ImageView image;

    public SabianImageModal(Context context) {
        super(context);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        setView(image);
        setOkayButtonText("Close");
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setImage(String url) {
        Picasso.get().load(url).into(image);
    }
}
