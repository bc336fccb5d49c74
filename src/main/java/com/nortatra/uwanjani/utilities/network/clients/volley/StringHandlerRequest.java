/*
 * Builds a plain-text Volley request from the handler's method, URL, headers and params. The
 * request passes its results to the shared onSuccess and onError. For GET requests, the params are
 * URL-encoded as UTF-8 and appended to the URL returned by getUrl.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import com.android.volley.Request;
import com.nortatra.uwanjani.utilities.network.Method;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringHandlerRequest extends AbstractHandlerRequest
{
	@Override
	public Request<?> getRequest(final SabianOnlineHandler handler)
	{
		Method method=handler.getMethod();
		String url = handler.getUrl();

		return new StringRequest(method.getMethod(), url, response -> onSuccess(response,handler),
				error -> onError(error,handler))
		{
			@Override  public Map<String, String> getHeaders() { return handler.getHeaders(); }
			@Override  protected Map<String, String> getParams(){ return handler.getParams(); }

			@Override
			public String getUrl()
			{
				// Only GET rewrites the URL; other methods keep the base URL and let Volley send
				// the params in the body.
				if(method.getMethod() !=Request.Method.GET)
					return super.getUrl();

				Map<String, String> params = getParams();
				if(params == null)
					return super.getUrl();
				StringBuilder stringBuilder=new StringBuilder(url);
				int count=1;

				//loop the params and append them to the url
				for (Map.Entry<String,String> entry: params.entrySet())
				{
					try
					{
						String key = URLEncoder.encode(entry.getKey(),"UTF-8");
						String value=URLEncoder.encode(entry.getValue(),"UTF-8");

						// The first pair opens the query with "?" only when the URL has none yet.
						// For example, "/items" with k=v and n=1 becomes "/items?k=v&n=1", and
						// "/items?p=1" becomes "/items?p=1&k=v&n=1".
						if(count==1 && !url.contains("?")) //add ?k=v
							stringBuilder.append("?"+key+"="+value);
						else
							stringBuilder.append("&"+key+"="+value);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The count advances even for a pair that failed to encode, so a failure on
					// the first pair makes the next pair start with "&".
					count++;
				}

				return stringBuilder.toString();
			}
		};
	}
}
