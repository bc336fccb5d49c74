/*
 * Builds a Volley JSON object request from the handler's method and URL, with a JSONObject made
 * from the handler's body. The parsed reply goes to the shared onSuccess as text and errors go to
 * onError. Headers and params are read from the handler each time Volley asks for them.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortatra.uwanjani.utilities.network.Method;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

import java.util.Map;

import org.json.JSONObject;

public class JSONHandlerRequest extends AbstractHandlerRequest
{
	@Override
	public Request<?> getRequest(final SabianOnlineHandler handler)
	{
		Method method=handler.getMethod();
		String url = handler.getUrl();
		final SabianOnlineHandler.OnRequestListener onRequestListener = handler.getOnRequestListener();
		JSONObject jsonObject=new JSONObject(handler.getBody());

		return new JsonObjectRequest(method.getMethod(), url, jsonObject,
				response ->
				{
					// A null parsed object is reported as an unknown error with code -1 instead of
					// going through onSuccess.
					if(response==null)
					{
						if (onRequestListener != null)
							onRequestListener.onErrorLoad("Unknown Error", "An unknown error has occurred", -1);
					}
					else
					{
						onSuccess(response.toString(),handler);
					}
				},
				error -> onError(error,handler))
		{
			@Override  public Map<String, String> getHeaders() { return handler.getHeaders(); }
			@Override  protected Map<String, String> getParams(){ return handler.getParams(); }
		};
	}
}
