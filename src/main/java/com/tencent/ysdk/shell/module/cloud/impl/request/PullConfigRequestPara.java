package com.tencent.ysdk.shell.module.cloud.impl.request;

/**
 * Parameters of PullConfigRequest. Empty strings and non-positive numbers are left out of the
 * query, except appid and scene.
 */
public class PullConfigRequestPara {
    public String appid = "";
    public int scene = 0;
    public String soMd5 = "";
    public String productModel = "";
    public String os = "";
    public String osVersion = "";
    public String sdkVersion = "";
    public String appVersionName = "";
    public int appVersionCode = 0;
    public String apn = "";
    public String openid = "";
    public int platform = 0;
    public String channel = "";
    public String regChannel = "";
}
