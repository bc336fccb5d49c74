package com.nortatra.uwanjani.utilities.network;

/**
 * An action the server names in an error body; responseAction is the handler registered for it.
 */
public class ResponseAction {
    public String title;
    public String action;
    public IResponseAction responseAction;

    public ResponseAction(String title, String action) {
        this.title = title;
        this.action = action;
    }

    public ResponseAction(String title, String action, IResponseAction responseAction) {
        this(title, action);
        this.responseAction = responseAction;
    }
}
