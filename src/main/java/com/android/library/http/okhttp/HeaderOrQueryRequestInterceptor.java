/*
 * Replaces every header of each outgoing request with the fixed map given at construction. Each
 * name and value is trimmed and checked when a request is made, not in the constructor. A null map
 * throws NullPointerException. A null key or value, an empty name, or a NUL character in either
 * throws IllegalArgumentException.
 */
package com.android.library.http.okhttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.http.HeaderMap;

//For H and Q params
public class HeaderOrQueryRequestInterceptor implements Interceptor {
    private Map<String, String> headers = new HashMap<>();

    public HeaderOrQueryRequestInterceptor(@HeaderMap Map<String, String> headers) {

        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (headers == null) {
            throw new NullPointerException("headers == null");
        } else {
            // Headers.of takes alternating names and values, so each entry uses two slots, e.g.
            // {"A":"1"} becomes ["A","1"].
            String[] namesAndValues = new String[headers.size() * 2];
            int i = 0;

            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> header = iterator.next();
                if (header.getKey() != null && header.getValue() != null) {
                    String name = (header.getKey()).trim();
                    String value = (header.getValue()).trim();
                    // indexOf(0) searches for the NUL character, code point 0, not the digit zero.
                    if (name.length() != 0 && name.indexOf(0) == -1 && value.indexOf(0) == -1) {
                        namesAndValues[i] = name;
                        namesAndValues[i + 1] = value;
                        i += 2;
                    } else {
                        throw new IllegalArgumentException("Unexpected header: " + name + ": " + value);
                    }
                } else {
                    throw new IllegalArgumentException("Headers cannot be null");
                }
            }
            // The supplied headers replace the request's headers
            builder.headers(Headers.of(namesAndValues));
            return chain.proceed(builder.build());
        }
    }

}
