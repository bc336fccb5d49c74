/*
 * Describes one photo that can come from a Uri, a File or a source string. It also carries display
 * options (library choice, whether it can be deleted) and an optional listener that the holder's
 * remove button calls. The setters return this, so an item can be configured in one chained
 * expression after construction.
 */
package com.nortatra.uwanjani.adapters.photos.models;

import android.net.Uri;

import java.io.File;

import org.joda.time.DateTime;

public class PhotoItem {

    /**
     * Each source constructor sets its matching flag, but the setters change only the source
     * value, so a flag can disagree with the field that is actually filled.
     */
    boolean useUri = false;
    boolean useFile = false;
    boolean useString = false;
    boolean useGlide = false;

    private Uri uri;
    private File file;
    private String source;
    private DateTime dateTaken;
    private OnImageActionListener onImageActionListener;

    private int ID;
    /**
     * Deletion is on by default, so the holder shows the remove button unless
     * setAllowDelete(false) is called.
     */
    private boolean allowDelete = true;

    public PhotoItem() {
    }

    public PhotoItem(Uri uri) {
        this.uri = uri;
        useUri = true;
    }

    public PhotoItem(File file) {
        this.file = file;
        useFile = true;
    }

    public PhotoItem(String source) {
        this.source = source;
        useString = true;
    }

    public PhotoItem setOnImageActionListener(OnImageActionListener onImageActionListener) {
        this.onImageActionListener = onImageActionListener;
        return this;
    }

    public OnImageActionListener getOnImageActionListener() {
        return onImageActionListener;
    }

    public String getSource() {
        return source;
    }

    public PhotoItem setSource(String source) {
        this.source = source;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public PhotoItem setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public File getFile() {
        return file;
    }

    public PhotoItem setFile(File file) {
        this.file = file;
        return this;
    }

    public int getID() {
        return ID;
    }

    public PhotoItem setID(int ID) {
        this.ID = ID;
        return  this;
    }

    public DateTime getDateTaken() {
        return dateTaken;
    }

    public PhotoItem setDateTaken(DateTime dateTaken) {
        this.dateTaken = dateTaken;
        return this;
    }

    public boolean isUseGlide() {
        return useGlide;
    }

    public PhotoItem setUseGlide(boolean useGlide) {
        this.useGlide = useGlide;
        return this;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public PhotoItem setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
        return this;
    }

    /**
     * Identity rests on the uri alone. Items built from a File or a string, with no uri, are all
     * equal to each other and all share hash 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhotoItem photoItem = (PhotoItem) o;
        return getUri() != null ? getUri().equals(photoItem.getUri()) : photoItem.getUri() == null;
    }

    @Override
    public int hashCode() {
        return getUri() != null ? getUri().hashCode() : 0;
    }

    /**
     * Receives the item whose remove button was tapped. The holder calls it only when a listener
     * has been set.
     */
    public interface  OnImageActionListener{
        void onImageClose(PhotoItem photoItem);
    }

}
