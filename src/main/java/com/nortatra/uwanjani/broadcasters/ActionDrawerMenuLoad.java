/*
 * Broadcasts drawer-menu load or update requests. The last Payload is kept, carrying the menu, the
 * requesting SabianActivity and an ACTION_LOAD or ACTION_UPDATE code.
 */
package com.nortatra.uwanjani.broadcasters;

import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.operations.SabianDrawerMenu;

public class ActionDrawerMenuLoad extends SabianObserverable {
    public static final int ACTION_LOAD = 10;
    public static final int ACTION_UPDATE = 11;
    private Payload payload;

    /**
     * The payload is stored before observers are notified, so they can also read it back through
     * getPayload.
     */
    public void trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(this.payload);
    }

    public Payload getPayload() {
        return payload;
    }

    public static Payload buildPayload() {
        return new Payload();
    }

    public static class Payload {
        SabianDrawerMenu drawerMenu;
        SabianActivity activity;
        /**
         * Defaults to 0 when unset, which matches neither ACTION_LOAD nor ACTION_UPDATE.
         */
        int action;

        public Payload(){}

        /**
         * Sets only the menu; activity stays null and action stays 0 until they are set.
         */
        public Payload(SabianDrawerMenu drawerMenu) {
            this.drawerMenu = drawerMenu;
        }

        public SabianDrawerMenu getDrawerMenu() {
            return drawerMenu;
        }

        public Payload setDrawerMenu(SabianDrawerMenu drawerMenu) {
            this.drawerMenu = drawerMenu;
            return this;
        }

        public SabianActivity getActivity() {
            return activity;
        }

        public Payload setActivity(SabianActivity activity) {
            this.activity = activity;
            return this;
        }

        public int getAction() {
            return action;
        }

        public Payload setAction(int action) {
            this.action = action;
            return this;
        }
    }
}
