/*
 * Broadcasts login and logout events. A payload holding the context, the user, an action constant
 * and a proceed flag is stored and then sent to observers, and getPayload returns the last one
 * sent.
 */
package com.nortatra.uwanjani.broadcasters;

import android.content.Context;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.structures.SabianUser;

public class ActionUserSessionLoad extends SabianObserverable {
    public static final int ACTION_LOGIN=1;
    public static final int ACTION_LOGOUT=2;
    private Payload payload;

    static public Payload buildPayload(){
        return new Payload();
    }

    /**
     * Always returns true. Observers can report back by changing the public fields of the shared
     * payload.
     */
    public boolean trigger(Payload payload){
        this.payload=payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public Payload getPayload(){
        return this.payload;
    }

    static public class Payload{
        public Context context;
        public SabianUser user;
        public int action;
        /**
         * Stays true unless a caller or an observer sets it false.
         */
        public boolean canProceed=true;

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        public Payload setUser(SabianUser user) {
            this.user = user;
            return this;
        }

        public Payload setAction(int action) {
            this.action = action;
            return this;
        }

        public Payload setCanProceed(boolean canProceed) {
            this.canProceed = canProceed;
            return this;
        }
    }
}
