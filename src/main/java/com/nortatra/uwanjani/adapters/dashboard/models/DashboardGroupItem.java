/*
 * Describes one dashboard section: a title, an optional action button with its text and click
 * listener, and a list of DashboardItem entries. Every setter returns this, so a group can be
 * built with chained calls. displayButton starts false, so the button stays off unless
 * setDisplayButton(true) is called.
 */
package com.nortatra.uwanjani.adapters.dashboard.models;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DashboardGroupItem {

    private String title;

    private String buttonText;

    private View.OnClickListener onButtonClickListener;

    private ArrayList<DashboardItem> dashboardItems;

    private boolean displayButton = false;

    public String getTitle() {
        return title;
    }

    public DashboardGroupItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getButtonText() {
        return buttonText;
    }

    public DashboardGroupItem setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public View.OnClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public DashboardGroupItem setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }

    /**
     * Returns the group's own list, not a copy, so a caller that changes it changes this group; it
     * is null until setDashboardItems or addHistoryItem is called.
     */
    public ArrayList<DashboardItem> getDashboardItems() {
        return dashboardItems;
    }

    public DashboardGroupItem setDashboardItems(List<DashboardItem> dashboardItems) {
        // The entries are copied into a new ArrayList, so later changes to the caller's list do
        // not reach this group; a null argument makes the ArrayList constructor throw
        // NullPointerException.
        this.dashboardItems = new ArrayList<>(dashboardItems);
        return this;
    }

    public DashboardGroupItem addHistoryItem(DashboardItem dashboardItem) {

        // The list is created on first use, so items can be added without calling
        // setDashboardItems first.
        if (dashboardItems == null)
            this.dashboardItems = new ArrayList<>();

        this.dashboardItems.add(dashboardItem);

        return this;
    }

    public boolean isDisplayButton() {
        return displayButton;
    }

    public DashboardGroupItem setDisplayButton(boolean displayButton) {
        this.displayButton = displayButton;
        return this;
    }

}
