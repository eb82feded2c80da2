package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.shell.module.user.impl.LoginCheckResponse;

/**
 * The server's verdict on a QQ login: on ret 0, the pf, pf key and registration channel of the
 * account.
 */
public class QQUserCheckResponse extends LoginCheckResponse {
}
