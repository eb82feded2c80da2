package com.tencent.ysdk.shell.framework.request;

/**
 * Receives the parsed response of a request, on success and on failure alike.
 */
public interface HttpResponseHandler<T> {
    void onResponse(T response);
}
