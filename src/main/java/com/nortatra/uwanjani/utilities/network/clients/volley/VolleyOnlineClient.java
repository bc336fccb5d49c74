/*
 * Sends a handler's request through Volley, choosing how to build it from what the handler
 * carries. load picks a builder from the map filled in the constructor: multipart when the handler
 * has files, JSON when it has a body, and plain string otherwise. It then calls onBeforeLoad and
 * generateTransaction and lazily creates one process-wide request queue. It attaches a retry
 * policy built from the handler's timeout, retry count and retryable status codes, and enqueues
 * the request. Results arrive asynchronously through the chosen builder's callbacks.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;
import com.nortatra.uwanjani.utilities.network.clients.IOnlineClient;
import com.nortatra.uwanjani.utilities.network.sockets.TLSSocketFactory;

import java.util.HashMap;

public class VolleyOnlineClient implements IOnlineClient
{
    /**
     * The keys here must match the request types chosen in load, or the lookup before getRequest
     * returns null.
     */
    private final HashMap<String,IHandlerRequest> requests;

    private static RequestQueue sharedQueue;

    public VolleyOnlineClient()
    {
        requests = new HashMap<>();
        requests.put("string",new StringHandlerRequest());
        requests.put("json",new JSONHandlerRequest());
        requests.put("multipart",new MultipartHandlerRequest());
    }

    @Override
	public void load(SabianOnlineHandler handler)
	{
        Context context =handler.getContext();
		SabianOnlineHandler.OnRequestListener onRequestListener = handler.getOnRequestListener();
		int timeout=handler.getTimeout();
		int retrieTimes=handler.getMaxRetries();
		int[] validRetryStatusCodes = handler.getValidRetryStatusCodes();
		String requestType="string";

        if(handler.hasBody())
            requestType="json";

        // Files are checked after the body, so a handler with both a body and files is sent as
        // multipart.
        if(handler.hasFile())
            requestType="multipart";

		SabianUtilities.WriteLog("Sabian Online Loader Using " +
        "volley with request type "+requestType+" to send data");

		if (onRequestListener != null)
			onRequestListener.onBeforeLoad();

		handler.generateTransaction();

        HurlStack stack=null;

        // Before Lollipop a TLS socket factory is plugged into the HTTP stack. If building it
        // throws, stack stays null and Volley falls back to its default stack.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            SabianUtilities.WriteLog("Found a pre-lollipop device. Enabling custom SSL Factory");
            try {
                TLSSocketFactory tlsFact=new TLSSocketFactory();

                stack=new HurlStack(null,tlsFact);
                SabianUtilities.WriteLog("The hurl stack is using custom socket factory yo");
            } catch (Exception e) {
                SabianUtilities.WriteLog("The hurl stack could not use custom socket factory yo "+e.getMessage());
                e.printStackTrace();
            }
        }

        // All load calls share one queue, created on the first call.
        RequestQueue requestQueue;
        synchronized (VolleyOnlineClient.class)
        {
            // The stack is used only when the queue is first created; stacks chosen on later calls
            // are discarded.
            if (sharedQueue == null)
                sharedQueue = Volley.newRequestQueue(context.getApplicationContext(),stack);
            requestQueue = sharedQueue;
        }

		int STD_TIMEOUT =timeout;
		int RETRY_NUM =retrieTimes;
		// With Volley's default policy a backoff of 1.0 doubles the timeout on each retry. For
		// example, a 5000 ms timeout with 2 retries allows attempts of 5000, 10000 and 20000 ms.
		float RETRY_BACKOFF =1.0f;
		SabianRetryPolicy retryPolicy=new SabianRetryPolicy(STD_TIMEOUT,RETRY_NUM,RETRY_BACKOFF).setValidRetryStatusCodes(validRetryStatusCodes);

		Request<?> request=requests.get(requestType).getRequest(handler);
        request.setRetryPolicy(retryPolicy);//set the retry here
        // Caching follows the handler's setting for each request.
        request.setShouldCache(handler.isShouldCache());

		// Add the request to the RequestQueue.
		requestQueue.add(request);
	}
}
