/*
 * Broadcasts offline-list events. A caller builds a Payload from a context, fills in the load
 * type, activity, manager or status data through chained setters, and passes it to trigger.
 * trigger hands that same object to each registered observer. The load-type constants tell
 * observers whether to load the list, update it or load a count.
 */
package com.nortatra.uwanjani.broadcasters;

import android.content.Context;

import com.nortatra.uwanjani.OfflineActivity;
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem;
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.operations.managers.OfflineActionManager;
import com.nortatra.uwanjani.structures.offline.OfflineStatusData;

public class ActionOfflineDataListLoad extends SabianObserverable {
    public static final int OFFLINE_LOAD_LIST =  101;
    public static final int OFFLINE_UPDATE_LIST =  102;
    public static final int OFFLINE_LOAD_COUNT =  103;

    /**
     * Marks the broadcaster changed before notifying, the order Observable-style notification
     * needs for observers to receive the payload.
     */
    public void trigger(Payload payload){
        setChanged();
        notifyObservers(payload);
    }

    static public Payload buildPayload(Context context){
        return new Payload(context);
    }

    static public class Payload{
        public int loadType;
        public OfflineStatusData statusData;
        public Context context;
        public OfflineActivity activity;
        public OfflineActionManager manager;

        public Payload(Context context){
            this.context=context;
        }

        public Payload setLoadType(int loadType) {
            this.loadType = loadType;
            return this;
        }

        public Payload setActivity(OfflineActivity activity) {
            this.activity = activity;
            return this;
        }

        public Payload setStatusData(OfflineStatusData statusData) {
            this.statusData = statusData;
            return this;
        }

        /**
         * Sets the item's offline type from its counter before storing it. The status data is
         * created on demand, so adding a first item to a payload without one still has a container
         * to go into.
         */
        public void addOfflineItem(OfflineItem item){
            item.setOfflineTypeBasedOnCounter();
            if(statusData ==null)
                statusData =new OfflineStatusData();

            statusData.addItem(item);
        }

        public Payload setManager(OfflineActionManager manager) {
            this.manager = manager;
            return this;
        }
    }
}
