package com.nortatra.uwanjani.helpers.offline.writers;

/**
 * An IOfflineWriter that names itself by an ID.
 */
public abstract class AbstractOfflineWriter implements IOfflineWriter {

    public abstract String getID();
}
