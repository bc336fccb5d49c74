package com.nortatra.uwanjani.helpers.offline.writers;

/**
 * An IOfflineCompressor that names itself by an ID.
 */
public abstract class AbstractOfflineCompressor implements IOfflineCompressor {

    public abstract String getID();
}
