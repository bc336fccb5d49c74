/*
 * Holds the data a drawer header row shows, with the title kept by the DrawerMenuGroupSource
 * parent and the rest here. A header is built either with an explicit ID or from a title, sub
 * title and image resource under DEFAULT_ID. setDisplayImage and setEditClickListener return this
 * so they can be chained after construction; the other setters return nothing.
 */
package com.nortatra.uwanjani.adapters.drawer.models;

import android.net.Uri;
import android.view.View;

/**
 * The drawer's header entry, a menu group of its own: a title, a sub title, an image (a URL, else a
 * resource) and an edit action. The default header's ID is "101".
 */
public class DrawerHeaderSource extends DrawerMenuGroupSource {
    public static final String DEFAULT_ID = "101";

    private String subTitle;
    private String image;
    private Uri uri;
    /**
     * -1 marks that no image resource was given; the three-argument constructor replaces it.
     */
    private int imageRes = -1;
    private boolean displayImage = true;
    private View.OnClickListener editClickListener;

    public DrawerHeaderSource(String ID) {
        super(ID);
    }

    /**
     * Headers made this way all share DEFAULT_ID, so they cannot be told apart by ID.
     */
    public DrawerHeaderSource(String title, String subTitle, int imageRes) {
        super(DEFAULT_ID);
        setTitle(title);
        this.subTitle = subTitle;
        this.imageRes = imageRes;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Uri getUri() {
        return uri;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isDisplayImage() {
        return displayImage;
    }

    public DrawerHeaderSource setDisplayImage(boolean displayImage) {
        this.displayImage = displayImage;
        return this;
    }

    public View.OnClickListener getEditClickListener() {
        return editClickListener;
    }

    public DrawerHeaderSource setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
        return this;
    }
}
