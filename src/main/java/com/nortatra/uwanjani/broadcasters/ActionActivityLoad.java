/*
 * Broadcasts activity lifecycle steps to observers, using a Payload that carries the calling
 * activity, a launch-type code from the constants below, optional arguments and two flags. Each
 * trigger overload stores the payload it sends, so getPayload returns the last one broadcast.
 */
package com.nortatra.uwanjani.broadcasters;

import android.app.Activity;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;

public class ActionActivityLoad extends SabianObserverable {
    /**
     * Launch-type codes that observers compare against getLaunchType; they are plain ints, so any
     * value is accepted.
     */
    public static final int ACTIVITY_LOAD_CREATE = 101;
    public static final int ACTIVITY_LOAD_PERMISSION_REQUEST = 102;
    public static final int ACTIVITY_LOAD_DATA = 103;
    public static final int  ACTIVITY_LOAD_UI = 105;
    public static final int ACTIVITY_LOAD_START = 106;
    public static final int ACTIVITY_LOAD_RESUME = 107;
    public static final int ACTIVITY_LOAD_STOP = 108;
    public static final int ACTIVITY_LOAD_DESTROY = 109;
    public static final int ACTIVITY_LOAD_MENU = 210;

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    /**
     * Reuses the stored payload when one exists and changes only activity and launch type, so
     * args, isMain and canProceed keep whatever an earlier trigger set. Example: a trigger with
     * args X followed by this overload resends X under the new launch type.
     */
    public void trigger(Activity caller, int launchType) {
        if((this.payload == null))
            this.payload = new Payload(caller, launchType);
        else {
            this.payload.setActivity(caller);
            this.payload.setLaunchType(launchType);
        }

        setChanged();
        notifyObservers(this.payload);
    }

    /**
     * Always builds a fresh Payload, so no earlier args or flags carry over.
     */
    public void trigger(Activity caller, int launchType, Object ... args) {
        this.payload = new Payload(caller, launchType, args);
        setChanged();
        notifyObservers(this.payload);
    }

    /**
     * hasMenu is stored as isMain on the new payload.
     */
    public void trigger(Activity caller, int launchType, boolean hasMenu, Object ... args) {
        this.payload = new Payload(caller, launchType, hasMenu, args);
        setChanged();
        notifyObservers(this.payload);
    }

    /**
     * The caller's payload becomes the stored one, and its activity is overwritten with caller; a
     * null payload throws at setActivity.
     */
    public void trigger(Activity caller, Payload payload) {
        payload.setActivity(caller);
        this.payload = payload;
        this.setChanged();
        this.notifyObservers(this.payload);
    }

    public static Payload buildPayload(){
        return new Payload();
    }

    public static class Payload {
        int launchType;
        Activity activity;
        boolean isMain;
        Object[] args;
        /**
         * Only set through setCanProceed and false by default; no trigger overload touches it.
         */
        boolean canProceed;

        public Payload() {}

        public Payload(Activity caller, int launchType) {
            this.launchType = launchType;
            this.activity = caller;
        }

        public Payload(Activity caller, int launchType, Object ... args){
            this(caller, launchType);
            this.args = args;
        }

        public Payload(Activity caller, int launchType, boolean hasMenu, Object ... args){
            this(caller, launchType);
            this.isMain = hasMenu;
            this.args = args;
        }

        public Payload setCanProceed(boolean canProceed) {
            this.canProceed = canProceed;
            return this;
        }

        public int getLaunchType() {
            return launchType;
        }

        public Activity getActivity() {
            return activity;
        }

        public Object[] getArgs() {
            return args;
        }

        public boolean isMain() {
            return isMain;
        }

        public boolean isCanProceed() {
            return canProceed;
        }

        public Payload setLaunchType(int launchType) {
            this.launchType = launchType;
            return this;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Payload setArgs(Object[] args) {
            this.args = args;
            return this;
        }

        public Payload setMain(boolean main) {
            isMain = main;
            return this;
        }
    }
}
