/*
 * Broadcasts offline-data submission events. A payload built from a context collects writers,
 * cleaners and compressors, together with the upload stage and the synced data. trigger then
 * passes it to the registered observers. The stage constants mark the before-upload, after-upload
 * and compress phases.
 */
package com.nortatra.uwanjani.broadcasters;

import android.content.Context;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineCleaner;
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineCompressor;
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineWriter;
import com.nortatra.uwanjani.services.SyncedData;

import java.util.ArrayList;

public class ActionOfflineDataSubmit extends SabianObserverable {
    public static final int UPLOAD_STAGE_BEFORE=0;
    public static final int UPLOAD_STAGE_AFTER=1;
    public static final int UPLOAD_STAGE_COMPRESS=10;

    /**
     * The broadcaster is marked changed first so that the following notify actually reaches
     * observers.
     */
    public void trigger(Payload payload){
        setChanged();
        notifyObservers(payload);
    }

    static public Payload buildPayload(Context context){
        return new Payload(context);
    }

    static public class Payload{
        /**
         * The three handler lists stay null until a setter or an add method supplies one, so
         * observers that read the fields directly must allow for null.
         */
        public ArrayList<IOfflineWriter> writers;
        public ArrayList<IOfflineCleaner> cleaners;
        public ArrayList<IOfflineCompressor> compressors;
        public Context context;
        public int uploadStage;
        public SyncedData syncedData;

        public Payload(Context context){
            this.context=context;
        }

        /**
         * Keeps the caller's list reference as given. Later add calls then append to that same
         * list, and those changes are visible to whoever passed it in.
         */
        public Payload setWriters(ArrayList<IOfflineWriter> writers) {
            this.writers = writers;
            return this;
        }

        public Payload setCleaners(ArrayList<IOfflineCleaner> cleaners) {
            this.cleaners = cleaners;
            return this;
        }

        public Payload setCompressors(ArrayList<IOfflineCompressor> compressors) {
            this.compressors = compressors;
            return this;
        }

        /**
         * Creates the list on first use and skips a writer already present by equals, so adding
         * the same writer twice leaves one entry. The cleaner and compressor adders below follow
         * the same rule.
         */
        public Payload addWriter(IOfflineWriter writer){
            if(this.writers==null)
                this.writers=new ArrayList<>();
            if(!this.writers.contains(writer))
                this.writers.add(writer);
            return this;
        }

        public Payload addCleaner(IOfflineCleaner cleaner){
            if(this.cleaners==null)
                this.cleaners=new ArrayList<>();
            if(!this.cleaners.contains(cleaner))
                this.cleaners.add(cleaner);
            return this;
        }

        public Payload addCompressor(IOfflineCompressor compressor){
            if(this.compressors==null)
                this.compressors=new ArrayList<>();
            if(!this.compressors.contains(compressor))
                this.compressors.add(compressor);
            return this;
        }

        public Payload setUploadStage(int uploadStage) {
            this.uploadStage = uploadStage;
            return this;
        }

        public Payload setSyncedData(SyncedData syncedData) {
            this.syncedData = syncedData;
            return this;
        }
    }
}
