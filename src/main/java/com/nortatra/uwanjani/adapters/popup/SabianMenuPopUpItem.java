/*
 * Holds the data for one popup menu entry: a title, an icon resource, whether that icon is a
 * vector, color resources for the text and the icon, and an optional selection callback. Setters
 * return the same object, so calls can be chained after either constructor.
 */
package com.nortatra.uwanjani.adapters.popup;

import com.nortatra.uwanjani.R;

public class SabianMenuPopUpItem {

    private OnMenuItemSelected onMenuItemSelected;
    private int icon;
    private String title;
    /**
     * Picks the adapter's branch: true builds a VectorDrawableCompat and tints it with iconColor,
     * while false sets the icon directly and iconColor is not used.
     */
    private boolean isVector = true;
    /**
     * Both colors are resource ids rather than color values, and both start as the drawer text
     * color.
     */
    private int textColor = R.color.uwanjani_drawer_text_color;
    private int iconColor = R.color.uwanjani_drawer_text_color;


    /**
     * Receives the chosen entry; the two-argument constructor leaves this callback null until
     * setOnMenuItemSelected is called.
     */
    public interface OnMenuItemSelected {
        void OnSelect(SabianMenuPopUpItem item);
    }


    public SabianMenuPopUpItem(String title, int icon) {
        this.icon = icon;
        this.title = title;
    }

    public SabianMenuPopUpItem(String title, int icon, OnMenuItemSelected onSelected) {
        this.icon = icon;
        this.title = title;
        this.onMenuItemSelected = onSelected;
    }


    public int getIcon() {
        return icon;
    }

    public SabianMenuPopUpItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SabianMenuPopUpItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isVector() {
        return isVector;
    }

    public SabianMenuPopUpItem setVector(boolean vector) {
        isVector = vector;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public SabianMenuPopUpItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public SabianMenuPopUpItem setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public OnMenuItemSelected getOnMenuItemSelected() {
        return onMenuItemSelected;
    }

    public SabianMenuPopUpItem setOnMenuItemSelected(OnMenuItemSelected onMenuItemSelected) {
        this.onMenuItemSelected = onMenuItemSelected;
        return this;
    }

}
