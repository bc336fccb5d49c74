/*
 * Describes one entry of a bottom menu: its ID, title, image given as a string or as a drawable
 * resource, icon and text colors, notification counter, position and select listener. Every setter
 * returns the item, so calls can be chained. The value -1 (NO_INTEGER_CHANGES) marks an integer
 * field as not set, and copyChangesTo relies on it to push only the set fields onto another item.
 * Equality and hashing depend on the ID alone.
 */
package com.nortatra.uwanjani.adapters.horizontalMenu.models;

import androidx.annotation.DrawableRes;

import com.dorbevan.utilities.SabianUtilities;

public class BottomMenuItem {

    /**
     * Marks an integer field that was never set. Because the marker is -1, a real value of -1
     * can't be told apart from unset, and copyChangesTo skips it.
     */
    public static final int NO_INTEGER_CHANGES = -1;
    private OnMenuItemSelectListener onMenuItemSelectListener;
    private String ID;
    private String title;
    private String image;
    private int imageRes = NO_INTEGER_CHANGES;
    private boolean isVector = true;

    private int menuIconColor = NO_INTEGER_CHANGES;
    /**
     * Starts at -1, which is the same value as NO_INTEGER_CHANGES.
     */
    private int menuTextColor = -1;

    private boolean hasNotification = false;
    private int notificationCounter = NO_INTEGER_CHANGES;
    private boolean animateNotificationCounter = false;

    private int position = NO_INTEGER_CHANGES;

    //<editor-fold defaultstate="collapsed" desc="Constructors">
    public BottomMenuItem() {
    }

    public BottomMenuItem(String id) {
        ID = id;
    }

    /**
     * Leaves ID null and sets isVector to false.
     */
    public BottomMenuItem(String title, String image) {
        this.title = title;
        this.image = image;
        this.isVector = false;
    }

    /**
     * Uses the title as the ID, so two items built this way with the same title compare equal.
     */
    public BottomMenuItem(String title, @DrawableRes int imageRes) {
        this.title = title;
        this.ID = title;
        this.imageRes = imageRes;
        this.isVector = true;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Basic Properties">
    public String getTitle() {
        return title;
    }

    public BottomMenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getImage() {
        return image;
    }

    public BottomMenuItem setImage(String image) {
        this.image = image;
        return this;
    }

    public int getImageRes() {
        return imageRes;
    }

    public BottomMenuItem setImageRes(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public boolean isVector() {
        return isVector;
    }

    public BottomMenuItem setIsVector(boolean isVector) {
        this.isVector = isVector;
        return this;
    }

    public int getMenuTextColor() {
        return menuTextColor;
    }

    /**
     * Also overwrites the icon color with the same value. To give the icon its own color, call
     * setMenuIconColor after this.
     */
    public BottomMenuItem setMenuTextColor(int menuTextColor) {
        this.menuTextColor = menuTextColor;
        setMenuIconColor(menuTextColor);
        return this;
    }

    public int getMenuIconColor() {
        return menuIconColor;
    }

    public BottomMenuItem setMenuIconColor(int menuIconColor) {
        this.menuIconColor = menuIconColor;
        return this;
    }

    public int getNotificationCounter() {
        // Clamps the unset marker and any negative value to 0. For example, a stored -1 reads as 0
        // and a stored 5 reads as 5.
        return Math.max(notificationCounter, 0);
    }

    /**
     * Keeps hasNotification in step with the count: 3 gives true, while 0 or -1 give false.
     */
    public BottomMenuItem setNotificationCounter(int notificationCounter) {
        this.notificationCounter = notificationCounter;
        setHasNotification(notificationCounter > 0);
        return this;
    }

    public BottomMenuItem setNotificationCounter(int notificationCounter, boolean animate) {
        return setNotificationCounter(notificationCounter).setAnimateNotificationCounter(animate);
    }

    public OnMenuItemSelectListener getOnMenuItemSelectListener() {
        return onMenuItemSelectListener;
    }

    public BottomMenuItem setOnMenuItemSelectListener(OnMenuItemSelectListener onMenuItemSelectListener) {
        this.onMenuItemSelectListener = onMenuItemSelectListener;
        return this;
    }

    public String getID() {
        return ID;
    }

    public BottomMenuItem setID(String ID) {
        this.ID = ID;
        return this;
    }

    public boolean isHasNotification() {
        return hasNotification;
    }

    public BottomMenuItem setHasNotification(boolean hasNotification) {
        this.hasNotification = hasNotification;
        return this;
    }

    public boolean isAnimateNotificationCounter() {
        return animateNotificationCounter;
    }

    public BottomMenuItem setAnimateNotificationCounter(boolean animateNotificationCounter) {
        this.animateNotificationCounter = animateNotificationCounter;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public BottomMenuItem setPosition(int position) {
        this.position = position;
        return this;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Utilities">
    public void copyChangesTo(BottomMenuItem bottomMenuItem) {
        // Merges onto the target only the fields this item has set and leaves the rest of the
        // target as it is. ID, isVector and menuTextColor are never copied, so a text color
        // reaches the target only through the icon color that setMenuTextColor also set. The title
        // is copied only when SabianUtilities.IsStringEmpty reports it as not empty.
        if (!SabianUtilities.IsStringEmpty(this.title))
            bottomMenuItem.setTitle(this.title);

        if (this.image != null)
            bottomMenuItem.setImage(this.image);

        if (this.imageRes != NO_INTEGER_CHANGES)
            bottomMenuItem.setImageRes(this.imageRes);

        if (this.onMenuItemSelectListener != null)
            bottomMenuItem.setOnMenuItemSelectListener(this.onMenuItemSelectListener);

        if (this.menuIconColor != NO_INTEGER_CHANGES)
            bottomMenuItem.setMenuIconColor(this.menuIconColor);

        // Only a true value is copied, so this step can't switch animation off on the target.
        if (this.animateNotificationCounter)
            bottomMenuItem.setAnimateNotificationCounter(this.animateNotificationCounter);

        if (this.position != NO_INTEGER_CHANGES)
            bottomMenuItem.setPosition(this.position);

        // Copied last through setNotificationCounter, which also recomputes the target's
        // hasNotification. A hasNotification set directly on this item without a count is not
        // carried over.
        if (this.notificationCounter != NO_INTEGER_CHANGES)
            bottomMenuItem.setNotificationCounter(this.notificationCounter);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="equals and hashcode">
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BottomMenuItem that = (BottomMenuItem) o;
        // Compares by ID alone; title, image, colors and counts play no part. hashCode uses the
        // same field, so the two stay consistent in hash-based collections.
        return getID().equals(that.getID());
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Listeners">
    public interface OnMenuItemSelectListener {
        public void onClick(BottomMenuItem bottomMenuItem, int position);
    }
    //</editor-fold>
}
