/*
 * Parses the certification query reply into a CertificationRect. parseJson first runs the shared
 * base parsing, then decides between the certInfo fields and an error built from flag and msg.
 * getCertificationRect always returns a non-null rect.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;

import org.json.JSONObject;

public class QueryCertificationResponse extends HttpResponse {
    private static final String PARAM_TRACEID = "traceId";
    private static final String PARAM_CERT_INFO = "certInfo";
    private static final String PARAM_IS_REAL_NAME = "isRealName";
    private static final String PARAM_ADULT_TYPE = "adultType";

    private String mTraceId;
    private CertificationRect mRect;

    /**
     * When parseJson has not set mRect, this lazily falls back to code -1 with the inherited msg.
     */
    public CertificationRect getCertificationRect() {
        if (mRect == null) {
            mRect = new CertificationRect(-1, msg);
        }
        return mRect;
    }

    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        AntiAddictionApi.getInstance().printLogInDebug("返回数据: " + jsonObject.toString());
        // ret, flag and msg are inherited fields, and they are read right after this call.
        super.parseBaseJson(jsonObject);
        // certInfo is read only when ret is not 1 and flag is 0. For example, ret 0, flag 0 and
        // certInfo {isRealName:1, adultType:2} give CertificationRect(1, 2). Any other case gives
        // CertificationRect(flag, msg).
        if (ret != 1 && flag == 0) {
            if (jsonObject.has(PARAM_TRACEID)) {
                mTraceId = jsonObject.optString(PARAM_TRACEID);
            }

            JSONObject certInfoObj = jsonObject.optJSONObject(PARAM_CERT_INFO);
            if (certInfoObj == null) {
                // A missing certInfo, or one that is not an object, yields code 6001.
                mRect = new CertificationRect(6001, "certification no found");
            } else {
                // optInt returns 0 for an absent key, so a partial certInfo still produces a rect.
                int cerStatus = certInfoObj.optInt(PARAM_IS_REAL_NAME);
                int adultType = certInfoObj.optInt(PARAM_ADULT_TYPE);
                mRect = new CertificationRect(cerStatus, adultType);
            }
        } else {
            mRect = new CertificationRect(flag, msg);
        }
    }
}
