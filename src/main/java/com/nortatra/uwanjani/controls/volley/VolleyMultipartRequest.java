/*
 * Subclasses override getParams for text fields and getByteData for file parts; Volley then calls
 * getBodyContentType and getBody, which frame both sets with the boundary this instance holds.
 * Text fields are written first, then file parts, each opened by two hyphens and the boundary, and
 * the body ends with the closing boundary line. parseNetworkResponse keeps the whole
 * NetworkResponse with its cache headers, and deliverResponse passes it to the listener unchanged.
 */
package com.nortatra.uwanjani.controls.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request sent as multipart/form-data: the params as text fields and getByteData's parts
 * as files. The raw network response goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed once per request object, so getBodyContentType and getBody, called separately, name
     * the same boundary.
     */
    private final String boundary = "uwanjani-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts, keyed by form field name.
     */
    protected Map<String, VolleyMultiDataPart> getByteData() throws AuthFailureError {
        // No file parts by default, in which case getBody writes only the text fields and the
        // closing line.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Request's own getParams returns null unless overridden, which skips the text fields.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty field rather than the text "null".
                    write(out, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            Map<String, VolleyMultiDataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, VolleyMultiDataPart> entry : data.entrySet()) {
                    VolleyMultiDataPart part = entry.getValue();
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    // The file name is quoted as given; the content type comes from the part,
                    // which falls back to application/octet-stream.
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + part.getFileName() + "\"" + LINE_END);
                    write(out, "Content-Type: " + part.getType() + LINE_END + LINE_END);
                    // The file bytes go in raw, not encoded, followed by a line end before the
                    // next boundary.
                    out.write(part.getContent());
                    write(out, LINE_END);
                }
            }
            // With no params and no parts the body is just this closing boundary.
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Wrapping in AuthFailureError lets the failure leave through getBody's declared
            // exception.
            throw new AuthFailureError("Could not build the multipart body", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any exception while building the cache entry from the headers becomes a ParseError
            // sent to the error listener.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
