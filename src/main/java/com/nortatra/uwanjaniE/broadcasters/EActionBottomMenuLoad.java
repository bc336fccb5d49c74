/*
 * Broadcasts a bottom-menu load to observers. A caller builds a Payload with buildPayload, fills
 * in the activity, menu items and BottomMenu through chained setters, and passes it to trigger.
 * trigger first stores the payload, so getPayload returns the last one sent. It then marks this
 * object changed and notifies observers with that payload.
 */
package com.nortatra.uwanjaniE.broadcasters;

import android.app.Activity;

import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem;
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjaniE.operations.BottomMenu;

import java.util.ArrayList;

public class EActionBottomMenuLoad extends SabianObserverable {
    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public void trigger(Payload payload)
    {
        this.payload = payload;

        setChanged();
        notifyObservers(this.payload);
    }

    public static Payload buildPayload()
    {
        return new Payload();
    }

    /**
     * Each setter returns this so calls can be chained. Any field that is never set stays null.
     */
    public static class Payload{
        private ArrayList<BottomMenuItem> menuItems;
        private Activity activity;
        private BottomMenu menuInitializer;


        public BottomMenu getMenuInitializer() {
            return menuInitializer;
        }

        public Activity getActivity() {
            return activity;
        }

        public ArrayList<BottomMenuItem> getMenuItems() {
            return menuItems;
        }

        public Payload setMenuInitializer(BottomMenu menuInitializer) {
            this.menuInitializer = menuInitializer;
            return this;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Payload setMenuItems(ArrayList<BottomMenuItem> menuItems) {
            this.menuItems = menuItems;
            return this;
        }
    }

}
