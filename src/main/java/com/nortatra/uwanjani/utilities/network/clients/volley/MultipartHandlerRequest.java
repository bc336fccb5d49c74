/*
 * Builds a multipart Volley request carrying the handler's text params, headers and files. Params,
 * files and headers are read from the handler once, when the request is built, and the overridden
 * getters return those captured maps. Each file is read fully into memory when Volley asks for the
 * byte data. It is stored under its map key, using the file param's name. The raw reply bytes are
 * decoded with the platform default charset, trimmed and passed to onSuccess. A missing response
 * or body is reported as an unknown error with code -1.
 */
package com.nortatra.uwanjani.utilities.network.clients.volley;

import com.android.volley.Request;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.controls.volley.VolleyMultiDataPart;
import com.nortatra.uwanjani.controls.volley.VolleyMultipartRequest;
import com.nortatra.uwanjani.utilities.network.Method;
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultipartHandlerRequest extends AbstractHandlerRequest
{
	@Override
	public Request<?> getRequest(SabianOnlineHandler handler)
	{
		Method method=handler.getMethod();
		String url = handler.getUrl();
		Map<String,String> params=handler.getParams();
		Map<String,SabianOnlineHandler.FileParam> files=handler.getFiles();
		Map<String,String> headers =handler.getHeaders();
		final SabianOnlineHandler.OnRequestListener onRequestListener = handler.getOnRequestListener();

		return new VolleyMultipartRequest(method.getMethod(),url,
				responseString ->
				{
					if(responseString==null)
					{
						if (onRequestListener != null)
							onRequestListener.onErrorLoad("Unknown Error","An unknown error has occurred",-1);
					}
					else
					{
						if(responseString.data==null)
						{
							if (onRequestListener != null)
								onRequestListener.onErrorLoad("Unknown Error", "An unknown error has occurred", -1);
						}
						else
						{
							// Trimming removes surrounding whitespace, so a reply of " ok\n"
							// reaches the listener as "ok".
							String response=new String(responseString.data).trim();
							onSuccess(response,handler);
						}
					}
				},
				error -> { onError(error,handler);})
		{
			@Override protected Map<String, String> getParams() {return params; }

			@Override protected Map<String, VolleyMultiDataPart> getByteData()
			{
				Map<String,VolleyMultiDataPart> paramList=new HashMap<>();

				for (Map.Entry<String,SabianOnlineHandler.FileParam> entry:files.entrySet())
				{
					SabianOnlineHandler.FileParam fileParam = entry.getValue();
					File loadedFile = fileParam.getFile();

					String imageName = fileParam.getName();
					String fileKey = entry.getKey();
					// The buffer is sized from the file's length at the moment the byte data is
					// requested.
					byte[] fileData=new byte[(int) loadedFile.length()];

					try
					{
						try(FileInputStream fileInputStream=new FileInputStream(loadedFile))
						{
							fileInputStream.read(fileData);
							paramList.put(fileKey,new VolleyMultiDataPart(imageName,fileData));
						}
					} catch (FileNotFoundException e)
					{
						e.printStackTrace();
						SabianUtilities.WriteLog("Could not attach param file FNF "+e.getMessage());
					} catch (IOException e)
					{
						e.printStackTrace();
						SabianUtilities.WriteLog("Could not attach param file IOE "+e.getMessage());
					}
				}
				return paramList;
			}

			@Override  public Map<String, String> getHeaders() { return headers; }
		};
	}
}
