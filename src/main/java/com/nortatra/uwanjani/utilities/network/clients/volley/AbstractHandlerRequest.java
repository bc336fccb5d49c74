/*
 * Shared Volley callbacks that turn a request's outcome into calls on the handler's listener.
 * onError takes one of three paths. With no network response it reports a no-connection error
 * using NortatraConfig's no-response code. With a body the handler recognises as an API error, it
 * stores the parsed error object and forwards that error's title and message. With any other body
 * it sends a generic message. onSuccess forwards the body and then resets the handler's
 * transaction.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraConfig;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

import java.util.HashMap;

public abstract class AbstractHandlerRequest implements IHandlerRequest
{
	@Override
	public void onError(VolleyError error, SabianOnlineHandler handler)
	{
		Context context =handler.getContext();
		SabianOnlineHandler.OnRequestListener onRequestListener =handler.getOnRequestListener();
		HashMap<String, String> responseMap;
		boolean has_listener=onRequestListener!=null;
		NetworkResponse response=error.networkResponse;

		if(response==null)
		{
			if(has_listener)
			{
				onRequestListener.onErrorLoad(
						context.getString(R.string.status_error_no_connection_title),
						context.getString(R.string.status_error_no_connection_message),
						NortatraConfig.STATUS_CODE_NO_RESPONSE);

				SabianUtilities.WriteLog("SabianOnlineHandler : " + error.getMessage());
			}
		}
		else
		{
			int code=response.statusCode;
			byte[] bytes= response.data;
			responseMap = SabianOnlineHandler.getApiErrorResponse(code,bytes);
			if (responseMap !=null)//this is an api response with error info
			{
				// The parsed error object is stored even when no listener is set, so callers can
				// inspect it later.
				handler.setErrorResponse(SabianOnlineHandler.getApiErrorResponseObject(code,bytes));

				if(has_listener) {
					onRequestListener.onErrorLoad(responseMap.get("title"), responseMap.get("message"),response.statusCode);
				}
			}
			else
			{
				if (has_listener)
				{
					String errorMessage="Could not connect to server";

					// The raw body replaces the default text only when internal errors are not
					// hidden. For example, a 500 with body "Internal" yields message "Internal",
					// while an empty body keeps "Could not connect to server".
					if(!handler.isHideInternalErrors() && bytes!=null)
					{
						String byteErrorMessage=new String(bytes);

						if(!SabianUtilities.IsStringEmpty(byteErrorMessage))
							errorMessage=byteErrorMessage;
					}

					onRequestListener.onErrorLoad("Error", errorMessage, response.statusCode);
					SabianUtilities.WriteLog("SabianOnlineHandler : " + error.getMessage());
				}
			}
		}
	}

	@Override
	public void onSuccess(String response, SabianOnlineHandler handler)
	{
		SabianOnlineHandler.OnRequestListener onRequestListener=handler.getOnRequestListener();

		if (onRequestListener != null)
			onRequestListener.onSuccessLoad(response);

		handler.resetTransaction();

	}
}
