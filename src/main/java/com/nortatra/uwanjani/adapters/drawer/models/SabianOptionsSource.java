/*
 * Describes one selectable option by its text, description, icon string and colour, and by whether
 * its icon is displayed. The click listener gets only an int position, not the option itself, and
 * each setter returns the option so calls can be chained.
 */
package com.nortatra.uwanjani.adapters.drawer.models;

public class SabianOptionsSource {

    public String text;
    public String description;
    public String icon;
    public int color;
    /**
     * True by default, so the icon is shown unless setDisplayIcon(false) is called.
     */
    private boolean displayIcon = true;

    public OnOptionClickListener listener;

    public SabianOptionsSource(String text, String icon, String description, int color) {
        this.text = text;
        this.icon = icon;
        this.description = description;
        this.color = color;
    }

    public OnOptionClickListener getListener() {
        return listener;
    }

    public SabianOptionsSource setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean displayIcon() {
        return displayIcon;
    }

    public SabianOptionsSource setDisplayIcon(boolean displayIcon) {
        this.displayIcon = displayIcon;
        return this;
    }

    public interface OnOptionClickListener {
        public void onItemClick(int position);
    }
}
