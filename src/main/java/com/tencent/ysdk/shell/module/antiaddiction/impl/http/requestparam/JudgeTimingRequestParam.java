package com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Facts of one judgeTiming report: 11 game start or back in front, 12 heartbeat, 13 game left
 * (background or end), with the seconds played.
 */
public class JudgeTimingRequestParam {
    public String context = "";
    public String openId = "";
    public int factType;
    public int duration;
    public int visitorSwitch;
    public ePlatform platform = ePlatform.None;
}
