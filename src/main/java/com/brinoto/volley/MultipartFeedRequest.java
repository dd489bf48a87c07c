/*
 * A FeedRequest whose body is a string set by the caller, sent with a JSON content type instead of
 * the inherited body.
 */
package com.brinoto.volley;

import com.android.volley.Response;
import com.brinoto.feed.FeedRequest;

public class MultipartFeedRequest extends FeedRequest {

    private String body;

    public MultipartFeedRequest(int method, String url, Class<?> clazz, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, clazz, listener, errorListener);

    }


    @Override
    public byte[] getBody() {

        return body.getBytes();
    }

    /**
     * Call this before Volley reads the body, because getBody dereferences this field and encodes
     * it with the platform default charset.
     */
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String getBodyContentType() {

        return "application/json";
    }
}
