/*
 * Writes the app's offline data to a sync file on a background task and reports the outcome to an
 * optional listener. write() hands a WriteTask to SabianAsyncTask. The task fires the
 * offline-data-submit action at the "before" stage with a writer list in the payload, merges each
 * writer's map into one map, serialises it with Gson and writes the text to "UwanjaniSync.txt"
 * through the FileManager. If serialising runs out of memory, the action is fired again at the
 * compress stage to gather compressors, which may replace each data type's array before a second
 * attempt; if that also fails, "{}" is written. getPublicWriteSyncFile can copy the app-private
 * file to a public path.
 */
package com.nortatra.uwanjani.helpers.offline;

import android.content.Context;

import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.nortatra.uwanjani.broadcasters.ActionHelpers;
import com.nortatra.uwanjani.broadcasters.ActionOfflineDataSubmit;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncFileWriterListener;
import com.nortatra.uwanjani.helpers.offline.writers.GeneralOfflineCompressor;
import com.nortatra.uwanjani.helpers.offline.writers.GeneralOfflineWriter;
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineCompressor;
import com.nortatra.uwanjani.helpers.offline.writers.IOfflineWriter;
import com.nortatra.uwanjani.structures.SabianBase;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.utilities.files.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class OfflineSyncFileWriter {

    private final Context context;
    private final OnOfflineSyncFileWriterListener listener;
    /**
     * Not final so setFileManager can swap it; it is read only when startWriting builds the
     * WriteTask, so a swap after write() does not affect a task already started.
     */
    private FileManager fileManager;

    public OfflineSyncFileWriter(Context context, OnOfflineSyncFileWriterListener listener) {
        this.context = context;
        this.listener = listener;
        fileManager = new FileManager(context);
    }

    /**
     * Returns this so the call can be chained after the constructor and before write().
     */
    public OfflineSyncFileWriter setFileManager(FileManager manager){
        fileManager = manager;
        return this;
    }

    public void write() {
        startWriting();
    }

    private void startWriting() {
        new SabianAsyncTask()
                .executeAsync(new WriteTask(context, fileManager), new Callback<File>() {

                    @Override
                    public void onBefore() {
                        if (null != listener) {
                            listener.onBefore();
                        }
                    }

                    @Override
                    public void onComplete(File result) {
                        if (null != listener) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != listener) {
                            // The Throwable is wrapped so the listener always receives an
                            // Exception, with the original kept as its cause.
                            listener.onError(new Exception(e));
                        }
                    }

                });
    }

    /**
     * The public path is built by plain string concatenation, so the directory string must end
     * with a separator for the file to land inside it. With shouldCopy false nothing on disk is
     * touched. A failed clear or copy is only logged, so the path is returned either way and may
     * point to a missing or emptied file.
     */
    public static File getPublicWriteSyncFile(Context context, boolean shouldCopy) {
        final String fileName = "UwanjaniSync.txt";
        File file = context.getApplicationContext().getFileStreamPath(fileName);
        File publicFile = new File(NortatraSystem.getPhotosDirectory(context) + fileName);

        if (shouldCopy) {
            try {
                SabianUtilities.clearFile(publicFile);
                SabianUtilities.copyFile(file, publicFile);
            } catch (Exception e) {
                SabianUtilities.WriteLog("Syncer : Could not copy sync file " + e.getMessage());
                e.printStackTrace();
            }
        }

        return publicFile;
    }

    private static class WriteTask implements Callable<File> {

        private final Context context;
        /**
         * Set by the worker thread and read in call() after join(), which guarantees the worker's
         * writes are visible.
         */
        private Exception error;
        private File writtenFile;
        private final FileManager fileManager;


        public WriteTask(Context context, FileManager fileManager) {
            this.context = context;
            this.fileManager = fileManager;
        }


        @Override
        public File call() throws Exception {
            SabianUtilities.WriteLog("Attempting to write offline data to upload file");
            // call() blocks until the worker finishes. If the waiting thread is interrupted,
            // join() returns early but the worker thread is not stopped, and the task reports
            // termination instead of a file.
            final Thread writeThread = new Thread(() -> write());
            writeThread.start();
            try {
                writeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                SabianUtilities.WriteLog("Offline Sync Process was terminated.");
                error = new SabianException("Offline Sync Process was terminated.");
            }

            // Whether set by the worker or by the interruption, the stored error is thrown in
            // place of returning a file.
            if (null != error) {
                throw error;
            }

            return writtenFile;
        }

        private void write() {
            try {
                SabianUtilities.WriteLog("Writing sync data");

                // The list is placed in the payload before it is iterated, so any writers that
                // action handlers add to it are also used.
                ArrayList<IOfflineWriter> writers = new ArrayList<>();
                writers.add(new GeneralOfflineWriter());
                ActionHelpers.init();
                ActionHelpers
                        .getActionOfflineDataSubmit()
                        .trigger(ActionOfflineDataSubmit.buildPayload(context).setUploadStage(ActionOfflineDataSubmit.UPLOAD_STAGE_BEFORE).setWriters(writers));

                Map<String, SabianBase[]> data = new HashMap<>();
                // putAll lets a later writer replace an earlier one's entry under the same key: if
                // two writers both return a "Orders" key, only the last writer's array is kept.
                for (IOfflineWriter writer : writers) {
                    data.putAll(writer.write(context));
                }

                String contents;
                try {
                    // OutOfMemoryError is an Error, not an Exception, so it is caught here
                    // explicitly; any other Throwable reaches the outer catch.
                    contents = SabianUtilities.GetStandardGson().toJson(data);
                } catch (OutOfMemoryError e) {
                    SabianUtilities.WriteLog("Attempting to compress");
                    try {
                        compress(data);
                        contents = SabianUtilities.GetStandardGson().toJson(data);
                    } catch (Throwable t) {
                        SabianUtilities.WriteLog("Failed to compress. Proceeding");
                        t.printStackTrace();
                        // An empty JSON object still produces a valid file, so the write goes
                        // ahead without the data.
                        contents = "{}";
                    }
                }

                writtenFile = fileManager.writeToFile("UwanjaniSync.txt", contents);
                SabianUtilities.WriteLog("Sync file has been written");
            } catch (Exception e) {
                // Exceptions are stored as they are; any other Throwable is wrapped so it fits the
                // Exception-typed field.
                error = e;
            } catch (Throwable t) {
                error = new Exception(t);
            }
        }

        /**
         * Changes the map in place. Each compressor receives the array taken before the loop, not
         * the previous compressor's output; a non-null result replaces the entry, so when two
         * compressors both return arrays the last one wins, and a null leaves the entry as it is.
         * Replacing values of existing keys does not structurally modify the HashMap, so iterating
         * keySet stays valid.
         */
        private void compress(Map<String, SabianBase[]> data) {
            ArrayList<IOfflineCompressor> compressors = new ArrayList<>();
            compressors.add(new GeneralOfflineCompressor());
            ActionHelpers.init();
            ActionHelpers
                    .getActionOfflineDataSubmit()
                    .trigger(ActionOfflineDataSubmit.buildPayload(context).setUploadStage(ActionOfflineDataSubmit.UPLOAD_STAGE_COMPRESS).setCompressors(compressors));


            // The trigger at UPLOAD_STAGE_COMPRESS may change the list, so it can be empty here.
            if (compressors.size() <= 0) {
                return;
            }

            for (String dataType : data.keySet()) {
                SabianBase[] originalValue = data.get(dataType);
                for (IOfflineCompressor compressor : compressors) {
                    SabianBase[] modifiedValue = compressor.compress(dataType, originalValue);
                    if (null != modifiedValue) {
                        data.put(dataType, modifiedValue);
                    }
                }
            }
        }

    }

}
