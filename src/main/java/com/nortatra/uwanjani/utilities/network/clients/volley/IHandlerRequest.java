/*
 * Strategy that builds a Volley request from a handler and routes that request's failure or text
 * response back through these two callbacks.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

public interface IHandlerRequest
{
    Request<?> getRequest(SabianOnlineHandler handler);
    void onError(VolleyError error, SabianOnlineHandler handler);
    void onSuccess(String response, SabianOnlineHandler handler);
}
