/*
 * Callbacks for an offline sync delete; onBefore defaults to doing nothing, so implementers may
 * omit it.
 */
package com.nortatra.uwanjani.helpers.offline.listeners;

public interface OnOfflineSyncDeleteListener {

    void onSuccess();

    void onError(Exception e);

    default void onBefore(){}
}
