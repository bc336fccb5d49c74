/*
 * Broadcasts notification events to observers through a Payload that extends SabianPayload. It
 * adds a notification type string, an event item, a context, an activity and a flag for whether it
 * was published inside an activity. trigger stores the payload for getPayload and always returns
 * true.
 */
package com.nortatra.uwanjani.broadcasters;

import android.content.Context;

import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.broadcasters.structures.SabianPayload;
import com.nortatra.uwanjani.sockets.models.IEventItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ActionNotificationLoad extends SabianObserverable {
    /**
     * Values for notificationType; the field is a free string, so any other value passes through
     * unchecked.
     */
    public static final String NOTIFICATION_MESSAGE = "message";
    public static final String NOTIFICATION_ROUTE_CHANGE = "routeChange";
    private Payload payload;

    public static Payload buildPayload(){
        return new Payload();
    }

    public boolean trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * Every setter, including the overridden SabianPayload ones, returns Payload, so one chain can
     * mix inherited and local setters without a cast.
     */
    public static class Payload extends SabianPayload {

        private String notificationType;
        private IEventItem item;
        /**
         * False by default until setPublishedInActivity is called.
         */
        private boolean isPublishedInActivity;
        private Context context;
        private SabianActivity activity;

        public String getNotificationType() {
            return notificationType;
        }

        public Payload setNotificationType(String notificationType) {
            this.notificationType = notificationType;
            return this;
        }

        public boolean isPublishedInActivity() {
            return isPublishedInActivity;
        }

        public Payload setPublishedInActivity(boolean publishedInActivity) {
            isPublishedInActivity = publishedInActivity;
            return this;
        }

        public IEventItem getItem() {
            return item;
        }

        public Payload setItem(IEventItem item) {
            this.item = item;
            return this;
        }

        /**
         * Overridden only to narrow the return type; the value itself is handled by the
         * SabianPayload setter.
         */
        @Override
        public Payload setProceedAction(Function0<Unit> proceedAction) {
            super.setProceedAction(proceedAction);
            return this;
        }

        @Override
        public Payload setCanProceed(boolean canProceed) {
            super.setCanProceed(canProceed);
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        public SabianActivity getActivity() {
            return activity;
        }

        public Payload setActivity(SabianActivity activity) {
            this.activity = activity;
            return this;
        }
    }
}
