/*
 * Mutable model for one section of a home history list: a title, an optional button (text,
 * visibility flag, click listener) and a list of HistoryItem rows. Every setter returns this, so a
 * section can be built in one chained expression.
 */
package com.nortatra.uwanjani.adapters.admin.models;

import android.view.View;

import com.nortatra.uwanjani.adapters.history.models.HistoryItem;

import java.util.ArrayList;

public class HomeHistoryItem {

    private String title;
    private String buttonText;
    /**
     * Off until setDisplayButton(true); buttonText and the listener are kept whether or not the
     * button is shown.
     */
    private boolean displayButton = false;
    private View.OnClickListener onButtonClickListener;
    private ArrayList<HistoryItem> historyItems;

    public String getTitle() {
        return title;
    }

    public HomeHistoryItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getButtonText() {
        return buttonText;
    }

    public HomeHistoryItem setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public View.OnClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public HomeHistoryItem setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }

    /**
     * Null until either a list is set or addHistoryItem is called once.
     */
    public ArrayList<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    /**
     * Keeps the caller's list object itself, so later addHistoryItem calls add to that same list.
     */
    public HomeHistoryItem setHistoryItems(ArrayList<HistoryItem> historyItems) {
        this.historyItems = historyItems;
        return this;
    }

    /**
     * Creates the list lazily on the first add; after setHistoryItems(null) the next add starts a
     * new empty list.
     */
    public HomeHistoryItem addHistoryItem(HistoryItem historyItem) {
        if(historyItems==null){
            historyItems = new ArrayList<>();
        }
        this.historyItems.add(historyItem);
        return this;
    }

    public boolean isDisplayButton() {
        return displayButton;
    }

    public HomeHistoryItem setDisplayButton(boolean displayButton) {
        this.displayButton = displayButton;
        return this;
    }
}
