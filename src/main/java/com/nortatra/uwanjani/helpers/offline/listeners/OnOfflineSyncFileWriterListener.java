/*
 * Callbacks for writing a sync file, with onSuccess receiving the written File.
 */
package com.nortatra.uwanjani.helpers.offline.listeners;

import java.io.File;

public interface OnOfflineSyncFileWriterListener {

    void onBefore();

    void onSuccess(File syncFile);

    void onError(Exception e);
}
