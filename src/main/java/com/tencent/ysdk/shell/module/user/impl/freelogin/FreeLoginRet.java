package com.tencent.ysdk.shell.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * The outcome of a free-login step, as reported in the free-login stat event.
 */
public class FreeLoginRet extends BaseRet {
}
