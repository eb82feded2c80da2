package com.tencent.ysdk.shell.module.realName.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * Reply of the registration: flag 0 registered; 1 already registered, 2 too many tries, 3 bad ID
 * number, 4 bad birth date, 5 bad name, 6 bad parameter, 100105 server error.
 */
public class RegisterRealNameResponse extends HttpResponse {

    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        parseBaseJson(jsonObject);
    }
}
