/*
 * Sends a handler's request through the LoopJ async HTTP library and reports the outcome to the
 * handler's listener. load reads the method, context, URL, params and files from the handler. It
 * fires onBeforeLoad, calls generateTransaction, builds the request params and issues a GET or
 * POST with an anonymous response handler. On success the body goes to onSuccessLoad and the
 * transaction is reset. On failure, an API error map from the status and body supplies the title
 * and message when it can be parsed; otherwise a generic connection message is sent.
 */
package com.nortatra.uwanjani.utilities.network.clients;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.utilities.network.Method;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

@Deprecated
public class LoopJOnlineClient implements IOnlineClient
{
	@Override
	public void load(final SabianOnlineHandler handler)
	{
		final SabianOnlineHandler.OnRequestListener onRequestListener =handler.getOnRequestListener();
		Method method=handler.getMethod();
		Context context=handler.getContext();
		String url =handler.getUrl();

		SabianUtilities.WriteLog("Sabian Online Loader Using Loop J to send data");

		if (onRequestListener != null)
			onRequestListener.onBeforeLoad();

		handler.generateTransaction();
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		HashMap<String,String> postParams=handler.getParams();

		if(postParams!=null)
		{
			// The params object is replaced before any files are added, so files must be put after
			// this point or they would be lost.
			params=new RequestParams(postParams);
		}

		if(handler.hasFile())
		{
			Map<String,SabianOnlineHandler.FileParam> files=handler.getFiles();

			for (Map.Entry<String,SabianOnlineHandler.FileParam> entry:files.entrySet())
			{
				try
				{
					// A file that cannot be opened is only printed and skipped, so the request
					// still goes out without it.
					params.put(entry.getKey(),entry.getValue().getFile());

				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}

		AsyncHttpResponseHandler responder=new AsyncHttpResponseHandler()
		{
			@Override  public void onSuccess(int i, Header[] headers, byte[] bytes)
			{
				// A null body is passed on as an empty string, so the listener never receives null
				// on success.
				String requestResponse = bytes != null ? new String(bytes) : "";

				if (onRequestListener != null)
					onRequestListener.onSuccessLoad(requestResponse);

				handler.resetTransaction();
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e)
			{
				HashMap<String, String> responseMap = SabianOnlineHandler.getApiErrorResponse(statusCode,bytes);
				if (responseMap!=null)
				{
					if (onRequestListener != null) {
						onRequestListener.onErrorLoad(responseMap.get("title"),responseMap.get("message"),statusCode);
						SabianUtilities.WriteLog("SabianOnlineHandler-Async : "+responseMap.get("message"));
						handler.setErrorResponse(SabianOnlineHandler.getApiErrorResponseObject(statusCode,bytes));
					}
				}
				else
				{
					if (onRequestListener != null)
					{
						onRequestListener.onErrorLoad("Error","Could not connect to server.",statusCode);
						SabianUtilities.WriteLog("SabianOnlineHandler-Async : " + e.getMessage());
					}
				}
			}
		};

		// Only GET and POST are dispatched; any other method sends no request after onBeforeLoad
		// has already fired.
		if(method== Method.GET)
		{
			client.get(context,url,params,responder);
		}
		else if(method==Method.POST)
		{
			client.post(context,url,params,responder);
		}
	}
}
