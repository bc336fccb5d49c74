/*
 * Error payload that Gson fills from a failed response's JSON body.
 */
package com.nortatra.uwanjani.utilities.network;

public class ErrorResponse {
    public String message;
    public String inner_message;
    public String stack_trace;
    public boolean success;
    public ResponseAction[] actions;
}
