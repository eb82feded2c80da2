package com.tencent.ysdk.shell.framework.request;

/**
 * Raw handler of a request: gets the HTTP status and the body text, with no JSON parsing.
 * onSuccess is called for every status the server answered; onFailure when no answer came.
 */
public abstract class HTTPRequestHandler {

    public abstract void onSuccess(int statusCode, String content);

    public abstract void onFailure(int statusCode, String error);
}
