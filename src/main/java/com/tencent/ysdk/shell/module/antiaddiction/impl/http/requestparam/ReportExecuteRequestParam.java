package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Which instruction was shown and when (execTime in epoch seconds).
 */
public class ReportExecuteRequestParam {
    public String instrTraceId = "";
    public String ruleName = "";
    public String openId = "";
    public int execTime;
    public ePlatform platform = ePlatform.None;
}
