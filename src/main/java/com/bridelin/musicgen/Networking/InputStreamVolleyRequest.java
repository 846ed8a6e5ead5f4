/*
 * A Volley request whose result is the raw response body as bytes, handed unchanged to the
 * listener. Caching is turned off, and the response headers are kept in responseHeaders for later
 * reading.
 */
package com.bridelin.musicgen.Networking;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {
    public final Response.Listener<byte[]> listener;
    public Map<String, String> params;
    public Map<String, String> responseHeaders;


    public InputStreamVolleyRequest(int method, String mUrl ,Response.Listener<byte[]> listener,  Response.ErrorListener errorListener,
                                    HashMap<String, String> params) {
        super(method, mUrl, errorListener);
        // this request would never use cache.
        setShouldCache(false);
        this.listener = listener;
        this.params=params;

    }

    @Override
    public Map<String, String> getParams()
    {
        // Volley builds the request body from this map; Downloader passes null.
        return params;
    }

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // this is the raw response for file.
        responseHeaders = response.headers;
        // Cache headers are still parsed, but setShouldCache(false) keeps the response out of the
        // cache.
        return Response.success( response.data, HttpHeaderParser.parseCacheHeaders(response));
    }


    @Override
    public void deliverResponse(byte[] response) {
        listener.onResponse(response);

    }


}
