/*
 * Broadcasts options-menu events to observers. A Payload carries the Menu and MenuInflater, a
 * MenuItem, the activity and an action type. trigger stores the payload for getPayload and always
 * returns true.
 */
package com.nortatra.uwanjani.broadcasters;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;

public class ActionInflaterMenuLoad extends SabianObserverable {
    /**
     * Observers branch on these to tell a creation payload from a selection payload.
     */
    public static final int ACTION_TYPE_ONCREATE = 101;
    public static final int ACTION_TYPE_ONSELECT = 102;
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public boolean trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    /**
     * Returns an empty payload with every reference null and actionType 0, which matches neither
     * constant, so the action type has to be set before trigger for observers to recognise it.
     */
    public static Payload payLoad() {
        return new Payload();
    }

    public static class Payload {
        Menu menu;
        MenuInflater inflater;
        Activity activity;
        int actionType;
        MenuItem menuItem;

        public Menu getMenu() {
            return menu;
        }

        public Payload setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public MenuInflater getInflater() {
            return inflater;
        }

        public Payload setInflater(MenuInflater inflater) {
            this.inflater = inflater;
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public int getActionType() {
            return actionType;
        }

        public Payload setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public MenuItem getMenuItem() {
            return menuItem;
        }

        public Payload setMenuItem(MenuItem menuItem) {
            this.menuItem = menuItem;
            return this;
        }
    }
}
