/*
 * Broadcasts data download and write stages to observers. A generic Payload carries the stage
 * code, the data item or its JSON, a context, a view model and a source label. trigger stores the
 * payload for getPayload and always returns true.
 */
package com.nortatra.uwanjani.broadcasters;

import android.content.Context;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.structures.data.IData;
import com.nortatra.uwanjaniE.viewModels.MainViewModel;

public class ActionDataLoader extends SabianObserverable {
    /**
     * The in-progress codes sit apart from their before/after pairs (-1 beside 0 and 1, 10 beside
     * 11 and 12), so observers should match exact values rather than numeric order.
     */
    public static final int ACTION_DOWNLOADING = -1;
    public static final int ACTION_BEFORE_DOWNLOAD = 0;
    public static final int ACTION_AFTER_DOWNLOAD = 1;
    public static final int ACTION_BEFORE_WRITE = 11;
    public static final int ACTION_AFTER_WRITE = 12;
    public static final int ACTION_WRITING = 10;

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    public boolean trigger(Payload payload){
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public static class Payload<T extends IData> {
        public int action;
        public T data;
        public Context context;
        public String dataJson;
        public MainViewModel viewModel;
        public String sourceContext;

        /**
         * Most setters return the raw Payload type, so chained calls lose T after the first of
         * them; only setViewModel keeps Payload<T>.
         */
        public Payload setData(T data) {
            this.data = data;
            return this;
        }

        public Payload setDataJson(String dataJson) {
            this.dataJson = dataJson;
            return this;
        }

        public Payload<T> setViewModel(MainViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }

        public Payload setAction(int action) {
            this.action = action;
            return this;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }

        public Payload setSourceContext(String sourceContext) {
            this.sourceContext = sourceContext;
            return this;
        }
    }
}
