package com.nortatra.uwanjani.controls

import android.net.Uri
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import com.nortatra.uwanjani.R

/**
 * Set the image of this imageView using picasso
 */
fun ImageView.setImage(url: String, placeHolder: Int? = R.mipmap.ic_placeholder, transform : Transformation? = null){
    // A null placeHolder skips the placeholder; otherwise ic_placeholder shows until the image
    // loads.
    val creator = Picasso.get()
        .load(url)


    /**
     * Set a place holder if provided
     */
    placeHolder?.let {
        creator.placeholder(it)
    }

    /**
     * Set a transformation if provided
     */
    transform?.let {
        creator.transform(
            it
        )
    }

    // centerCrop needs a target size, and fit supplies the ImageView's measured size, so the
    // request waits until the view has been laid out.
    creator.centerCrop()
        .fit()
        .into(this)
}

/**
 * Same as the url overload, loading a drawable resource id.
 */
fun ImageView.setImage(image: Int, placeHolder: Int? = R.mipmap.ic_placeholder, transform : Transformation? = null){
    val creator = Picasso.get()
        .load(image)

    /**
     * Set a place holder if provided
     */
    placeHolder?.let {
        creator.placeholder(it)
    }


    /**
     * Set a transformation if provided
     */
    transform?.let {
        creator.transform(
            it
        )
    }

    creator.centerCrop()
        .fit()
        .into(this)
}

/**
 * Same as the url overload, loading from a Uri.
 */
fun ImageView.setImage(uri: Uri, placeHolder: Int? = R.mipmap.ic_placeholder, transform : Transformation? = null){
    val creator = Picasso.get()
        .load(uri)

    placeHolder?.let {
        creator.placeholder(it)
    }


    /**
     * Set a transformation if provided
     */
    transform?.let {
        creator.transform(
            it
        )
    }

    creator.centerCrop()
        .fit()
        .into(this)
}
