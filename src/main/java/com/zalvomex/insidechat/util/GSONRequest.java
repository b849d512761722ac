/*
 * Generic Volley request that decodes the reply body with Gson. Volley calls parseNetworkResponse
 * to turn the raw bytes into T, then deliverResponse hands the parsed value to the listener.
 * Failures go to the error listener passed to the superclass.
 */
package com.zalvomex.insidechat.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Volley request whose JSON reply is parsed by Gson into the type of the TypeToken. The given
 * headers are sent as they are; a reply that does not parse is reported as a ParseError.
 */
public class GSONRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    /**
     * Holds the full generic type, such as List<ActiveUser> from ActiveUserTask, which a plain
     * Class could not express after erasure.
     */
    private final TypeToken<T> typeToken;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GSONRequest(int method, String url, TypeToken<T> typeToken, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.typeToken = typeToken;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null map from the caller becomes an empty one, so Volley never receives null headers.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 used when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(json, typeToken.getType());
            // Cache metadata is derived from the reply headers so that Volley's cache can store
            // the response.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Wrapping the failure in ParseError sends it to the error listener instead of the
            // success listener.
            return Response.error(new ParseError(e));
        }
    }
}
