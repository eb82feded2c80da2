/*
 * Stand-in for the billing library's request (not the real library): the fields the SDK fills in
 * before a pay, read back by the billing stand-in and by the sandbox pay path.
 */
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String saveValue = "";
    public String acctType = "";
    public String reserv = "";
    public String remark = "";
    public String h5Url = "";
    public boolean isCanChange = true;
    public byte[] resData;
    public int resId;
    public int gameLogo;
    public int mallType;
    public MPInfo mpInfo = new MPInfo();
    public ExtendInfo extendInfo = new ExtendInfo();

    public static class MPInfo {
        public String payChannel = "";
        public String discountType = "";
        public String discountUrl = "";
        public String drmInfo = "";
        public String discoutId = "";
        public String extras = "";
    }

    public static class ExtendInfo {
        public String unit = "";
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }
}
