package com.nortatra.uwanjani.helpers.offline.writers;

/**
 * An IOfflineCleaner that names itself by an ID.
 */
public abstract class AbstractOfflineCleaner implements IOfflineCleaner {

    public abstract String getID();
}
