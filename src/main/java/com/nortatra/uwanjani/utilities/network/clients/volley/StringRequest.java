/*
 * Volley request that delivers the response body as a String. parseNetworkResponse decodes the
 * bytes with the charset named in the response headers, and uses the platform default when that
 * charset is unsupported. It also attaches cache entry data parsed from the headers.
 * deliverResponse hands the text to the listener when one was given. The shorter constructor
 * builds a GET.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String>
{
	private final Response.Listener<String> mListener;
	public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		mListener=listener;
	}
	public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		this(Method.GET,url,listener,errorListener);
	}
	@Override  protected void deliverResponse(String response)
	{
		if(mListener!=null)
			mListener.onResponse(response);
	}
	@Override protected Response<String> parseNetworkResponse(NetworkResponse networkResponse)
	{
		String parsedString;
		try
		{
			parsedString=new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
		} catch (UnsupportedEncodingException e) {
			parsedString= new String(networkResponse.data);
		}
		return Response.success(parsedString, HttpHeaderParser.parseCacheHeaders(networkResponse));
	}
}
