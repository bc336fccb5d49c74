/*
 * Volley retry policy that retries a failed server response only when its status code is in a
 * configured list. A failure with no network response, for example a timeout, falls through to the
 * default policy's retry counting. A response whose code is not listed, or any response when no
 * list is set, is rethrown at once, so the request fails without another attempt.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.dorbevan.utilities.SabianUtilities;

public class SabianRetryPolicy extends DefaultRetryPolicy
{
	private int[] validRetryStatusCodes;

	public SabianRetryPolicy(int[] validRetryStatusCodes)
	{
		super();

		this.validRetryStatusCodes = validRetryStatusCodes;
	}

	public SabianRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier)
	{
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
	}

	public SabianRetryPolicy setValidRetryStatusCodes(int[] validStatusCodes)
	{
		this.validRetryStatusCodes = validStatusCodes;

		return this;
	}

	@Override
	public void retry(VolleyError error) throws VolleyError
	{
		if(error.networkResponse!=null)
		{
			int statusCode=error.networkResponse.statusCode;

			boolean validResponse=false;

			// With the list {503}, a 503 response is retried but a 500 is rethrown immediately.
			if(validRetryStatusCodes!=null)
			{
				for (int validCode : validRetryStatusCodes)
				{
					if(validCode==statusCode)
					{
						validResponse=true;
						break;
					}
				}
			}

			if(!validResponse)
			{
				SabianUtilities.WriteLog("The status "+statusCode+" code is not worth a retry");
				throw error;
			}
		}

		super.retry(error);
	}
}
