package com.nortatra.uwanjani.utilities.network;

/**
 * Define an interface to handle server responses
 */
public interface IResponseAction {
    /**
     * Implementations are matched by key to server-named actions in getLoadedResponseActions.
     */
    void handle();
}
